/*
 * ViewPager whose two setCurrentItem overloads wrap out-of-range indexes back into range and jump
 * there without animation. Indexes already in range are passed through unchanged. The page count
 * comes from the adapter and is 0 when there is none, in which case no wrapping happens.
 */
package com.bradano.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环轮播的 ViewPager：翻过最后一页再 setCurrentItem(getCurrentItem() + 1) 时回到第一页，
 * 所以自动轮播只需不停地翻到下一页。
 */
public class LoopViewPagertest extends ViewPager {

    public LoopViewPagertest(Context context) {
        super(context);
    }

    public LoopViewPagertest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        int count = getCount();
        if (count > 0 && (item >= count || item < 0)) {
            // With 5 pages, item 5 becomes 0 and item -1 becomes 4; the jump is never
            // smooth-scrolled.
            super.setCurrentItem(wrap(item, count), false);
        } else {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = getCount();
        if (count > 0 && (item >= count || item < 0)) {
            super.setCurrentItem(wrap(item, count), false);
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    private int getCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static int wrap(int item, int count) {
        // Java's % keeps the sign, so -1 % 5 is -1; adding count and taking % again gives 4.
        return ((item % count) + count) % count;
    }
}
