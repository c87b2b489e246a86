/*
 * Holds one share payload: a status string and a DataBean with title, content, image URL and
 * target URL. Getters only; unfilled values read as null.
 */
package com.bradano.bean;

/**
 * 分享的内容。
 */
public class ShareBean {
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;
        private String img_url;
        /**
         * Any of these four may be null; guard before use.
         */
        private String url;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getUrl() {
            return url;
        }
    }
}
