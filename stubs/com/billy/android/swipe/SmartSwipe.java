/*
 * Stand-in for the SmartSwipe library (com.billy.android.swipe), which no registry serves: only
 * what the app calls. wrap() puts the activity's content in a SmartSwipeWrapper that hands edge
 * drags to its consumers.
 */
package com.billy.android.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SmartSwipe {

    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        if (child instanceof SmartSwipeWrapper) {
            return (SmartSwipeWrapper) child;
        }
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        if (child != null) {
            content.removeView(child);
            wrapper.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
