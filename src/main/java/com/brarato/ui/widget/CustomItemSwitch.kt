/*
 * A titled row with a toggle button whose title, initial checked state and divider visibility come
 * from XML attributes. The toggle's right compound drawable is built from a SwitchThemeDrawable
 * and an off-state icon. After setup, the setters change only the title text and the checked
 * state.
 */
package com.brarato.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.brarato.R
import com.brarato.base.utils.getSelectedDrawable
import com.brarato.form.drawable.SwitchThemeDrawable

class CustomItemSwitch @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?
) : RelativeLayout(context, attributeSet) {

    lateinit var title: TextView
        private set
    lateinit var toggleBtn: ToggleButton
        private set
    private lateinit var dividerView: View

    init {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.custom_item_switch, this, true)
        title = rootView.findViewById(com.brarato.jinxiu.R.id.tv_title)
        toggleBtn = rootView.findViewById(R.id.toggleBtn)
        dividerView = rootView.findViewById(R.id.divider)

        val customValues: TypedArray = context.obtainStyledAttributes(
            attributeSet, R.styleable.CustomItemSwitch
        )

        setBackgroundResource(R.color.white)

        val titleName = customValues.getString(1)
        // Index 2 is the initial checked state and index 0 is the divider flag; both are false
        // when the attribute is absent.
        val isToggleBtnOn = customValues.getBoolean(2, false)
        val isShowDivider = customValues.getBoolean(0, false)

        title.text = titleName
        toggleBtn.isChecked = isToggleBtnOn
        dividerView.visibility = if (isShowDivider) VISIBLE else GONE

        val switchOn = SwitchThemeDrawable()
        // Throws NullPointerException if ic_switch_off cannot be loaded.
        val switchOff = getSelectedDrawable(switchOn, context.getDrawable(R.drawable.ic_switch_off)!!)

        // setCompoundDrawables draws with the drawable's existing bounds, so without this call it
        // would have zero size and not appear.
        switchOff.setBounds(0, 0, switchOff.minimumWidth, switchOff.minimumHeight)
        toggleBtn.setCompoundDrawables(null, null, switchOff, null)

        // 做完这些工作后一定要释放资源
        customValues.recycle()
    }

    fun setTitleName(titleName: String) {
        title.text = titleName
    }

    fun setToggleOn(isChecked: Boolean) {
        toggleBtn.isChecked = isChecked
    }

}
