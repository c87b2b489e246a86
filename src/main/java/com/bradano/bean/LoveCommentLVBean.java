/*
 * Holds one page of comments on an activity: a status string, a page object and a list of comment
 * rows. totalPage is an int, so it reads 0 when absent. Rows carry only display text and the
 * commenter id, and have no setters, so they stay as loaded.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 活动的爱心评论；f_id 是评论人的 user_id。
 */
public class LoveCommentLVBean {
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PageBean page;
        /**
         * Null, not empty, when nothing fills it.
         */
        private List<AssessListBean> assess_list;

        public PageBean getPage() {
            return page;
        }

        public List<AssessListBean> getAssess_list() {
            return assess_list;
        }

        public static class PageBean {
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        public static class AssessListBean {
            private String head_img;
            private String user_name;
            /**
             * A raw String; no date parsing happens here.
             */
            private String add_time;
            private String content;
            private String f_id;

            public String getHead_img() {
                return head_img;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getContent() {
                return content;
            }

            public String getF_id() {
                return f_id;
            }
        }
    }
}
