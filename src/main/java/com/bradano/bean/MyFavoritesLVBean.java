/*
 * Holds one page of the user's favourites: status, an int totalPage and a list of rows with image,
 * title, id and a user type. Getters only; an unfilled list reads as null.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 我的收藏；c_id 即活动 id。
 */
public class MyFavoritesLVBean {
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
        private List<CollectionListBean> collection_list;

        public PageBean getPage() {
            return page;
        }

        public List<CollectionListBean> getCollection_list() {
            return collection_list;
        }

        public static class PageBean {
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        public static class CollectionListBean {
            /**
             * An int here, while HomeBean's user_type is a String; a missing value reads 0.
             */
            private int user_type;
            private String img_url;
            private String title;
            /**
             * A String, so compare ids with equals rather than ==.
             */
            private String c_id;

            public int getUser_type() {
                return user_type;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getTitle() {
                return title;
            }

            public String getC_id() {
                return c_id;
            }
        }
    }
}
