/*
 * Stand-in for SmartSwipe's SwipeConsumer: a drag from an enabled edge that, once it passes half
 * the wrapper's size, counts as opened and tells the listeners.
 */
package com.billy.android.swipe;

import android.view.MotionEvent;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public class SwipeConsumer {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 1 << 1;
    public static final int DIRECTION_TOP = 1 << 2;
    public static final int DIRECTION_BOTTOM = 1 << 3;

    SmartSwipeWrapper wrapper;
    protected int directions;
    protected int edgeSize;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private float downX;
    private float downY;

    public SwipeConsumer enableDirection(int direction) {
        directions |= direction;
        return this;
    }

    public SwipeConsumer addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    boolean startsAt(float x, float y) {
        if (wrapper == null) return false;
        downX = x;
        downY = y;
        int size = edgeSize > 0 ? edgeSize : Integer.MAX_VALUE;
        // Only the left and top directions are checked here, so enabled right or bottom directions
        // never start a drag, unlike SmartSwipe, which handles all four edges.
        return ((directions & DIRECTION_LEFT) != 0 && x <= size)
                || ((directions & DIRECTION_TOP) != 0 && y <= size);
    }

    void onTouch(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return;
        if ((directions & DIRECTION_LEFT) != 0 && event.getX() - downX > wrapper.getWidth() / 2f) {
            opened(DIRECTION_LEFT);
        } else if ((directions & DIRECTION_TOP) != 0 && event.getY() - downY > wrapper.getHeight() / 2f) {
            opened(DIRECTION_TOP);
        }
    }

    private void opened(int direction) {
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onSwipeOpened(wrapper, this, direction);
        }
    }
}
