/*
 * Holds one page of platform-activity messages: status, an int totalPage and rows with title,
 * time, a short text, content and an article id. Gson is in use here, through the annotation on
 * the short-text field.
 */
package com.bradano.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * 我的消息：平台活动（msg_type=1）。
 */
public class MyMessageLVBean_PlatformActivity {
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

        public static class MsgListBean {
            private String title;
            private String add_time;
            /**
             * short is a Java keyword and cannot be a field name, so this annotation binds the
             * JSON key "short" to shortX; without it, shortX stays unfilled.
             */
            @SerializedName("short")
            private String shortX;
            private String content;
            private String article_id;

            public String getTitle() {
                return title;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getShortX() {
                return shortX;
            }

            public String getContent() {
                return content;
            }

            public String getArticle_id() {
                return article_id;
            }
        }
    }
}
