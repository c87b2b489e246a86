/*
 * Generic list adapter over a caller-owned List. getView gets a holder through BaseViewHolder, new
 * or reused, passes it with the item to the subclass's convert, and returns the holder's row view.
 */
package com.bradano.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表Adapter：子类只需在 convert 中绑定一条数据
 */
public abstract class BaseAppAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mDatas;
    private final int mItemLayoutId;

    public BaseAppAdapter(List<T> dataList, Context context, int itemLayoutId) {
        this.mDatas = dataList;
        this.mContext = context;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks getItem for no position.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = BaseViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 绑定一条数据
     */
    public abstract void convert(BaseViewHolder helper, T item, int position);
}
