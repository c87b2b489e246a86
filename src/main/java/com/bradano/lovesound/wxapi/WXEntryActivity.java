/*
 * Receives WeChat callbacks, inheriting all its behaviour from Umeng's WXCallbackActivity.
 */
package com.bradano.lovesound.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
