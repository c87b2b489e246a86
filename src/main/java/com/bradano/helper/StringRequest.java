/*
 * Extends Volley's StringRequest so every response body decodes as UTF-8, whatever charset the
 * headers name. It adds a static helper that checks the text is JSON and shows a toast when it is
 * not.
 */
package com.bradano.helper;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bradano.base.BaseActivity;
import com.bradano.utils.CheckUtil;

import java.io.UnsupportedEncodingException;

/**
 * 字符串请求：返回内容按UTF-8解码
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StringRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Volley's own version takes the charset from Content-Type and falls back to ISO-8859-1; this
     * one ignores the header, so a body sent in another charset decodes wrongly.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 检查返回内容是否为json对象，不是则提示
     */
    public static boolean CheckJson(Context context, String response) {
        // Returns true with no side effect when CheckUtil.isJson accepts the text; otherwise it
        // shows a toast and returns false, and the caller should stop handling that response.
        if (CheckUtil.isJson(response)) {
            return true;
        }
        BaseActivity.showCustomToast(context, "数据异常，请稍后重试");
        return false;
    }
}
