/*
 * Renders a two-option segmented switch: a title beside two radio buttons with theme-coloured
 * rounded backgrounds. It keeps the element's value in sync with the checked button. setOptions()
 * and setOptionToString() supply the two values and their labels, and onSwitch() can veto a
 * change. On each bind the checked-change listener is removed, the checks and enabled state are
 * restored from value and isDisabled, and only then is a new listener attached. That listener
 * writes the chosen option to value, or flips the buttons back when onSwitch returns false.
 */
package com.brarato.ui.form

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.form.model.Element

class SwitcherElement<T>(tag: String) : Element<T>(tag) {
    init {
        layoutId = R.layout.element_swither
        decoration = false
    }

    private var option1: T? = null
    private var option2: T? = null
    /**
     * Without a converter the buttons get null as their text.
     */
    private var converter: ((T) -> String)? = null
    private var onSwitch: ((T) -> Boolean)? = null

    fun setOptions(option1: T, option2: T): SwitcherElement<T> {
        this.option1 = option1
        this.option2 = option2
        return this
    }

    fun setOptionToString(converter: (T) -> String): SwitcherElement<T> {
        this.converter = converter
        return this
    }

    fun onSwitch(onSwitch: (T) -> Boolean): SwitcherElement<T> {
        this.onSwitch = onSwitch
        return this
    }

    // Checked background of the left button: theme colour, rounded on the left side
    private val leftCornerThemeDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            val radius = 4.getDp().toFloat()
            setColor(ThemeCache.primary)
            cornerRadii = floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
        }
    }

    /**
     * Unchecked left background: a white fill with a 1dp theme-coloured stroke and 4dp corners on
     * the top-left and bottom-left only. The radii array lists x/y pairs for top-left, top-right,
     * bottom-right and bottom-left.
     */
    private val leftCornerNormalDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            val radius = 4.getDp().toFloat()
            setColor(Color.WHITE)
            setStroke(1.getDp(), ThemeCache.primary)
            cornerRadii = floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
        }
    }

    // Checked background of the right button: theme colour, rounded on the right side
    private val rightCornerThemeDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            val radius = 4.getDp().toFloat()
            setColor(ThemeCache.primary)
            cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
        }
    }

    /**
     * Unchecked right background, mirroring the left one, with radii only on the top-right and
     * bottom-right corners.
     */
    private val rightCornerNormalDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            val radius = 4.getDp().toFloat()
            setColor(Color.WHITE)
            setStroke(1.getDp(), ThemeCache.primary)
            cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.nameTxt).text = title
        val rb1 = helper.itemView.findViewById<RadioButton>(R.id.rb1)
        val rb2 = helper.itemView.findViewById<RadioButton>(R.id.rb2)
        option1?.let {
            rb1.text = converter?.invoke(it)
        }
        option2?.let {
            rb2.text = converter?.invoke(it)
        }
        rb1.setTextColor(ResourceUtil.getSelectedCheckColor(Color.WHITE, ThemeCache.primary))
        rb2.setTextColor(ResourceUtil.getSelectedCheckColor(Color.WHITE, ThemeCache.primary))
        rb1.background = ResourceUtil.getSelectedDrawable(
            leftCornerThemeDrawable,
            leftCornerNormalDrawable
        )
        rb2.background = ResourceUtil.getSelectedDrawable(
            rightCornerThemeDrawable,
            rightCornerNormalDrawable
        )
        // Detaching first keeps the isChecked writes below from reaching onSwitch or overwriting
        // value.
        helper.itemView.findViewById<RadioGroup>(R.id.group).setOnCheckedChangeListener(null)
        // If value equals neither option, neither button is checked here.
        if (value != null && value == option1) {
            rb1.isChecked = true
        }
        if (value != null && value == option2) {
            rb2.isChecked = true
        }
        if (isDisabled) {
            rb1.isEnabled = false
            rb2.isEnabled = false
        } else {
            rb1.isEnabled = true
            rb2.isEnabled = true
        }
        helper.itemView.findViewById<RadioGroup>(R.id.group)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb1 -> {
                        // If onSwitch returns false, the change is rejected and the other button
                        // is checked again. When onSwitch is set, option1 must have been given
                        // through setOptions(), or the !! throws.
                        if (onSwitch == null || onSwitch!!.invoke(option1!!)) {
                            value = option1
                        } else {
                            rb1.isChecked = false
                            rb2.isChecked = true
                        }
                    }

                    R.id.rb2 -> {
                        // The same veto rule applies to the right button, and option2 must be
                        // non-null when onSwitch is set.
                        if (onSwitch == null || onSwitch!!.invoke(option2!!)) {
                            value = option2
                        } else {
                            rb1.isChecked = true
                            rb2.isChecked = false
                        }
                    }

                    else -> {}
                }
            }
    }
}
