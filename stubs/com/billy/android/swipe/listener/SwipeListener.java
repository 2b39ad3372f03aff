/*
 * Stand-in for SmartSwipe's SwipeListener.
 */
package com.billy.android.swipe.listener;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

/**
 * Only the opened event exists here; SmartSwipe's listener also reports start, progress, release
 * and close.
 */
public interface SwipeListener {
    void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);
}
