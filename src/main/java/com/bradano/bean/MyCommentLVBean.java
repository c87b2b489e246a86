/*
 * Holds one page of the user's own comments: status, an int totalPage and a list of rows. Each row
 * pairs the comment text and time with the title, image and id of the commented activity, so a row
 * carries enough to identify that activity.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 我的评论；head_img 是所评活动的图片。
 */
public class MyCommentLVBean {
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
         * Null when unfilled; guard before iterating.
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
            private String add_time;
            private String content;
            private String title;
            /**
             * A String id, the same type as activity_id in HomeBean's rows.
             */
            private String activity_id;

            public String getHead_img() {
                return head_img;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getContent() {
                return content;
            }

            public String getTitle() {
                return title;
            }

            public String getActivity_id() {
                return activity_id;
            }
        }
    }
}
