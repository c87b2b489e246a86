/*
 * Sends signed GET and POST requests through the application's Volley queue and hands each outcome
 * to a GetResultListner as a response string or null. Both first check connectivity; if the device
 * is offline, they show a toast and report null at once. Each request carries an api_sign
 * parameter, which Md5_Sign builds by hashing SecretValue, every key and value in map order, and
 * SecretValue again with getMD5String. GET responses that pass StringRequest.CheckJson are cached
 * in ShareUtil under the bare url, and a failed GET falls back to that cache.
 */
package com.bradano.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.helper.StringRequest;
import com.bradano.lovesound.MainActivity;
import com.bradano.lovesound.R;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

public class MD5HttpUtil {
	
	static String result=null;
	/**
	 * Shared by every request: RequestGet stores the full signed URL here before queueing, and its
	 * response listener logs it.
	 */
	static String Url=null;
	GetResultListner resultListner;
	static ShareUtil shareUtil;
	
	public interface GetResultListner{
		void Result(String result);
	}
	
	 /**
     * MD5的算法在RFC1321 中定义<br>在RFC 1321中，给出了Test suite用来检验你的实现是否正确：<br>
     * MD5 ("") = d41d8cd98f00b204e9800998ecf8427e<br>
     * MD5 ("a") = 0cc175b9c0f1b6a831c399e269772661<br>
     * MD5 ("abc") = 900150983cd24fb0 d6963f7d28e17f72<br>
     * <br>
     * 本方法返回大写十六进制字串
     * @param message 要加密的字串
     * @return 返回加密后的字串,如果出现异常返回null
     */
	public static final String getMD5String(String message) {
        //十六进制字符
        char[] strDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8','9', 'A', 'B', 'C', 'D', 'E', 'F' };
        String str = null;
        try {
            //获得byte类型数组
            byte[] btInput = message.getBytes();
            //MessageDigest 提供加密信息摘要 
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //添加要进行计算摘要的信息,使用指定的 byte 数组更新摘要。
            mdInst.update(btInput);
            //通过执行诸如填充之类的最终操作完成哈希计算。在调用此方法之后，摘要被重置。
            byte[] mdResult = mdInst.digest();
            //得到一个字符数组
            char[] strDigestse = new char[mdResult.length * 2];
            int k = 0;
            for (int i = 0; i < mdResult.length; i++) {
                byte digestByte = mdResult[i];
                // Each byte gives two uppercase hex digits, high nibble first. For example, byte
                // 0xA3 widens to int 0xFFFFFFA3; >>>4 and &0xf leave 0xA ('A'), and &0xf alone
                // leaves 0x3 ('3').
                strDigestse[k++] = strDigits[digestByte >>> 4 & 0xf];
                strDigestse[k++] = strDigits[digestByte & 0xf];
            }
            //通过字符数组得到加密后的字串
            str = new String(strDigestse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when hashing throws, for example on a null message.
        return str;
    }
	
	
	/**
	 * MD5签名：SecretValue + 参数键值 + SecretValue
	 * @param: 自定义参数
	 * @return: String
	 */
	public static String Md5_Sign(Map<String, String> map){
		StringBuilder SB=new StringBuilder();
		SB.append(Contact.SecretValue);
		// The signed text follows the map's iteration order, so {a=1, b=2} iterated in that order
		// signs SecretValue + "a1b2" + SecretValue.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			SB.append(entry.getKey()).append(entry.getValue());
		}
		SB.append(Contact.SecretValue);
		return getMD5String(SB.toString());
	}
	
	public static boolean Check_Status(String status) {
		// Only the exact string "200" counts as success; null or any other value returns false.
		if (status!=null && "200".equals(status)) {
			return true;
		}
		return false;
	}
	
		
	public static void RequestGet(final String url, Map<String, String> params,
			final Context context,String TAG, final GetResultListner resultListner,boolean ShowDialog) {
		//关闭上次的加载框
		BaseActivity.onDialogEnd();
		if (!NetstateUtil.isConnecting(context)) {
			BaseActivity.showCustomToast(context, BaseApplication.getInstance().getString(R.string.wangluoqingqiushibai));
			resultListner.Result(null);
		} else {
			if (ShowDialog) {
				BaseActivity.onDialogStart(context);
			}
			StringBuilder sb = new StringBuilder();
			// Each parameter is appended as key=encoded value followed by '&', so api_sign always
			// comes after an ampersand, or directly after the '?' when there are no parameters.
			sb.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey())
						.append('=')
						.append(URLEncoder.encode(entry.getValue()))
						.append('&');
			}
			// The signature covers the raw, unencoded values, while the URL carries the encoded
			// ones.
			Url= url+sb+"api_sign="+Md5_Sign(params);
			StringRequest stringRequest=new StringRequest (Url, new Response.Listener<String>() {
				
					@Override
					public void onResponse(String response) {
						BaseActivity.onDialogEnd();
						//打印信息
						MyLog.logResult("Url:"+Url+"\nResponse:"+response);
						if (StringRequest.CheckJson(context, response)) {
							shareUtil = new ShareUtil(context);
							// The cache key is the url without parameters, so calls to one url
							// with different parameters share a single cached response.
							shareUtil.SetContent(url, response);
							resultListner.Result(response);
						} else {
							resultListner.Result(null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.logResult("Url:"+url+"\nVolleyError:"+error);
						Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
						// 请求失败时使用缓存的结果
						shareUtil = new ShareUtil(context);
						// This fallback runs on any Volley error, after the network-error toast,
						// and yields null only when nothing has been cached.
						if (shareUtil.GetContent(url)!=null) {							
							resultListner.Result(shareUtil.GetContent(url));
						} else {
							resultListner.Result(null);
						}
						BaseFragment.onDialogEnd();
						BaseActivity.onDialogEnd();
					}
			});
			BaseApplication.getInstance().addToRequestQueue(stringRequest,TAG);
		}
	}
	
	public static void RequestPost(final String url, final Map<String, String> map,
			final Context context,String TAG,final GetResultListner resultListner,boolean ShowDialog) {
		if (!NetstateUtil.isConnecting(context)) {
			BaseActivity.showCustomToast(context, BaseApplication.getInstance().getString(R.string.wangluoqingqiushibai));
			resultListner.Result(null);
		} else {
			if (ShowDialog) {
				BaseActivity.onDialogStart(context);
			}
			// The retry policy set below gives a 30 s first timeout and one retry; the backoff
			// multiplier of 1.0 raises the retry's timeout to 60 s.
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							BaseActivity.onDialogEnd();
							MyLog.logResult("Url:"+url+"\nResponse:"+response);
							if (StringRequest.CheckJson(context, response)) {
								BaseBean baseBean=GsonUtil.getBean(response, BaseBean.class);
								// Status "300" launches MainActivity in a new, cleared task with
								// openLogin set to true, and the response is still passed to the
								// listener afterwards.
								if (baseBean.getStatus().equals("300")) {
									Intent intent = new Intent(context,MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									Bundle bundle = new Bundle();
									bundle.putBoolean("openLogin", true);
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
								resultListner.Result(response);
							} else {
								resultListner.Result(null);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							BaseActivity.onDialogEnd();
							resultListner.Result(null);
						}
					}) {
				@Override
				protected Map<String, String> getParams()throws AuthFailureError {
					// 重发时 map 里已有上次的签名，先去掉再签
					map.remove("api_sign");
					map.put("api_sign", Md5_Sign(map));
					MyLog.LogMap(map);
					return map;
				};
			};
			//请求超时
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			BaseApplication.getInstance().addToRequestQueue(stringRequest,TAG);
		}
	}
}
