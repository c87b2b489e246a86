/*
 * Holds one page of the user's sign-ups: status, an int totalPage and rows with image, title, add
 * time, activity id and an int user type. Getters return stored references unchanged.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 我的报名。
 */
public class MyRegistrationInfoLVBean {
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
         * Note the capital E in my_Entered; if fields are matched to keys by name, the key must
         * use the same case.
         */
        private List<MyEnteredBean> my_Entered;

        public PageBean getPage() {
            return page;
        }

        public List<MyEnteredBean> getMy_Entered() {
            return my_Entered;
        }

        public static class PageBean {
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        public static class MyEnteredBean {
            /**
             * An int, so a missing value reads 0.
             */
            private int user_type;
            private String img_url;
            private String title;
            private String add_time;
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

            public String getAdd_time() {
                return add_time;
            }

            public String getActivity_id() {
                return activity_id;
            }
        }
    }
}
