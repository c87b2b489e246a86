/*
 * Row holder for BaseAppAdapter. A new holder inflates the row layout and tags the row with
 * itself, so get can recover it from a recycled convertView. getView caches lookups by id in a
 * SparseArray, and the setters fetch through it and return the holder so calls can be chained.
 */
package com.bradano.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * BaseAppAdapter 的通用 ViewHolder：缓存条目里找过的控件
 */
public class BaseViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // the adapter view attaches the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 复用 convertView 上的 ViewHolder，没有则新建
     */
    public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new BaseViewHolder(context, parent, layoutId);
        }
        // Relies on every convertView having been created here; the layoutId is ignored on reuse,
        // so one adapter should use one layout.
        return (BaseViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过id取得控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setImage(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public BaseViewHolder setImage(int viewId, String url) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(url, view);
        return this;
    }

    public BaseViewHolder setImage(int viewId, String url, DisplayImageOptions options) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(url, view, options);
        return this;
    }
}
