/*
 * Drives app self-update through Tencent's TMSelfUpdateSDK, kept as a lazily created static
 * instance. The constructor registers selfupdateListener with the SDK. checkVersion stores a
 * CheckVersionListener and starts the check, and the SDK later calls OnCheckNeedUpdateInfo, which
 * turns the result into a has-update flag and a message. showUpdateDialog asks the user, then
 * either starts the SDK update or opens the download URL. onDestroy unregisters the listener and
 * clears the static instance, so the next getInstance builds and initializes a fresh one.
 */
package com.bradano.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.tencent.tmassistantsdk.selfUpdateSDK.ITMSelfUpdateSDKListener;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDK;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDKUpdateInfo;

public class UpdateManager {
    private final String TAG = "UpdateManager";
    private Context context;
    private static UpdateManager updaManager;
    public TMSelfUpdateSDK sdk;
    private final int APP_ID = 1105731310;
    private CheckVersionListener mCheckListener;

    public UpdateManager(Context context) {
        this.context = context;
        sdk = TMSelfUpdateSDK.getInstance();
        sdk.initTMSelfUpdateSDK(context, APP_ID, "", selfupdateListener);
    }

    /**
     * The first caller's context is kept for the life of the instance; later calls return the same
     * object whatever context they pass.
     */
    public static UpdateManager getInstance(Context context) {
        if (updaManager == null) {
            updaManager = new UpdateManager(context);
        }
        return updaManager;
    }

    /**
     * 应用重新进入前台时，调用TMSelfUpdateSDK.onResume(context)
     */
    public void onResume(Context context) {
        sdk.onResume(context);
    }

    /**
     * 应用销毁退出时，调用TMSelfUpdateSDK.destroySelfUpdateSDK(selfupdateListener)
     */
    public void onDestroy() {
        sdk.destroySelfUpdateSDK(selfupdateListener);
        // Dropping both references makes getInstance create and initialize a new instance on the
        // next call.
        mCheckListener = null;
        updaManager = null;
    }

    /**
     * 检测App是否有更新
     *
     * @param checkListener 检测结果回调
     */
    public void checkVersion(CheckVersionListener checkListener) {
        // Only one listener is held, so a second checkVersion before the first result replaces it
        // and both checks report to the newer listener.
        mCheckListener = checkListener;
        sdk.checkNeedUpdate();
    }

    public void showUpdateDialog(final Activity context, final TMSelfUpdateSDKUpdateInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("检测到新版本,是否要更新到最新版本");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // checkYYBInstalled is called twice, once for the log text and once for the
                // branch; a value of 0 is treated as installed, and the update is handed to the
                // SDK.
                String tagMsg = "应用宝是否安装:"
                        + sdk.checkYYBInstalled();
                if (sdk.checkYYBInstalled() == 0) {
                    sdk.startSaveUpdate(context);
                    tagMsg += "已安装";
                } else {
                    tagMsg += "未安装";
                    // 未安装应用宝时打开下载地址
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // When that app is not installed, the download URL from the check result is
                    // opened with an ACTION_VIEW intent.
                    intent.setData(Uri.parse(info.getUpdateDownloadUrl()));
                    context.startActivity(intent);
                }
                Log.i(TAG, tagMsg);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private ITMSelfUpdateSDKListener selfupdateListener = new ITMSelfUpdateSDKListener() {
        // 应用宝下载状态变化
        public void OnDownloadYYBStateChanged(String packageName, int state, int errorCode, String errorMsg) {
            // 可提示下载应用宝进入应用宝或提示安装应用宝
            Log.i(TAG, "下载应用宝状态变化");
        }

        // 应用宝下载进度回调，可通过这个回调获取下载状态，可用作提示UI进度显示
        public void OnDownloadYYBProgressChanged(String packageName, long currentSize, long totalSize) {
            Log.i(TAG, "应用宝下载中... 下载大小:" + totalSize + "--------当前进度:" + currentSize);
        }

        /**
         * 应用宝下载APP状态变化
         */
        public void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
            Log.i(TAG, "应用宝下载更新APP状态变化\nOnDownloadAppStateChanged(): state =" + state + "; errorCode=" + errorCode + "; errorMsg=" + errorMsg);
        }

        // APP下载进度回调，可通过这个回调获取下载状态，可用作提示UI进度显示
        public void OnDownloadAppProgressChanged(long current, long total) {
            Log.i(TAG, "app下载中...下载大小:" + total + "--------当前进度:" + current);
        }

        /**
         * 检查更新结果回调
         *
         * @see com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDKUpdateInfo
         */
        public void OnCheckNeedUpdateInfo(TMSelfUpdateSDKUpdateInfo info) {
            Log.i(TAG, "检查APP是否有更新\n" + "OnCheckNeedUpdateInfo: NewApkSize =" + info.getNewApkSize() + "; PatchSize=" + info.getPatchSize() + "; status=" + info.getStatus() + ";" + "UpdateMethod=" + info.getUpdateMethod() + "UpdateDownloadUrl=" + info.getUpdateDownloadUrl());
            // With no listener registered, the result is only logged.
            if (mCheckListener != null) {
                // 状态为1表示检测出错
                if (info.getStatus() == 1) {
                    mCheckListener.checkResult(false, "检测失败,请检查网络是否链接", info);
                } else if (info.getNewApkSize() == 0) {//最新版本
                    mCheckListener.checkResult(false, "当前是最新版本 v" + getAppVersionName(context), info);
                } else {
                    mCheckListener.checkResult(true, "检测到新版本", info);
                }
            }
        }
    };

    /**
     * 获取APP版本号名字
     */
    public static String getAppVersionName(Context context) {
        // Returns null if the package lookup fails, and the up-to-date message would then read
        // "vnull".
        String versionName = null;
        // ---get the package info---
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * hasNewVersion is true only for a check whose status is not 1 and whose new APK size is
     * non-zero.
     */
    public interface CheckVersionListener {
        void checkResult(boolean hasNewVersion, String msg, TMSelfUpdateSDKUpdateInfo info);
    }
}
