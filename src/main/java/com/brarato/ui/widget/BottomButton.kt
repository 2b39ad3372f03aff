/*
 * Builds a horizontal bar of up to five text buttons from five string attributes, creating a
 * button only for each non-empty string. The main button is appended first and every later one is
 * inserted at index 0, so the main button ends up rightmost and the others sit to its left in
 * reverse attribute order, separated by thin dividers. Callers reach the buttons through the
 * read-only properties, attach click handlers and toggle visibility. Each such call does nothing
 * for a button whose attribute was empty, because that field stays null.
 */
package com.brarato.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brarato.R
import com.brarato.base.cache.ThemeCache

import org.jetbrains.anko.dip

/**
 * 用于底部有最多4个按钮的情况
 */
class BottomButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Null until init creates it from a non-empty attribute; the accessor properties below hand
     * these nulls out as they are.
     */
    private var main: TextView? = null
    private var btn1: TextView? = null
    private var divider1: View? = null
    private var btn2: TextView? = null
    private var divider2: View? = null
    private var btn3: TextView? = null
    private var divider3: View? = null
    private var btn4: TextView? = null


    val mainButton get() = main
    val subButton get() = btn1
    val lessButton get() = btn2
    val lesserButton get() = btn3
    val lastButton get() = btn4


    init {
        // Attributes are read by position 0 to 4, so the order of entries in the
        // R.styleable.BottomButton array decides which string feeds which button.
        context.obtainStyledAttributes(attrs, R.styleable.BottomButton).let { array ->
            val t0 = array.getString(0)
            val t1 = array.getString(1)
            val t2 = array.getString(2)
            val t3 = array.getString(3)
            val t4 = array.getString(4)
            // All five strings are copied out before recycle, because the TypedArray must not be
            // read after it is recycled.
            array.recycle()

            setBackgroundResource(R.drawable.line_top_solid_white)

            // Width 0 with weight 1 and height -1 (match parent) gives every button an equal share
            // of the width. All buttons share this one params object, while the dividers use their
            // own fixed size.
            val lp = LinearLayout.LayoutParams(0, -1).apply {
                weight = 1f
            }

            if (!TextUtils.isEmpty(t0)) {
                main = getMainBtn(context, lp).also {
                    it.text = t0
                    addView(it)
                }
            }

            if (!TextUtils.isEmpty(t1)) {
                btn1 = getSubBtn(context, lp).also {
                    it.text = t1
                    // Inserting at 0 puts each later view to the left of the ones already added.
                    // With all five attributes set, the final order is btn4, divider3, btn3,
                    // divider2, btn2, divider1, btn1, main.
                    addView(it, 0)
                }
            }
            if (!TextUtils.isEmpty(t2)) {
                // A divider is created only with buttons 2 to 4 and is inserted just before its
                // button, so it ends up between that button and the view on its right. No divider
                // separates btn1 from main.
                divider1 = getDivider(context).also { addView(it, 0) }

                btn2 = getLesserBtn(context, lp).also {
                    it.text = t2
                    addView(it, 0)
                }
            }
            if (!TextUtils.isEmpty(t3)) {
                divider2 = getDivider(context).also { addView(it, 0) }

                btn3 = getLesserBtn(context, lp).also {
                    it.text = t3
                    addView(it, 0)
                }
            }
            if (!TextUtils.isEmpty(t4)) {
                divider3 = getDivider(context).also { addView(it, 0) }

                btn4 = getLesserBtn(context, lp).also {
                    it.text = t4
                    addView(it, 0)
                }
            }
        }
    }

    /**
     * A primary-coloured background with white text marks this as the emphasised button.
     * ThemeCache.primary is read once, when the button is created.
     */
    private fun getMainBtn(context: Context, lp: LinearLayout.LayoutParams) = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(ThemeCache.primary)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        layoutParams = lp
    }

    private fun getSubBtn(context: Context, lp: LinearLayout.LayoutParams) = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ThemeCache.primary)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        layoutParams = lp
    }

    private fun getLesserBtn(context: Context, lp: LinearLayout.LayoutParams) = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.fontDark))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        layoutParams = lp
    }

    private fun getDivider(context: Context) = View(context).apply {
        // Fixed at 0.5dp by 20dp, converted to pixels with anko's dip on this view, and centred
        // vertically so it does not stretch to the bar's height.
        layoutParams = LinearLayout.LayoutParams(this@BottomButton.dip(0.5f), this@BottomButton.dip(20f)).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.strokeLine))
    }

    /**
     * Wraps the no-argument lambda in an OnClickListener. A second call replaces the earlier
     * listener.
     */
    fun setOnMainClick(listener: () -> Unit) {
        main?.setOnClickListener { listener() }
    }

    fun setOnSubClick(listener: () -> Unit) {
        btn1?.setOnClickListener { listener() }
    }

    fun setOnLessClick(listener: () -> Unit) {
        btn2?.setOnClickListener { listener() }
    }

    fun setOnLesserClick(listener: () -> Unit) {
        btn3?.setOnClickListener { listener() }
    }

    fun setOnLastClick(listener: () -> Unit) {
        btn4?.setOnClickListener { listener() }
    }

    fun setMainVisible(visible: Boolean) {
        // GONE rather than INVISIBLE takes the view out of layout, so the remaining weighted
        // buttons widen to fill the freed space.
        main?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // each divider sits between its button and the next one towards the main button
    fun setSubVisible(visible: Boolean) {
        // divider1 is the line inserted with btn2, so it lies between btn2 and btn1.
        divider1?.visibility = if (visible) View.VISIBLE else View.GONE
        btn1?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLessVisible(visible: Boolean) {
        divider2?.visibility = if (visible) View.VISIBLE else View.GONE
        btn2?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLesserVisible(visible: Boolean) {
        divider3?.visibility = if (visible) View.VISIBLE else View.GONE
        btn3?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLastVisible(visible: Boolean) {
        // btn4 has no paired divider here; divider3 is toggled together with btn3.
        btn4?.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
