/*
 * Holds a status string and a bare list of image URLs under data.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 欢迎页轮播图。
 */
public class WelcomeVPBean {
    private String status;
    /**
     * A list directly, not a DataBean object as in most other beans here.
     */
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String img_url;

        public String getImg_url() {
            return img_url;
        }
    }
}
