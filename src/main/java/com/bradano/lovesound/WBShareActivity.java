/*
 * Empty subclass that inherits all behavior from the Umeng Weibo share callback activity.
 */
package com.bradano.lovesound;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
