/*
 * Converts dp to pixels using the screen density.
 */
package com.bradano.utils;

import android.content.Context;

/**
 * dp/px 换算
 */
public class Dp2px2spUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 15 dp at density 1.5 is 22.5, which
        // becomes 23.
        return (int) (dpValue * scale + 0.5f);
    }
}
