/*
 * Mutable holder for one image path string; it stays null until setImgUrl runs.
 */
package com.bradano.bean;

/**
 * 查看公益团体时证明图片表格的一格；imgUrl 是相对 HOST 的路径。
 */
public class PhotoGVBean_Check {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
