/*
 * Offsets each row whose adapter position is above 0 by a 10dp top gap, and paints that gap in the
 * background colour before the rows are drawn.
 */
package com.brarato.ui.adapter.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.getDp

/**
 * A 10dp gap in the background colour above every row but the first, so rows read as cards.
 */
class NewDecoration : RecyclerView.ItemDecoration() {

    /**
     * Converted to pixels once, when the decoration is created.
     */
    private val gap = getDp(10)
    private val paint = Paint()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only positions above 0 get the gap, so the first row and rows reporting NO_POSITION (-1)
        // get none.
        outRect.set(0, if (parent.getChildAdapterPosition(view) > 0) gap else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        paint.color = ContextCompat.getColor(parent.context, R.color.background)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) <= 0) continue
            // The band runs from gap pixels above the child's top down to its top, within the
            // list's horizontal padding.
            c.drawRect(parent.paddingLeft.toFloat(), (child.top - gap).toFloat(),
                (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), paint)
        }
    }
}
