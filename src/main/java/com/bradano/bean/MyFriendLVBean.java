/*
 * Holds one page of the user's friends as status, an int totalPage and a list of rows with avatar,
 * name and to_id. Getters return stored references, and nothing is checked or computed.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 我的好友（已关注 / 相互关注）。
 */
public class MyFriendLVBean {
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
        private List<ListBean> list;

        public PageBean getPage() {
            return page;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class PageBean {
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        public static class ListBean {
            private String head_img;
            private String user_name;
            /**
             * A String id stored under to_id, not user_id as in other beans, so any name-based
             * mapping must use this exact spelling.
             */
            private String to_id;

            public String getHead_img() {
                return head_img;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getTo_id() {
                return to_id;
            }
        }
    }
}
