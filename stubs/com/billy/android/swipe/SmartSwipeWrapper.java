/*
 * Stand-in for SmartSwipe's SmartSwipeWrapper: a FrameLayout that passes touches to its consumers.
 */
package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper extends FrameLayout {

    private final List<SwipeConsumer> consumers = new ArrayList<>();
    private SwipeConsumer dragging;

    public SmartSwipeWrapper(Context context) {
        super(context);
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        consumers.add(consumer);
        consumer.wrapper = this;
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = null;
            for (SwipeConsumer consumer : consumers) {
                if (consumer.startsAt(ev.getX(), ev.getY())) {
                    dragging = consumer;
                    break;
                }
            }
        }
        // A consumer that claims the down takes the whole gesture at once in this stub. SmartSwipe
        // intercepts only after a drag passes the touch slop.
        return dragging != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging == null) return super.onTouchEvent(event);
        dragging.onTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = null;
        }
        return true;
    }
}
