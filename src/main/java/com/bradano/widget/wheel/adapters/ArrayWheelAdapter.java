/*
 * Supplies a wheel widget with one centred TextView per array element, showing the element's
 * toString() text or an empty string for a null element. getItem and getEmptyItem both go through
 * getTextView, which reuses a TextView passed in as convertView or creates one, then applies the
 * current size, colour and padding. A size or colour set later reaches a row only when that row is
 * built again through getTextView. Observers are accepted and ignored, so no change is ever
 * reported.
 */
package com.bradano.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的滚轮适配器：每一项是一行居中的文字。
 *
 * @param <T> 元素类型，显示它的 toString()
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;
    /**
     * Passed to TextView.setTextSize(int), which reads it as sp; stays 18 until setTextSize is
     * called.
     */
    private int textSize = 18;
    private int textColor = Color.BLACK;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /** 文字大小，单位 sp */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside the array returns null instead of throwing; for example, index 3 on a
        // three-element array.
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView view = getTextView(convertView);
        view.setText(items[index] == null ? "" : items[index].toString());
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView getTextView(View convertView) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        // 8 dp converted to pixels by screen density and truncated; for example, density 2.0 gives
        // 16 px on every side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // 数组内容不会变化，不需要通知
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
