/*
 * Mutable holder for one Bitmap; it stays null until setBitmap runs.
 */
package com.bradano.bean;

import android.graphics.Bitmap;

/**
 * 申请 / 修改公益团体时证明图片表格的一格。
 */
public class PhotoGVBean {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
