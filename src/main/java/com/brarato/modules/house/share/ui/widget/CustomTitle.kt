/*
 * Builds a horizontal radio-button tab strip for use as a centered title: each name in titleNames
 * becomes a transparent, text-only RadioButton inside one RadioGroup, and tapping a button checks
 * it and passes its index to onChangeTab.
 */
package com.brarato.modules.house.share.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.ext.onClick

fun setCustomCenterTitle(
    context: Context,
    titleNames: List<String>,
    onChangeTab: (Int) -> Unit,
    size: Float = 18f
): View {

    return RadioGroup(context).apply {
        orientation = LinearLayout.HORIZONTAL
        titleNames.forEachIndexed { index, titleName ->
            getRadioButton(context, titleName, size).apply {
                // Ids follow list positions, so for titles ["A", "B"] the buttons get ids 0 and 1,
                // and the index sent to onChangeTab matches the list.
                id = index
                // Only the first button starts checked; an empty titleNames yields an empty group.
                isChecked = index == 0
                onClick {
                    isChecked = true
                    onChangeTab(index)
                }
                addView(this)
            }
        }
    }

}

private fun getRadioButton(context: Context, titleName: String, size: Float = 18f): RadioButton {
    return RadioButton(context).apply {
        val params = RadioGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            (44.dp))
        params.setMargins(6.dp, 0, 6.dp, 0)
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = params
        this.text = titleName
        textSize = size
        gravity = Gravity.CENTER
        setButtonDrawable(android.R.color.transparent)
        setTextColor(ContextCompat.getColorStateList(context, R.color.radio_button_title_color))
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    }
}
