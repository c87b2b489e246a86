/*
 * Wraps one UMShareAPI instance bound to the Activity given at construction, and every share and
 * authorization call passes that Activity to it. Callers must forward their own onActivityResult
 * into this wrapper so the SDK receives platform results. authDo chains two SDK calls. It first
 * runs OAuth verification, and only when that completes does it fetch the platform user info,
 * which is what reaches the caller's listener.
 */
package com.bradano.manage;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Iterator;
import java.util.Map;

public class UmengManager {
    private Activity context;
    private UMShareAPI mShareAPI;

    public UmengManager(Activity context) {
        this.context = context;
        mShareAPI = UMShareAPI.get(context);
    }

    /**
     * 第三放应用在自己的onActivityResult()方法中需要调用.
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        Intent data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享
     *
     * @param shareAction  分享内容
     * @param infoListener 分享监听回调
     */
    public void share(ShareAction shareAction, UMShareListener infoListener) {
        mShareAPI.doShare(context, shareAction, infoListener);
    }

    /**
     * 获取PLATFORM对应的授权信息,先去授权，后获取授权信息
     *
     * @param authType     授权平台
     * @param infoListener 授权监听回调
     */
    public void authDo(final SHARE_MEDIA authType, final UMAuthListener infoListener) {
        // The caller's listener never receives the OAuth result itself. On success the data is
        // logged and authInfo delivers the platform info to that listener. Error and cancel are
        // only logged, so the caller hears nothing in those cases.
        mShareAPI.doOauthVerify(context, authType, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action,
                                   Map<String, String> data) {
                StringBuilder sb = new StringBuilder();
                sb.append("授权成功:\n");
                // Builds one "key, tab, equals, tab, value" line per entry, used only for the log
                // below.
                Iterator<Map.Entry<String, String>> entries = data.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    sb.append(entry.getKey() + "\t" + "=" + "\t" + entry.getValue() + "\n");
                }
                authInfo(platform, infoListener);
                Log.i("UmengManager", sb.toString());
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.i("UmengManager", "授权失败\n" + t.toString());

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.i("UmengManager", "取消授权");
            }
        });
    }

    /**
     * 获取PLATFORM对应的授权信息
     *
     * @param authType     授权平台
     * @param infoListener 授权监听回调
     */
    public void authInfo(SHARE_MEDIA authType, UMAuthListener infoListener) {
        mShareAPI.getPlatformInfo(context, authType, infoListener);
    }

    /**
     * 删除关于PLATFORM对应的授权信息
     *
     * @param authType     授权平台
     * @param infoListener 授权监听回调
     */
    public void authDel(SHARE_MEDIA authType, UMAuthListener infoListener) {
        mShareAPI.deleteOauth(context, authType, infoListener);
    }

    /**
     * 是否安装PLATFORM
     *
     * @param authType 授权平台
     */
    public Boolean IsInstall_SHARE_MEDIA(SHARE_MEDIA authType) {
        // Reports whether the client app for that platform is installed on the device.
        return mShareAPI.isInstall(context, authType);
    }

}
