/*
 * Wraps ViewPager so that user swiping can be turned off at runtime through setScrollable. The
 * flag gates both touch interception and touch handling, so when it is false, drags never reach
 * the pager's paging logic.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {

    private var scrollable = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_MOVE -> {
            }
            MotionEvent.ACTION_UP -> {
            }
            else -> {
            }
        }

        return scrollable && super.onTouchEvent(event)

    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    /**
     * Always switches pages without the smooth-scroll animation; the two-argument overload is not
     * overridden and can still animate.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

}
