/*
 * Builds a table-cell row from the custom_list_item layout: left icon, title, tip text, right icon
 * and separator line. The constructor inflates that layout into this RelativeLayout and reads the
 * CustomListItem attributes once to choose which parts show. Later changes go through titleTxt,
 * tipTxt and the chainable with* methods, each of which returns the same instance. The companion
 * factory passes null attributes, so its rows start from the constructor's defaults.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.ext.setVisible
import org.jetbrains.anko.dip

/**
 * 类似iOS的tableView的单元格布局
 * 通过设置各种属性就可以定制出想要的样式
 */
class CustomListItem(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private val imgLeftIcon: ImageView        //左侧图片
    private val txtTitle: TextView            //标题label
    private val txtTip: TextView              //文本
    private val imgRightIcon: ImageView       //右侧图片
    private val strokeLine: View              //分隔线

    /**
     * Read-only handles on the inner TextViews, which the companion factory and callers use to set
     * text after construction.
     */
    val titleTxt: TextView get() = txtTitle
    val tipTxt: TextView get() = txtTip

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_list_item, this, true)

        imgLeftIcon = view.findViewById(R.id.img_left_icon)
        txtTitle = view.findViewById(R.id.tx_title)
        // The tip and border ids come from the com.brarato.jinxiu R class, while the other ids
        // come from com.brarato.R.
        txtTip = view.findViewById(com.brarato.jinxiu.R.id.tx_tip)
        imgRightIcon = view.findViewById(R.id.img_right_icon)
        strokeLine = view.findViewById(com.brarato.jinxiu.R.id.v_border)

        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomListItem)

        // This runs after the superclass constructor, so it replaces any background given in XML.
        this.setBackgroundResource(R.color.white)

        if (array != null) {
            val showLeftIcon = array.getBoolean(R.styleable.CustomListItem_customListItem_show_left_icon, false)
            imgLeftIcon.setVisible(showLeftIcon)
            if (showLeftIcon) {
                // The icon is resolved only when the left icon is shown, and a missing attribute
                // falls back to ic_right.
                val id = array.getResourceId(R.styleable.CustomListItem_customListItem_left_icon,
                        R.drawable.ic_right)
                if (id != -1) {
                    imgLeftIcon.setImageDrawable(ContextCompat.getDrawable(context, id))
                }
            }

            txtTitle.text = array.getString(R.styleable.CustomListItem_customListItem_title)

            // Unlike the other switches, the tip defaults to visible, so rows from the factory
            // show their subtitle.
            val showTip = array.getBoolean(R.styleable.CustomListItem_customListItem_show_tip, true)
            txtTip.setVisible(showTip)
            if (showTip) {
                txtTip.text = array.getString(R.styleable.CustomListItem_customListItem_tip)
            }

            val showRightIcon = array.getBoolean(R.styleable.CustomListItem_customListItem_show_right_icon, false)
            imgRightIcon.setVisible(showRightIcon)
            // The drawable is always ic_right; the attribute only decides whether it is visible.
            imgRightIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right))

            strokeLine.setVisible(array.getBoolean(R.styleable.CustomListItem_customListItem_show_stroke_line, false))

            // Recycling must come after the last read from the array.
            array.recycle()
        }

    }

    fun setRightIconVisible(rightIconVisible: Boolean): CustomListItem {
        imgRightIcon.setVisible(rightIconVisible)
        return this
    }

    /**
     * Replaces any existing layout params with RelativeLayout ones: full width, 60.dp tall, with
     * 20dp side margins converted by dip.
     */
    fun withMargin(): CustomListItem {
        //使用布局来设置margin
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60.dp)
        layoutParams.setMargins(context.dip(20), 0, context.dip(20), 0)
        this.layoutParams = layoutParams

        return this
    }

    fun withLine(): CustomListItem {
        strokeLine.visibility = View.VISIBLE
        return this
    }

    fun withRightArrow(): CustomListItem {
        imgRightIcon.visibility = View.VISIBLE
        return this
    }

    companion object {
        /**
         * With null attrs the tip is visible and the icons and line are hidden, so only the title
         * and subTitle need setting here.
         */
        fun createCustomListItem(context: Context, title: String, subTitle: String): CustomListItem {
            val item: CustomListItem = CustomListItem(context, null)
            item.run {
                titleTxt.text = title
                tipTxt.text = subTitle
            }
            return item
        }

        /**
         * LinearLayout variant of the margins in withMargin, but 50dp tall; the caller applies the
         * returned params when adding the row.
         */
        fun withLinearMargin20(context: Context): LinearLayout.LayoutParams {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    context.dip(50))
            layoutParams.setMargins(context.dip(20), 0, context.dip(20), 0)

            return layoutParams
        }
    }

}
