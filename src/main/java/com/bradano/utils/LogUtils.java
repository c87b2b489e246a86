/*
 * Logs a string at info level under the tag "--" in successive pieces of at most len characters.
 */
package com.bradano.utils;

import android.util.Log;

public class LogUtils {
	public static void logstring(String str,int len){
		if(str.length()>len){
			Log.i("--", str.substring(0, len));
			str=str.substring(len);
			logstring(str, len);
		}else{
			Log.i("--", str.substring(0));
		}
	}
	
}
