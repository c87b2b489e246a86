/*
 * Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize): only the members this app calls.
 * What to share (text, image or web page) and to which platform; share() hands it to
 * UMShareAPI.doShare with the listener given to setCallback.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        UMShareAPI.get(activity).doShare(activity, this, callback);
    }

    SHARE_MEDIA getPlatform() {
        return platform;
    }

    /** What is shared, for the log. */
    String describe() {
        StringBuilder sb = new StringBuilder();
        if (web != null) {
            sb.append(web.describe());
        }
        if (text != null) {
            sb.append(" text=").append(text);
        }
        if (image != null) {
            sb.append(" image=").append(image.describe());
        }
        return sb.toString().trim();
    }
}
