package com.brarato.ui.adapter.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.getDp

/**
 * A 1px line under each row, inset by leftPadding and rightPadding (dp). The line under the last
 * row is drawn only when asked: callers name that flag isShowLast, isShowLastLine, showLastLine
 * or dividerVisible, all the same. colorRes 0 is the divider colour.
 */
class CustomDividerDecoration(
    private val leftPadding: Float = 0f,
    private val rightPadding: Float = 0f,
    @ColorRes private val colorRes: Int = 0,
    isShowLast: Boolean = false,
    isShowLastLine: Boolean = false,
    showLastLine: Boolean = false,
    dividerVisible: Boolean = false
) : RecyclerView.ItemDecoration() {

    private val showLast = isShowLast || isShowLastLine || showLastLine || dividerVisible
    private val paint = Paint()

    private fun hasLine(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position != RecyclerView.NO_POSITION && (showLast || position < count - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasLine(view, parent)) 1 else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        paint.color = ContextCompat.getColor(parent.context, if (colorRes != 0) colorRes else R.color.divider)
        val left = parent.paddingLeft + getDp(leftPadding)
        val right = parent.width - parent.paddingRight - getDp(rightPadding)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasLine(child, parent)) continue
            val top = child.bottom.toFloat() + child.translationY
            c.drawRect(left, top, right, top + 1, paint)
        }
    }
}
