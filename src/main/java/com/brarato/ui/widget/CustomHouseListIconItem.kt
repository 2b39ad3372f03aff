/*
 * Inflates a list row with a left icon, title, subtitle and bottom border, and exposes them as
 * read-only properties so callers fill and style the row directly. The only setup done here is a
 * white background.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R

class CustomHouseListIconItem @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?
) : RelativeLayout(context, attributeSet) {

    /**
     * Assigned once in init. The setter is private, but callers can still change the views
     * themselves.
     */
    lateinit var leftIcon: ImageView
        private set
    lateinit var txtTitle: TextView
        private set
    lateinit var txtSubTitle: TextView
        private set
    lateinit var bottomBorder: View
        private set

    init {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.custom_list_house_icon_item, this, true)
        leftIcon = rootView.findViewById(R.id.img_left_icon)
        // The title id is taken from com.brarato.jinxiu.R, while the layout comes from
        // com.brarato.R.
        txtTitle = rootView.findViewById(com.brarato.jinxiu.R.id.txt_title)
        txtSubTitle = rootView.findViewById(R.id.txt_sub_title)
        bottomBorder = rootView.findViewById(R.id.v_stroke_line)

        setBackgroundResource(R.color.white)
    }

}
