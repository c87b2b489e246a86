/*
 * Reports whether the device has an active network that is connected, and false when the
 * connectivity service cannot be obtained.
 */
package com.bradano.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetstateUtil {

    /**
     * 是否有已连接的网络
     */
    public static boolean isConnecting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        return info != null && info.isConnected();
    }
}
