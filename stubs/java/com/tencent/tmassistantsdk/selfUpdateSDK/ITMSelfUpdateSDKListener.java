/*
 * Stand-in for the Tencent app-store self-update SDK (com.tencent.tmassistantsdk.selfUpdateSDK):
 * only the members this app calls.
 * Callbacks of TMSelfUpdateSDK, on the main thread.
 */
package com.tencent.tmassistantsdk.selfUpdateSDK;

public interface ITMSelfUpdateSDKListener {

    /** 应用商店（应用宝）下载状态变化 */
    void OnDownloadYYBStateChanged(String packageName, int state, int errorCode, String errorMsg);

    /** 应用商店下载进度 */
    void OnDownloadYYBProgressChanged(String packageName, long currentSize, long totalSize);

    /** 通过应用商店下载本应用的状态变化 */
    void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg);

    /** 本应用下载进度 */
    void OnDownloadAppProgressChanged(long current, long total);

    /** 检查更新的结果 */
    void OnCheckNeedUpdateInfo(TMSelfUpdateSDKUpdateInfo info);
}
