/*
 * Reads and writes the app's single private SharedPreferences file, named by ShareSysini. Static
 * helpers open the file on each call and use fixed keys such as login state, step count, distance
 * and user details. An instance opens the file once in its constructor and keeps one editor for
 * caller-chosen keys. Every write is followed by commit, so it is stored synchronously before the
 * method returns. ShareSysini is public and non-final, so reassigning it redirects later calls and
 * new instances to another file.
 */
package com.bradano.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradano.base.Contact;

/**
 * Description:包含sharepreferences的存入和读取数据
 */
public class ShareUtil {
	
	private Context context;
	//配置文件名
	public static String ShareSysini=Contact.ShareSysini;
	private SharedPreferences sp;
	/**
	 * Reused by every instance write; because each write commits at once, changes are never
	 * batched across calls.
	 */
	private SharedPreferences.Editor editor;
	
	public ShareUtil(Context context)
	{
		this.context = context;
		sp = this.context.getSharedPreferences(ShareSysini,
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public static void setString(Context context, String key,String value){
		SharedPreferences sp = context.getSharedPreferences(ShareSysini,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getString(Context context, String key,String defVAlue){
		SharedPreferences sp = context.getSharedPreferences(ShareSysini,
				Context.MODE_PRIVATE);
		return sp.getString(key, defVAlue);
	}
	
	public static void SetLogin(Context context, boolean isLogin){
		SharedPreferences sp = context.getSharedPreferences(
				ShareSysini, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("IsLogin", isLogin);
		editor.commit();
	}
	
	public void SetContent(String key,String content){
		editor.putString(key, content);
		editor.commit();
	}
	
	public static void SetStepCounter(Context context, int count){
		SharedPreferences sp = context.getSharedPreferences(
				ShareSysini, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("StepCounter", count);
		editor.commit();
	}
	
	public static void SetStepDistance(Context context, float distance){
		SharedPreferences sp = context.getSharedPreferences(
				ShareSysini, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("StepDistance", distance);
		editor.commit();
	}
	
	public static void SetUserName(Context context, String name){
		SharedPreferences sp = context.getSharedPreferences(
				ShareSysini, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("UserName", name);
		editor.commit();
	}
	
	public static void SetUserPhone(Context context, String phone){
		SharedPreferences sp = context.getSharedPreferences(
				ShareSysini, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("UserPhone", phone);
		editor.commit();
	}
	
	public void SetStatus(String key,boolean isHave){
		editor.putBoolean(key, isHave);
		editor.commit();
	}
	
	public static boolean GetLogin(Context context) {
		return context.getSharedPreferences(ShareSysini,
				Context.MODE_PRIVATE).getBoolean("IsLogin", false);
	}
	
	/**
	 * Returns 0 when no count has been saved, and StepCounterService takes that as its starting
	 * total.
	 */
	public static int GetStepCounter(Context context) {
		return context.getSharedPreferences(ShareSysini,
				Context.MODE_PRIVATE).getInt("StepCounter", 0);
	}
	
	public static float GetStepDistance(Context context) {
		return context.getSharedPreferences(ShareSysini,
				Context.MODE_PRIVATE).getFloat("StepDistance", 0);
	}
	
	public boolean GetStatus(String key) {
		return sp.getBoolean(key, false);
	}
	
	/**
	 * Returns null when the key is absent; MD5HttpUtil tests for this to decide whether a cached
	 * response exists.
	 */
	public String GetContent(String key) {
		return sp.getString(key, null);
	}
	
	public static String GetUserName(Context context) {
		return context.getSharedPreferences(ShareSysini,
				Context.MODE_PRIVATE).getString("UserName", "");
	}
	
	public static String GetUserPhone(Context context) {
		return context.getSharedPreferences(ShareSysini,
				Context.MODE_PRIVATE).getString("UserPhone", "");
	}
	
	public void RemoveContent(String key)
	{
		editor.remove(key);
		editor.commit();
	}
	
	public void ClearContent()
	{
		// Empties the whole file, including login state and step totals, not only the keys this
		// instance wrote.
		editor.clear();
		editor.commit();
	}
	
	public String[] getContentArray(String key) {
		String regularEx = "#";
		String str="";
		str = sp.getString(key, "");
		// A stored "a#b#" yields ["a","b"] because split drops trailing empty strings; an absent
		// key yields a single empty string.
		String[] values =str.split(regularEx);
		return values;
	}
	
	public void setContentArray(String key, String[] values) {
		String regularEx = "#";
		String str = "";
		// A null or empty array writes nothing and leaves any old value in place; a value that
		// contains '#' comes back split into several elements.
		if(values != null && values.length > 0)
		{
			for (String value : values) 
			{
				str += value;
				str += regularEx;
			}
			editor.putString(key, str);
			editor.commit();
		}
	}
}
