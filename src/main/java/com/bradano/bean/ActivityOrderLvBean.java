/*
 * Plain holder for one menu row's title and image resource id, filled through its setters.
 */
package com.bradano.bean;

/**
 * 首页分类弹窗的一行：标题和图标资源 id。
 */
public class ActivityOrderLvBean {
    private String title;
    /**
     * An int resource id that stays 0 until set.
     */
    private int imgId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
