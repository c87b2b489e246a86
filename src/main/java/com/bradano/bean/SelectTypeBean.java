/*
 * Holds a list of id and title pairs directly under data, with no status field and no paging; an
 * unfilled list reads as null.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 活动类型。
 */
public class SelectTypeBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
