package com.bradano.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson解析辅助类
 * @Description: 事例 String json = {"studentName":"lily","sex":"男","age":"16"};
 */
public class GsonUtil {
	private static GsonUtil instance = null;
	
	/**
	 * 创建单例对象
	 * @Description: 两种使用方式：
	 * 1、UserBean mUserBean = GsonUtil.getInstance().createGson(data, UserBean.class);
	 * 2、List<UserBean> list = GsonUtil.getInstance().createGsonList(data, new TypeToken<List<UserBean>>(){});
	 * @return: GsonUtil
	 */
    public static synchronized GsonUtil getInstance() {
        if (instance == null) {
            instance = new GsonUtil();
        }
        return instance;
    }
    
	private GsonUtil() {super();}
	
	/**
	 * 创建Gson数据对象，data为null时返回null
	 * @param: thisclass 目标类型，如*.class
	 * @return: <T> T
	 */
	public <T> T createGson(String data , Class<T> thisclass){  
    	if(data != null){
    		Gson mgson = new Gson();
    		return mgson.fromJson(data, thisclass);
    	}
    	return null;
    }  
     
    /**
     * 创建GSON的集合数据
     * @return: <T> List<T>
     */
	public <T> List<T> createGsonList(String data,TypeToken<List<T>> typetoken) {
		Gson mgson = new Gson();
		return mgson.fromJson(data, typetoken.getType());
	}
	
	/**
	 * 将实体类序列化成字符串
	 * @return: <T> String
	 */
	public <T> String createString(T entity){
		Gson mgson = new Gson();
		return mgson.toJson(entity);
	}
	
	/**
	 * 反序列化-获取Bean数据，非json时返回null
	 * @return: T
	 */
	public static <T> T  getBean(String json, Class<T> t) {
		T data = null;
		if(CheckUtil.isJson(json)){
			Gson gson = new Gson();
			data = gson.fromJson(json, t);
		}
		return data;
	}
	
	/**
	 * 反序列化-获取列表，非json数组时返回null
	 * @return: List<T>
	 */
	public static <T extends Object> List<T> getList(String jsonArray, TypeToken<List<T>> typetoken) {
		List<T> data = null;
		if(CheckUtil.isJsonArray(jsonArray)){
			Gson gson = new Gson();
			data = gson.fromJson(jsonArray, typetoken.getType());
		}
		return data;
	}
}
