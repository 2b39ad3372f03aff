package com.brarato.service.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells the listener of a tap on any item of the RecyclerView (the item's view); scrolls and
 * taps beside the items are not taps on an item.
 */
class RecyclerItemClickListener(context: Context, private val listener: OnClickListener) :
    RecyclerView.OnItemTouchListener {

    interface OnClickListener {
        fun onClick(view: View?)
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && detector.onTouchEvent(e)) {
            listener.onClick(child)
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
