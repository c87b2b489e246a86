/*
 * Application singleton that, on start, registers itself for getInstance and initialises xUtils
 * and the ImageLoader with three display option sets used by adapters and screens. It restores the
 * login state and session_id from ShareUtil storage, and asks the server for a session_id only
 * when none is stored. Its lazily created Volley queue receives requests through
 * addToRequestQueue.
 */
package com.bradano.base;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradano.lovesound.R;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.PlatformConfig;

import org.xutils.x;

import java.util.TreeMap;

/**
 * 应用入口：请求队列、图片加载、用户标识(session_id)和登录状态
 */
public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    private static BaseApplication instance;

    /**
     * 用户标识，启动时从本地读取，没有则向服务器获取
     */
    public static String session_id = "";

    /**
     * 图片（活动图等）显示配置
     */
    public static DisplayImageOptions options2;
    /**
     * 头像显示配置
     */
    public static DisplayImageOptions options2_4;
    /**
     * 个人中心头像显示配置
     */
    public static DisplayImageOptions options3;

    private RequestQueue mRequestQueue;
    /**
     * In-memory copy of the saved login flag; setIsLogin keeps the two in step.
     */
    private boolean isLogin;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code run from the steps below can already call getInstance.
        instance = this;
        x.Ext.init(this);
        // Must precede any displayImage call, since adapters read options2 and options2_4 from the
        // static fields set here; they stay null until this runs.
        initImageLoader();
        isLogin = ShareUtil.GetLogin(this);
        session_id = ShareUtil.getString(this, Contact.Session_Id, "");
        // Only an empty stored value triggers the request; until its reply arrives, session_id
        // stays empty in memory.
        if (TextUtils.isEmpty(session_id)) {
            requestSessionId();
        }
    }

    private void initImageLoader() {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.normal_activitycell_image)
                .showImageForEmptyUri(R.mipmap.normal_activitycell_image)
                .showImageOnFail(R.mipmap.normal_activitycell_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        options2_4 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.me_header_nomal)
                .showImageForEmptyUri(R.mipmap.me_header_nomal)
                .showImageOnFail(R.mipmap.me_header_nomal)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Unlike the other two sets, no loading image is given, only images for an empty address
        // and for failure.
        options3 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.me_header_nomal)
                .showImageOnFail(R.mipmap.me_header_nomal)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 向服务器获取新的session_id并保存
     */
    private void requestSessionId() {
        // The TreeMap keeps parameters sorted by key; the session_id sent here is the empty value,
        // because the request only runs when none is stored.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, session_id);
        MD5HttpUtil.RequestPost(Contact.SESSION_ID_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result leaves session_id empty; the new value is written both to the
                // static field and to storage for the next start.
                if (result != null) {
                    String newSession_id = new JsonParser().parse(result).getAsJsonObject()
                            .get("data").getAsJsonObject().get("session_id").getAsString();
                    session_id = newSession_id;
                    ShareUtil.setString(BaseApplication.this, Contact.Session_Id, newSession_id);
                }
            }
        }, false);
    }

    /**
     * 第三方平台（微信、QQ、新浪微博）的key，获得读取手机状态权限后调用
     */
    public void initAppKey() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "YOUR_SINA_REDIRECT_URL");
    }

    public boolean getisLogin() {
        return isLogin;
    }

    /**
     * 设置登录状态，同时保存到本地
     */
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
        ShareUtil.SetLogin(this, isLogin);
    }

    /**
     * 屏幕宽度（像素）
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * 加入请求队列，tag 用于标记请求
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to "BaseApplication", so all such requests share one
        // tag, for example for Volley's cancelAll(tag).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
