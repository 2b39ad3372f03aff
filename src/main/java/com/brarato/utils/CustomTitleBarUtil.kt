/*
 * Builds the centre title of a TitleBar. A single name becomes a plain TextView, and several names
 * become a row of radio buttons. A title name maps to a HouseBizTypeEnum, and that value is
 * reported through the stored listener. The listener must be stored before any views are built,
 * because construction itself reports the initial type.
 */
package com.brarato.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.widget.TitleBar
import com.brarato.ext.onClick
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum

class CustomTitleBarUtil {

    /**
     * This is set by setTitles on each call and replaces any earlier listener.
     */
    private var listener: ((bizType: HouseBizTypeEnum) -> Unit)? = null

    fun setTitles(context: Context, titleBar: TitleBar, titleNames: ArrayList<String>, listener: ((bizType: HouseBizTypeEnum) -> Unit)? = null) {
        this.listener = listener
        val companyTv = if (titleNames.size == 1) {
            getTitleTextView(context, titleNames[0])
        } else {
            getCustomCenterTitle(context, titleNames)
        }
        // The built view replaces the bar's centre title.
        titleBar.setCustomCenterTitle(companyTv)
    }

    private fun getTitleTextView(context: Context, titleName: String, space: Int = 0, size: Float = 16f): TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginStart = space.getDp().toInt() }
            setTextColor(ContextCompat.getColor(context, R.color.fontDark))
            textSize = size
            text = titleName
            // A single title reports its biz type to the listener right away, while the view is
            // being built.
            refreshByCheckChangeTitleName(0, titleName)
        }
    }

    private fun getCustomCenterTitle(context: Context, titleNames: ArrayList<String>): View {
        return RadioGroup(context).apply {
            orientation = RadioGroup.HORIZONTAL
            titleNames.forEachIndexed { index, value ->
                addView(getRadioButton(context, value, if (index == 0) 0 else 20).apply {
                    // A tap checks the button and reports the type that belongs to that button's
                    // name.
                    onClick {
                        isChecked = true
                        refreshByCheckChangeTitleName(index, value)
                    }
                })
            }
        }
    }

    private fun getRadioButton(context: Context, titleName: String, space: Int = 0, size: Float = 18f): RadioButton {
        return RadioButton(context).apply {
            layoutParams = RadioGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { setMargins(space.getDp().toInt(), 0, 0, 0) }
            text = titleName
            textSize = size
            setButtonDrawable(android.R.color.transparent)
            setTextColor(ContextCompat.getColorStateList(context, R.color.radio_button_title_color))
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            // Only the button with no margin, the first one, starts checked. It also reports its
            // type at once, so the listener gets the first title's type when the bar is built.
            isChecked = space == 0
            if (isChecked) {
                refreshByCheckChangeTitleName(0, titleName)
            }
            id = setRadioButtonId(titleName)
        }
    }

    /**
     * The two literal names get their own ids, and every other name gets rb_building.
     */
    private fun setRadioButtonId(titleName: String): Int {
        return when (titleName) {
            "合租" -> R.id.rb_room
            "整租" -> R.id.rb_apt
            else -> R.id.rb_building
        }
    }

    private fun refreshByCheckChangeTitleName(position: Int, titleName: String) {
        // The name picks the biz type in the same way ids are picked: the two literal names give
        // ROOM and HOUSE, and any other name gives BUILDING.
        listener?.invoke(when (titleName) {
            "合租" -> HouseBizTypeEnum.ROOM
            "整租" -> HouseBizTypeEnum.HOUSE
            else -> HouseBizTypeEnum.BUILDING
        })
    }

}
