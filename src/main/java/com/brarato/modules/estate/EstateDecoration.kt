/*
 * Draws group headers for a RecyclerView whose rows are grouped by ids from
 * EstateDecorationCallback and labelled by getGroupFirstLine. getItemOffsets reserves TOP_GAP
 * above the first row of each group. onDrawOver paints a band with the label into that space for
 * each visible row that starts a new group. The band stays pinned at the top and is pushed up when
 * the group's last row scrolls out. When isMeter is false, a label "Q" on adapter position 0 gets
 * a small 10dp offset and no drawn band.
 */
package com.brarato.modules.estate

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.getSp
import com.brarato.ext.nullOrEmpty

class EstateDecoration(
    private val isMeter: Boolean,
    private val callback: EstateDecorationCallback): RecyclerView.ItemDecoration() {

    private val paint: Paint = Paint().apply {
        // Colours and the gap size are read once, at construction, from the context returned by
        // LifeCycle.stackTop().
        color = ContextCompat.getColor(LifeCycle.stackTop(), R.color.background)
    }

    private val textPaint: TextPaint = TextPaint().apply {
        typeface = Typeface.DEFAULT
        isAntiAlias = true
        textSize = getSp(12f)
        color = ContextCompat.getColor(LifeCycle.stackTop(), R.color.fontLight)
        getFontMetrics(Paint.FontMetrics())
        textAlign = Paint.Align.LEFT
    }
    private val TOP_GAP =
        LifeCycle.stackTop().resources.getDimensionPixelSize(R.dimen.sectioned_top)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) {
            return
        }
        // A null group id becomes -1, and the check below then leaves the offsets untouched.
        val groupId = callback.getGroupId(position)?.toLong() ?: -1L
        val groupFirstLine = callback.getGroupFirstLine(position)
        if (groupId < 0) return
        // For example, with isMeter false, position 0 and label "Q", the offset is 10dp. The first
        // row of any other group gets TOP_GAP, and every other row gets 0.
        outRect.top =
            when{
                !isMeter
                        && position == 0 && groupFirstLine == "Q" -> {
                    getDp(10)
                }
                position == 0 || isFirstInGroup(position) -> {
                    TOP_GAP
                }
                else -> {
                    0
                }
            }
    }

    override fun onDrawOver(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.onDrawOver(c, parent, state)
        val itemCount = state.itemCount // 获取 Item 的数量
        val childCount = parent.childCount // 获取 屏幕上的个数
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        var preGroupId: Long = -1
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val index = parent.getChildAdapterPosition(view)
            // A child with no adapter position, such as one being removed, ends drawing for all
            // children after it.
            if (index < 0) {
                return
            }
            val groupId = callback.getGroupId(index)?.toLong() ?: -1L
            if (groupId >= 0 && groupId != preGroupId) {
                val groupFirstLine = callback.getGroupFirstLine(index)
                if (!groupFirstLine.nullOrEmpty()) {
                    val viewBottom = view.bottom
                    var textX: Float = left.toFloat()
                    // With TOP_GAP 30 and view.top -20, textY is 30, so the band spans 0 to 30 and
                    // stays pinned at the top.
                    var textY: Float = Math.max(TOP_GAP, view.top).toFloat()
                    if (index + 1 < itemCount) {
                        val nextGroupId = callback.getGroupId(index + 1)?.toLong() ?: -1L
                        // If the next item belongs to another group and this row's bottom is 12,
                        // textY becomes 12. The band then spans -18 to 12 and slides up with the
                        // row.
                        if (nextGroupId != groupId && viewBottom < textY) {
                            textY = viewBottom.toFloat()
                        }
                    }
                    // Matches the "Q" case in getItemOffsets, where no TOP_GAP space was reserved.
                    if (isMeter || (index != 0 || groupFirstLine != "Q")) {
                        c.drawRect(
                            left.toFloat(),
                            textY - TOP_GAP,
                            right.toFloat(),
                            textY,
                            paint
                        )
                        // The label sits 16dp from the left padding, with its baseline a third of
                        // TOP_GAP (integer division) above the band's bottom.
                        c.drawText(groupFirstLine!!, (getDp(16f) + textX), (textY - TOP_GAP / 3), textPaint)
                    }
                }
            }
            // Updated for every child, including ones without a group, so a group is drawn only
            // where its run of visible rows begins.
            preGroupId = groupId
        }
    }

    private fun isFirstInGroup(pos: Int): Boolean {
        return if (pos == 0) {
            true
        } else {
            val prevGroupId = callback.getGroupId(pos - 1)
            val groupId = callback.getGroupId(pos)
            // The ids are compared as nullable values, so two adjacent null ids count as the same
            // group.
            prevGroupId != groupId
        }
    }
}
