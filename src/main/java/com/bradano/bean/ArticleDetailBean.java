package com.bradano.bean;

/**
 * 文章详情（只被声明，代码未读取任何字段）。
 */
public class ArticleDetailBean {
}
