/*
 * Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize): only the members this app calls.
 * The platforms the app shares to and signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
