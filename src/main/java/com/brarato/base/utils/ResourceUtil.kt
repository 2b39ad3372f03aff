/*
 * Builds drawables and color state lists in code. Size arguments are in dp and converted to pixels
 * with the system display metrics through dp2px. The shape builders fill with white by default.
 * The state builders place the stateful entry first and an empty-state fallback second, because
 * state lists use the first entry whose states all match.
 */
package com.brarato.base.utils

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import androidx.annotation.ColorInt

object ResourceUtil {

    @JvmStatic
    fun createShapeDrawable(width: Float? = null, height: Float? = null, radius: Float? = null, strokeWidth: Float? = null, strokeColor: Int=Color.parseColor("#FFFFFF"), solidColor: Int= Color.parseColor("#FFFFFF"), strokeDashGap: Float? = null): GradientDrawable {
        val drawable = GradientDrawable()
        radius?.let {
            drawable.cornerRadius = it.dp2px()
        }
        strokeWidth?.let {
            // A dash gap draws the stroke dashed, with dashes as long as the gaps.
            val gap = strokeDashGap?.dp2px() ?: 0f
            // Widths are truncated by toInt: 1.5 dp at density 2 gives 3 px, but 1.3 dp gives 2
            // px. With no gap given, both values are 0 and the stroke is solid.
            drawable.setStroke(it.dp2px().toInt(), strokeColor, gap, gap)
        }
        drawable.setColor(solidColor)
        // A size is set only when both width and height are given; one alone is ignored.
        if (width != null && height != null) {
            drawable.setSize(width.dp2px().toInt(), height.dp2px().toInt())
        }
        return drawable
    }


    @JvmStatic
    fun createCornerDrawable(topLeftRadius: Float = 0f, topRightRadius: Float = 0f,
                             bottomRightRadius: Float = 0f, bottomLeftRadius: Float = 0f,
                             strokeWidth: Float? = null, strokeColor: Int=Color.parseColor("#FFFFFF"),
                             solidColor: Int=Color.parseColor("#FFFFFF")): GradientDrawable {
        val drawable = GradientDrawable()
        // cornerRadii expects 8 values, an x and a y radius per corner, clockwise from top-left.
        // Using the same value for both makes each corner circular.
        drawable.cornerRadii = floatArrayOf(
            topLeftRadius.dp2px(), topLeftRadius.dp2px(),
            topRightRadius.dp2px(), topRightRadius.dp2px(),
            bottomRightRadius.dp2px(), bottomRightRadius.dp2px(),
            bottomLeftRadius.dp2px(), bottomLeftRadius.dp2px()
        )
        strokeWidth?.let {
            drawable.setStroke(it.dp2px().toInt(), strokeColor)
        }
        drawable.setColor(solidColor)
        return drawable
    }


    @JvmStatic
    fun getSelectedDrawable(selectedDrawable: Drawable, normalDrawable: Drawable, attrId: Int = android.R.attr.state_checked): Drawable {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(attrId), selectedDrawable)
        // The empty state set matches any state, so it must come after the selected entry or it
        // would always win.
        drawable.addState(intArrayOf(), normalDrawable)
        return drawable
    }

    @JvmStatic
    fun getSelectedCheckColor(@ColorInt selectColor: Int, @ColorInt normalColor: Int): ColorStateList {
        return getSelectedColor(selectColor, normalColor, android.R.attr.state_checked)
    }

    @JvmStatic
    fun getSelectedEnabledColor(@ColorInt selectColor: Int, @ColorInt normalColor: Int): ColorStateList {
        return getSelectedColor(selectColor, normalColor, android.R.attr.state_enabled)
    }

    @JvmStatic
    private fun getSelectedColor(@ColorInt selectColor: Int, @ColorInt normalColor: Int, attrId: Int): ColorStateList {
        // states[0] = [attrId] pairs with selectColor and states[1] = [] pairs with normalColor,
        // matched by index with colors.
        val states = Array(2) { index ->
            if (index == 0) {
                intArrayOf(attrId)
            } else {
                intArrayOf()
            }
        }
        val colors = intArrayOf(selectColor, normalColor)
        return ColorStateList(states, colors)
    }

    @JvmStatic
    private fun Float.dp2px(): Float {
        // Uses the system display metrics: 8 dp at density 3.0 gives 24 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this,  Resources.getSystem().displayMetrics)
    }
}
