/*
 * Stand-in for SmartSwipe's ActivitySlidingBackConsumer: an edge swipe that closes the activity
 * through its listeners. The look (scrim, shadow, move factor) is kept but not drawn.
 */
package com.billy.android.swipe.consumer;

import android.app.Activity;

import com.billy.android.swipe.SwipeConsumer;

public class ActivitySlidingBackConsumer extends SwipeConsumer {

    private float relativeMoveFactor;
    private int scrimColor;
    private int shadowColor;
    private int shadowSize;

    public ActivitySlidingBackConsumer(Activity activity) {
    }

    public ActivitySlidingBackConsumer setRelativeMoveFactor(float factor) {
        relativeMoveFactor = factor;
        return this;
    }

    public ActivitySlidingBackConsumer setScrimColor(int color) {
        scrimColor = color;
        return this;
    }

    public ActivitySlidingBackConsumer setShadowColor(int color) {
        shadowColor = color;
        return this;
    }

    public ActivitySlidingBackConsumer setShadowSize(int size) {
        shadowSize = size;
        return this;
    }

    public ActivitySlidingBackConsumer setEdgeSize(int size) {
        edgeSize = size;
        return this;
    }
}
