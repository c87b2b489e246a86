/*
 * Converts between date strings and Unix timestamps in seconds, using the yyyy-MM-dd pattern when
 * given an empty format.
 */
package com.bradano.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * Description:获取时间戳（秒） 用于请求的参数
	 * @return: long
	 */
	public static long getTimeStamp() {
		long unixTime = System.currentTimeMillis() / 1000L;
		return unixTime;
	}
	
	/**
	 * Description:时间转时间戳（秒），格式为空时使用yyyy-MM-dd，解析失败返回0
	 */
	@SuppressLint("SimpleDateFormat") 
	public static long getDateToTimestamp(String datetime,String dataforomat){
		long long_time = 0;
		SimpleDateFormat  format = null;
		Date date = new Date();
		try {
			// A null format throws; a date that fails to parse leaves long_time at 0.
			if (dataforomat.equals("")) {
				format = new SimpleDateFormat("yyyy-MM-dd");
			}else {
				format = new SimpleDateFormat(dataforomat);
			}
			date = format.parse(datetime);
			long_time= date.getTime()/1000;
		} catch (ParseException e) {
		}
		return long_time;
	}

	/**
	 * Description:时间戳转时间，13位按毫秒处理，否则按秒处理
	 * @return: String
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getDateToString(String str_time, String timeformat) {
		Date d = null;
		// A string of exactly 13 characters is read as milliseconds; any other length is read as
		// seconds and multiplied by 1000 before formatting.
		if (str_time.length() == 13) {
			d = new Date(Long.parseLong(str_time));
		}else {
			d = new Date(Long.parseLong(str_time) * 1000);
		}
		SimpleDateFormat sf = null;
		if (timeformat.equals("")) {
			sf = new SimpleDateFormat("yyyy-MM-dd");
		}else {
			sf = new SimpleDateFormat(timeformat);
		}
		return sf.format(d);
	}
}
