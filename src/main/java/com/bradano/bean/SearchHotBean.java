/*
 * Wraps a bare list of strings, with no status field.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 热门搜索词。
 */
public class SearchHotBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
