/*
 * Stand-in for the relex CircleIndicator library (me.relex.circleindicator): only the members this
 * app calls.
 * A row of dots, one per page of the ViewPager's adapter (adapter.getCount()), with the current
 * page's dot highlighted; it follows page changes.
 */
package me.relex.circleindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CircleIndicator extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFFFF8800;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;

    private ViewPager mViewPager;
    private final ViewPager.OnPageChangeListener mPageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Makes one dot per page of the pager's current adapter and follows the pager from now on.
     * Calling it again (after a new adapter was set) rebuilds the dots.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int size = Math.round(6 * getResources().getDisplayMetrics().density);
        int margin = Math.round(3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        viewPager.addOnPageChangeListener(mPageChangeListener);
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position % count ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackground(circle);
        }
    }
}
