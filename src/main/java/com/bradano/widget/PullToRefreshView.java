/*
 * Vertical LinearLayout that places its first child, the list, between a header tip and a footer
 * tip added in onFinishInflate. mState goes from STATE_NONE to a pull state once a vertical move
 * passes the touch slop, in onInterceptTouchEvent or onTouchEvent. A downward pull needs the
 * content at its top, an upward pull needs it at its bottom, and each needs its listener set.
 * While pulling, the tip's height follows half the finger's travel. On release past mThreshold the
 * state becomes the matching refresh state and the listener runs; otherwise it goes back to
 * STATE_NONE. No new pull starts until the matching complete method resets a refresh state.
 */
package com.bradano.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：竖直的 LinearLayout，里面放一个列表（ListView 等）。
 * 列表在顶部时下拉超过阈值并松手，调用 OnHeaderRefreshListener；列表到底时上拉超过阈值并松手，
 * 调用 OnFooterRefreshListener。加载结束后由调用方调用 onHeaderRefreshComplete /
 * onFooterRefreshComplete 收起提示，没有刷新进行时调用也没有影响。
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Pull states last while the finger is down; refresh states last until onHeaderRefreshComplete
     * or onFooterRefreshComplete.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_HEADER = 1;
    private static final int STATE_PULL_FOOTER = 2;
    private static final int STATE_REFRESH_HEADER = 3;
    private static final int STATE_REFRESH_FOOTER = 4;

    private TextView mHeaderView;
    private TextView mFooterView;
    private View mContentView;
    private int mState = STATE_NONE;
    /**
     * Where the gesture started. When a pull begins it is moved to that point, so the tip grows
     * from zero rather than jumping by the slop.
     */
    private float mDownY;
    private int mTouchSlop;
    /** 拉过这个高度（像素）松手才会刷新 */
    private int mThreshold;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Minimum travel in pixels before a move counts as a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50 dp in pixels, e.g. 100 px at density 2; since drag distance is halved, the finger
        // must travel 200 px past the pull's start.
        mThreshold = (int) (50 * context.getResources().getDisplayMetrics().density);
        // The tips are created here but added in onFinishInflate, after the XML children exist.
        mHeaderView = createTipView(context);
        mFooterView = createTipView(context);
    }

    private TextView createTipView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setTextSize(14);
        tv.setVisibility(GONE);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里的第一个子 View 就是列表；它占满提示之外的高度
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
            mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Header goes at index 0 and the footer at the end; both start with height 0.
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private boolean isContentAtTop() {
        // canScrollVertically(-1) false means the content cannot scroll further up; with no
        // content both edge checks pass.
        return mContentView == null || !mContentView.canScrollVertically(-1);
    }

    private boolean isContentAtBottom() {
        return mContentView == null || !mContentView.canScrollVertically(1);
    }

    /** 按下后的移动是否开始了一次下拉或上拉 */
    private boolean startPull(MotionEvent ev) {
        // Blocks a new pull during a pull or while a refresh is still running.
        if (mState != STATE_NONE) {
            return false;
        }
        // For example, with a slop of 8 px, a 10 px downward move while the list is at its top
        // starts a header pull.
        float dy = ev.getY() - mDownY;
        if (dy > mTouchSlop && isContentAtTop() && mOnHeaderRefreshListener != null) {
            mState = STATE_PULL_HEADER;
        } else if (dy < -mTouchSlop && isContentAtBottom() && mOnFooterRefreshListener != null) {
            mState = STATE_PULL_FOOTER;
        } else {
            return false;
        }
        // Rebases the start point to where the pull began.
        mDownY = ev.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, which gets
                // ACTION_CANCEL, and sends later events to onTouchEvent.
                return startPull(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Covers touches that no child handled, as well as the refresh states.
        if (mState != STATE_PULL_HEADER && mState != STATE_PULL_FOOTER) {
            // 子 View 没有接收的触摸（比如列表下方的空白处）也能拉
            if (action == MotionEvent.ACTION_DOWN) {
                mDownY = event.getY();
                return true;
            }
            // A MOVE that does not start a pull is consumed so that later moves still arrive;
            // other actions return false. A MOVE that does start a pull falls through with
            // distance 0.
            if (action != MotionEvent.ACTION_MOVE || !startPull(event)) {
                return action == MotionEvent.ACTION_MOVE;
            }
        }
        // 拉动距离减半，手感上有阻力
        int distance = (int) Math.abs((event.getY() - mDownY) / 2);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_PULL_HEADER) {
                    showTip(mHeaderView, distance, distance >= mThreshold ? "松开刷新" : "下拉刷新");
                } else {
                    showTip(mFooterView, distance, distance >= mThreshold ? "松开加载更多" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL never triggers a refresh, even past the threshold.
                boolean enough = action == MotionEvent.ACTION_UP && distance >= mThreshold;
                if (mState == STATE_PULL_HEADER) {
                    if (enough) {
                        headerRefreshing();
                    } else {
                        hideTip(mHeaderView);
                        mState = STATE_NONE;
                    }
                } else {
                    if (enough) {
                        footerRefreshing();
                    } else {
                        hideTip(mFooterView);
                        mState = STATE_NONE;
                    }
                }
                break;
        }
        return true;
    }

    private void showTip(TextView tip, int height, String text) {
        tip.setText(text);
        tip.setVisibility(VISIBLE);
        // The height is set on the existing LayoutParams, and requestLayout applies it.
        tip.getLayoutParams().height = height;
        tip.requestLayout();
    }

    private void hideTip(TextView tip) {
        tip.getLayoutParams().height = 0;
        tip.setVisibility(GONE);
        tip.requestLayout();
    }

    private void headerRefreshing() {
        mState = STATE_REFRESH_HEADER;
        // The tip stays at threshold height while the refresh runs.
        showTip(mHeaderView, mThreshold, "正在刷新...");
        if (mOnHeaderRefreshListener != null) {
            // Checked again because the listener may have been replaced with null since the pull
            // began.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mState = STATE_REFRESH_FOOTER;
        showTip(mFooterView, mThreshold, "正在加载...");
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /** 下拉刷新结束，收起头部提示 */
    public void onHeaderRefreshComplete() {
        hideTip(mHeaderView);
        // Header completion changes only header states; during a footer refresh it just hides the
        // header tip. It also ends a header pull in progress, so that gesture must pass the slop
        // again to pull.
        if (mState == STATE_REFRESH_HEADER || mState == STATE_PULL_HEADER) {
            mState = STATE_NONE;
        }
    }

    /** 上拉加载结束，收起底部提示 */
    public void onFooterRefreshComplete() {
        hideTip(mFooterView);
        // Mirror of the header case: only footer states are reset to STATE_NONE.
        if (mState == STATE_REFRESH_FOOTER || mState == STATE_PULL_FOOTER) {
            mState = STATE_NONE;
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
