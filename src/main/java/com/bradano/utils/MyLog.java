/*
 * Thin wrappers over Android's info log that fix the tag and message prefix; most of them,
 * including logResult and LogMap, log under the tag "Response".
 */
package com.bradano.utils;

import android.util.Log;

import com.android.volley.VolleyError;

import java.util.Map;

public class MyLog {
	public static void logString(String TAG,String str){
		Log.i(TAG, str);
	}
	public static void logUrl(String Url){
		Log.i("Url", "Url:"+Url);
	}
	public static void logJson(String json){
		Log.i("json", "json:"+json);
	}
	public static void logResponse(String response){
		Log.i("Response", "resoponse:"+response);
	}
	public static void logResult(String Result){
		Log.i("Response", "resoponse:"+Result);
	}
	public static void logError(String Error){
		Log.i("Response", "Error:"+Error);
	}
	public static void logErr(VolleyError error){
		Log.i("Response", "错误:"+error);
	}
	/**
	 * map顺序打印
	 */
	public static void LogMap(Map<String, String> map) {
		// Entries print in the map's iteration order, which is the same order Md5_Sign uses for an
		// unchanged map.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			Log.i("Response", "key:"+entry.getKey()+"  value:"+entry.getValue());
		}
	}
}
