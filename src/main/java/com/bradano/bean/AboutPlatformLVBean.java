/*
 * Holds a response with a status and a list of articles, each a title and an article_id, both kept
 * as strings.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 文章列表（关于平台、常见问题）。
 */
public class AboutPlatformLVBean {
    private String status;
    private DataBean data;

    /**
     * status is a string, so it is compared as text rather than as a number.
     */
    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ArticleListBean> articleList;

        public List<ArticleListBean> getArticleList() {
            return articleList;
        }

        public static class ArticleListBean {
            private String title;
            private String article_id;

            public String getTitle() {
                return title;
            }

            public String getArticle_id() {
                return article_id;
            }
        }
    }
}
