/*
 * Holds one page of public-comment messages: status, an int totalPage and rows with id, image,
 * title, content and time. It mirrors the private-message bean without the sender name field, yet
 * it is a separate class, so the two can drift apart when edited.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 我的消息：公益评论（msg_type=2）。
 */
public class MyMessageLVBean_PublicComment {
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
         * Null, not empty, when unfilled.
         */
        private List<MsgListBean> msg_list;

        public PageBean getPage() {
            return page;
        }

        public List<MsgListBean> getMsg_list() {
            return msg_list;
        }

        public static class PageBean {
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        public static class MsgListBean {
            private String id;
            /**
             * Nullable like every String here; guard before loading it as an image.
             */
            private String head_img;
            private String title;
            private String content;
            private String add_time;

            public String getId() {
                return id;
            }

            public String getHead_img() {
                return head_img;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getAdd_time() {
                return add_time;
            }
        }
    }
}
