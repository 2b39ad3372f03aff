/*
 * Draws a column of letters, A to Z and then "#" unless setLetters replaces them, and maps touches
 * to those letters. The height is split evenly between the letters. onDraw centres each letter in
 * its slot and paints the selected one in the theme colour. A touch down always reports the letter
 * under the finger, while a move reports only when the letter changes. setSelected and setLetters
 * change the highlight without reporting anything.
 */
package com.brarato.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.getSp

/**
 * The letter bar beside an index list: the letters top to bottom, the selected one in the theme
 * colour. A touch reports the letter under it; sliding reports each further letter reached.
 */
class IndexSideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val mLetters = mutableListOf<String>().apply {
        ('A'..'Z').forEach { add(it.toString()) }
        add("#")
    }
    /**
     * -1 means nothing is selected, and setLetters resets it to that.
     */
    private var selectedIndex = -1
    private var listener: ((index: Int, letter: String) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = getSp(11f)
    }

    val letters: List<String> get() = mLetters

    fun setLetters(letters: Array<String>) {
        mLetters.clear()
        mLetters.addAll(letters)
        selectedIndex = -1
        requestLayout()
        invalidate()
    }

    /** Marks a letter as selected without reporting it. */
    fun setSelected(index: Int) {
        selectedIndex = index
        invalidate()
    }

    fun onIndexChange(listener: (index: Int, letter: String) -> Unit) {
        this.listener = listener
    }

    /**
     * Each letter gets an equal share of the height inside the padding; for example, 270 px for 27
     * letters gives 10 px each.
     */
    private fun itemHeight(): Float =
        if (mLetters.isEmpty()) 0f else (height - paddingTop - paddingBottom).toFloat() / mLetters.size

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize(getDp(20) + paddingLeft + paddingRight, widthMeasureSpec)
        // Asks for 20 dp of width and 16 dp per letter, plus padding, within what the parent
        // allows.
        val height = resolveSize(getDp(16) * mLetters.size + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        val item = itemHeight()
        val x = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        mLetters.forEachIndexed { i, letter ->
            paint.color = if (i == selectedIndex) ThemeCache.primary
            else ContextCompat.getColor(context, R.color.fontNormal)
            // y is a text baseline. It is the slot centre, lowered by half of (descent + ascent)
            // so that the middle of the glyph sits on the slot centre.
            val y = paddingTop + item * i + item / 2 - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letter, x, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mLetters.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Touches above or below the letters are clamped to the first or last letter. With
                // 10 px slots, a y of 35 px below the top padding gives index 3.
                val index = ((event.y - paddingTop) / itemHeight()).toInt().coerceIn(0, mLetters.size - 1)
                if (event.actionMasked == MotionEvent.ACTION_DOWN || index != selectedIndex) {
                    selectedIndex = index
                    invalidate()
                    listener?.invoke(index, mLetters[index])
                }
            }
        }
        // Returning true keeps the move events of the gesture coming. Up and cancel leave the
        // selection as it is.
        return true
    }
}
