/*
 * Holds one page of feedback records as a status string, an int totalPage and a list of rows with
 * title, time and content text. Getters return stored references with no checks, so an unfilled
 * list reads as null and an unfilled totalPage as 0.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 留言反馈记录。
 */
public class MessageFeedbackRecorLVBean {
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

        /**
         * Getters only, so each row stays as loaded.
         */
        public static class MsgListBean {
            private String title;
            private String add_time;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
