/*
 * Draws count rounded pills from left to right. The current one is three dots wide and opaque
 * white, and the others are one dot wide and half-transparent white. select changes the current
 * page and redraws.
 */
package com.brarato.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.brarato.base.utils.ext.getDp

/**
 * A row of dots, one per guide page, with the current page's dot wider and solid white.
 */
class PageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val count = 3

    private var current = 0

    private val dot = getDp(6f)
    private val gap = getDp(6f)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun select(position: Int) {
        current = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width covers count dots, two extra dot widths for the wide pill, and the gaps. With
        // 6 dp for both dot and gap and 3 pages, that is 5 dots plus 2 gaps, or 42 dp.
        val width = (dot * (count + 2) + gap * (count - 1)).toInt() + paddingLeft + paddingRight
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
            resolveSize(dot.toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        var x = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        for (i in 0 until count) {
            // A position outside 0 until count makes no pill wide, so the row drawn is shorter
            // than the measured width.
            val w = if (i == current) dot * 3 else dot
            paint.color = if (i == current) 0xFFFFFFFF.toInt() else 0x80FFFFFF.toInt()
            // A corner radius of half the height gives each pill round ends.
            canvas.drawRoundRect(x, top, x + w, top + dot, dot / 2, dot / 2, paint)
            x += w + gap
        }
    }
}
