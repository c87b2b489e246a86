/*
 * Stand-in for the Tencent app-store self-update SDK (com.tencent.tmassistantsdk.selfUpdateSDK):
 * only the members this app calls.
 * The app is not published in any store here, so a check always answers, on the main thread,
 * that no newer version exists.
 */
package com.tencent.tmassistantsdk.selfUpdateSDK;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class TMSelfUpdateSDK {
    /** 应用商店（应用宝）的包名 */
    private static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";

    private static final TMSelfUpdateSDK instance = new TMSelfUpdateSDK();

    private Context context;
    private ITMSelfUpdateSDKListener listener;

    private TMSelfUpdateSDK() {
    }

    public static TMSelfUpdateSDK getInstance() {
        return instance;
    }

    public void initTMSelfUpdateSDK(Context context, long appId, String channelId,
                                    ITMSelfUpdateSDKListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** Nothing runs in the background between checks, so there is nothing to resume. */
    public void onResume(Context context) {
    }

    public void destroySelfUpdateSDK(ITMSelfUpdateSDKListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /** Answers OnCheckNeedUpdateInfo on the main thread: a successful check, no update. */
    public void checkNeedUpdate() {
        final ITMSelfUpdateSDKListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.OnCheckNeedUpdateInfo(new TMSelfUpdateSDKUpdateInfo(
                        TMSelfUpdateSDKUpdateInfo.STATUS_OK,
                        TMSelfUpdateSDKUpdateInfo.UpdateMethod_NoUpdate, 0, 0, ""));
            }
        });
    }

    /** 0 when the app store is installed, 1 when it is not. */
    public int checkYYBInstalled() {
        try {
            context.getPackageManager().getPackageInfo(YYB_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** There is never a newer version to fetch, so there is nothing to start. */
    public void startSaveUpdate(Context context) {
    }
}
