/*
 * Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize): only the members this app calls.
 * The screen the WeChat app returns to after a share or sign-in. With no WeChat SDK there is no
 * reply to read, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
