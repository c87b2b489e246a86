/*
 * Scrollable picker View that draws adapter items as rows around currentItem, with a shaded band
 * marking the center row. Dragging feeds scrollBy, which shifts a pixel offset and changes the
 * current item every half row. Releasing sets the offset back to zero, and a tap selects the
 * tapped row. Row height is measured once from item 0 and cached. A single item view is reused for
 * every row drawn. Changing listeners fire whenever currentItem changes, scrolling listeners fire
 * at drag start and end, and clicked listeners fire on a tap.
 */
package com.bradano.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import com.bradano.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的滚轮选择器：竖直显示若干项，中间一行是当前项。上下拖动切换当前项，点某一行选中它。
 * 当前项改变时通知 OnWheelChangedListener。没有适配器时只画出选中框。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Cached row height in pixels; 0 means not measured yet.
     */
    private int itemHeight = 0;
    /** 拖动中的偏移（像素），向下为正 */
    private float scrollOffset = 0;
    /** 画每一项时复用的 View */
    private View itemView;

    /**
     * downY is used for the slop test and lastY for the change between successive moves.
     */
    private float downY;
    private float lastY;
    private boolean scrolling;
    /**
     * Minimum travel in pixels before a drag starts.
     */
    private final int touchSlop;

    private final Paint bandPaint = new Paint();
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bandPaint.setColor(Color.parseColor("#F0F0F0"));
        linePaint.setColor(Color.parseColor("#CCCCCC"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Clears the cached view and height because the new adapter may build different views. An
     * out-of-range currentItem is reset to 0 directly, so changing listeners are not told about
     * it.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemView = null;
        itemHeight = 0;
        scrollOffset = 0;
        if (currentItem >= getItemsCount()) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Row count times item height plus padding gives the measured height, e.g. 5 rows of 40 px
     * with 10 px padding top and bottom give 220 px.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 选中 index 项（超出范围时取最近的一项），改变时通知 OnWheelChangedListener */
    public void setCurrentItem(int index) {
        // Does nothing when there are no items, leaving currentItem and the offset untouched.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamps the index into range; with 10 items, -3 becomes 0 and 15 becomes 9.
        index = Math.max(0, Math.min(count - 1, index));
        // The drag offset is cleared even when the index stays the same; scrollBy relies on this
        // and sets its own offset afterwards.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners are called synchronously with the old and new index, including during a
            // drag through scrollBy.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Measures item 0 with unspecified specs to get its natural height. When there are no items or
     * the height is not positive, it falls back to 40 dp, which is not cached, so a later call
     * measures again.
     */
    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (getItemsCount() > 0) {
            // Passes the reused view back so the adapter can fill it instead of building a new
            // one.
            itemView = viewAdapter.getItem(0, itemView, null);
            if (itemView != null) {
                checkLayoutParams(itemView);
                itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = itemView.getMeasuredHeight();
            }
        }
        if (itemHeight <= 0) {
            return (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    /** 项没有父 View，给它布局参数，复用时 TextView.setText 才能重新布局 */
    private static void checkLayoutParams(View view) {
        // Item views have no parent, so they get MATCH_PARENT width and WRAP_CONTENT height
        // parameters here.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent, the width defaults to 200 dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most height from the parent override the computed one.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private int getCenterTop() {
        // Top edge of the center row, e.g. a 200 px view with 40 px rows gives 80.
        return (getHeight() - getItemHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int h = getItemHeight();
        int centerTop = getCenterTop();
        // 中间的选中框
        canvas.drawRect(0, centerTop, width, centerTop + h, bandPaint);
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);

        int count = getItemsCount();
        // Rows that fit on each side, plus one for rows partly shown during a drag; 200 / 40 / 2 +
        // 1 = 3 draws items current-3 to current+3. With no adapter the count is 0, so every row
        // is skipped and the adapter is never used.
        int half = getHeight() / h / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = viewAdapter.getItem(i, itemView, null);
            if (view == null) {
                continue;
            }
            itemView = view;
            checkLayoutParams(view);
            // Each row is measured and laid out at exactly width×h at the origin, then moved into
            // place by translating the canvas.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            canvas.save();
            // Row top = centerTop + (i - currentItem)·h + scrollOffset; with centerTop 80, h 40
            // and offset -10, the next row is drawn at 110.
            canvas.translate(0, centerTop + (i - currentItem) * h + scrollOffset);
            view.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                scrolling = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after the slop is exceeded; lastY is rebased so the slop
                // distance is not applied as a jump.
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    lastY = y;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    scrollBy(y - lastY);
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a drag snaps back to the current item by zeroing the offset; there is no
                // fling.
                if (scrolling) {
                    scrolling = false;
                    scrollOffset = 0;
                    invalidate();
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && getItemsCount() > 0) {
                    // 点击：选中点到的那一行
                    int row = (int) Math.floor((y - getCenterTop()) / getItemHeight());
                    int index = currentItem + row;
                    if (index >= 0 && index < getItemsCount()) {
                        // Clicked listeners fire even when the tapped row is already current,
                        // while changing listeners fire only on a real change.
                        setCurrentItem(index);
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                return true;
        }
        // All other actions are consumed as well.
        return true;
    }

    /** 拖动 dy 像素；每拖过半项，当前项跟着换 */
    private void scrollBy(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        float offset = scrollOffset + dy;
        int index = currentItem;
        // A downward drag moves toward earlier items. With 40 px rows, an offset of 25 at index 3
        // becomes index 2 with offset -15.
        while (offset > h / 2f && index > 0) {
            offset -= h;
            index--;
        }
        while (offset < -h / 2f && index < count - 1) {
            offset += h;
            index++;
        }
        // 到头后最多再拖半项
        offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
        // setCurrentItem zeroes scrollOffset, so the remaining offset is assigned after it.
        setCurrentItem(index);
        scrollOffset = offset;
        invalidate();
    }
}
