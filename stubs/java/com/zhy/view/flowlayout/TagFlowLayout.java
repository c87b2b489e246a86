/*
 * Stand-in for the zhy flowlayout library (com.zhy.view.flowlayout): only the members this app
 * calls.
 * A FlowLayout whose children are the tag views of a TagAdapter. Each tag view keeps its own
 * click listener.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the tags shown with one view per item of the adapter. */
    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        addTags(adapter);
    }

    private <T> void addTags(TagAdapter<T> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
