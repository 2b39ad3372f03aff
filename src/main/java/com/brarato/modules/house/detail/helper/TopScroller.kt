package com.brarato.modules.house.detail.helper

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth-scrolls a list until the target item sits at the top (set targetPosition, then hand it to
 * the layout manager's startSmoothScroll).
 */
class TopScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
}
