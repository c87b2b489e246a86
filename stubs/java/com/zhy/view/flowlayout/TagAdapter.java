/*
 * Stand-in for the zhy flowlayout library (com.zhy.view.flowlayout): only the members this app
 * calls.
 * The tags of a TagFlowLayout: the data, and getView to make the view of each tag.
 */
package com.zhy.view.flowlayout;

import android.view.View;

public abstract class TagAdapter<T> {
    private final T[] mTagDatas;

    public TagAdapter(T[] datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.length;
    }

    public T getItem(int position) {
        return mTagDatas[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
