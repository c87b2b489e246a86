/*
 * Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize): only the members this app calls.
 * The app keys of each platform. The stand-in talks to no platform, so it only keeps them.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<SHARE_MEDIA, String> appIds = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        appIds.put(SHARE_MEDIA.WEIXIN, appId);
    }

    public static void setQQZone(String appId, String appKey) {
        appIds.put(SHARE_MEDIA.QQ, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        appIds.put(SHARE_MEDIA.SINA, appKey);
    }
}
