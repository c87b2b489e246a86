package com.bradano.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>It can be used as notifier if any component wants to know when wheel is scrolled.
 */
public interface OnWheelScrollListener {
    /** Callback method to be invoked when scrolling started. */
    void onScrollingStarted(WheelView wheel);
    /** Callback method to be invoked when scrolling ended. */
    void onScrollingFinished(WheelView wheel);
}
