/*
 * Holds one page of the activities the user published: status, an int totalPage and rows with
 * image, title, activity id and an int user type. Getters only; nothing here filters or sorts.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 我发布的公益活动。
 */
public class MyPublicInterestActivityLVBean {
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
         * Null, not empty, when unfilled; guard before iterating.
         */
        private List<MyActivityBean> my_activity;

        public PageBean getPage() {
            return page;
        }

        public List<MyActivityBean> getMy_activity() {
            return my_activity;
        }

        public static class PageBean {
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        public static class MyActivityBean {
            /**
             * An int, so a missing value reads 0 rather than null.
             */
            private int user_type;
            private String img_url;
            private String title;
            private String activity_id;

            public int getUser_type() {
                return user_type;
            }

            public String getImg_url() {
                return img_url;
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
