/*
 * Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize): only the members this app calls.
 * Works without the platforms' SDKs or the network:
 * - sign-in (doOauthVerify, getPlatformInfo) completes with a local identity for the platform:
 *   an id made once per platform on this device and kept in SharedPreferences;
 * - isInstall asks the PackageManager for the platform's app;
 * - a share reports onStart, then onResult (or onError when the platform's app is missing).
 * Every listener is called on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final String TAG = "UMShareAPI";
    private static final String PREFS = "umeng_local_identity";
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI instance = new UMShareAPI();

    private UMShareAPI() {
    }

    /** Every request names its Activity, so the instance keeps no Context. */
    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * Requests here answer without leaving the app, so no result is ever pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 授权：返回 uid、openid、access_token */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = authData(activity, platform);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    /** 获取用户信息：授权字段加上 name、screen_name、nickname */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = authData(activity, platform);
        String name = displayName(platform) + data.get("uid").substring(0, 6);
        data.put("name", name);
        data.put("screen_name", name);
        data.put("nickname", name);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** 删除授权：本地身份保留，下次授权仍是同一个 id */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(packageOf(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doShare(Activity activity, final ShareAction action, final UMShareListener listener) {
        final SHARE_MEDIA platform = action.getPlatform();
        final boolean installed = isInstall(activity, platform);
        Log.i(TAG, "share to " + platform + ": " + action.describe());
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (installed) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new Throwable("没有安装应用"));
                }
            }
        });
    }

    /**
     * The platform's identity on this device: uid and openid are the same id, made once and
     * kept; access_token is derived from it, so it is stable too.
     */
    private static Map<String, String> authData(Context context, SHARE_MEDIA platform) {
        String key = account(platform).name();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", id);
        data.put("openid", id);
        data.put("access_token", "token" + id);
        return data;
    }

    /** QZONE signs in with the QQ account, WEIXIN_CIRCLE with the WeChat one. */
    private static SHARE_MEDIA account(SHARE_MEDIA platform) {
        switch (platform) {
            case QZONE:
                return SHARE_MEDIA.QQ;
            case WEIXIN_CIRCLE:
                return SHARE_MEDIA.WEIXIN;
            default:
                return platform;
        }
    }

    private static String packageOf(SHARE_MEDIA platform) {
        switch (account(platform)) {
            case QQ:
                return "com.tencent.mobileqq";
            case WEIXIN:
                return "com.tencent.mm";
            default:
                return "com.sina.weibo";
        }
    }

    private static String displayName(SHARE_MEDIA platform) {
        switch (account(platform)) {
            case QQ:
                return "QQ用户";
            case WEIXIN:
                return "微信用户";
            default:
                return "微博用户";
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
