/*
 * A configurable list row whose init block reads XML attributes to set a left icon, four texts, an
 * optional message count, a right arrow and a bottom border line. Callers can edit the exposed
 * views further, toggle the border, and use the chainable withMargin and withRightArrow. The
 * companion builds a row from code, where no XML attributes exist, and supplies matching
 * LinearLayout params for parents of that type.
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
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setVisible
import org.jetbrains.anko.dip

class CustomListIconItem @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?
) : RelativeLayout(context, attributeSet) {

    lateinit var leftIcon: ImageView
        private set
    lateinit var txtTitle: TextView
        private set
    lateinit var txtSubTitle: TextView
        private set
    /**
     * Private, so the count can only be set from the XML attributes read in init.
     */
    private lateinit var txtMsgCount: TextView
    lateinit var rightArrow: ImageView
        private set
    lateinit var txtTitleRight: TextView
        private set
    lateinit var txtSubTitleRight: TextView
        private set
    private lateinit var vStrokeLine: View

    init {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.custom_list_icon_item, this, true)
        leftIcon = rootView.findViewById(R.id.img_left_icon)
        txtTitle = rootView.findViewById(com.brarato.jinxiu.R.id.txt_title)
        txtSubTitle = rootView.findViewById(R.id.txt_sub_title)
        txtMsgCount = rootView.findViewById(R.id.tx_msg_count)
        rightArrow = rootView.findViewById(R.id.img_right_icon)
        txtTitleRight = rootView.findViewById(R.id.txt_title_right)
        txtSubTitleRight = rootView.findViewById(R.id.txt_sub_title_right)
        vStrokeLine = rootView.findViewById(R.id.v_stroke_line)

        val customValues = context.obtainStyledAttributes(
            attributeSet, R.styleable.CustomListIconItem
        )

        setBackgroundResource(R.color.white)

        if (customValues != null) {
            // Falls back to ic_right when the attribute is missing. The image is applied only when
            // the icon is also shown; otherwise no drawable is loaded.
            val leftIconId =
                customValues.getResourceId(
                    0, R.drawable.ic_right
                )

            val isShowLeftIcon =
                customValues.getBoolean(1, false)

            leftIcon.setVisible(isShowLeftIcon)

            if (leftIconId != -1 && isShowLeftIcon) leftIcon.setImageDrawable(
                ContextCompat.getDrawable(context, leftIconId)
            )

            // Indices 9, 7, 10 and 8 map to title, subtitle, right title and right subtitle; an
            // absent attribute yields null text.
            txtTitle.text = customValues.getString(9)
            txtSubTitle.text = customValues.getString(7)
            txtTitleRight.text =
                customValues.getString(10)
            txtSubTitleRight.text =
                customValues.getString(8)

            val isShowMsgCount =
                customValues.getBoolean(3, false)

            // The count text is read only when the flag is on. The flag also sets the count
            // view's visibility.
            txtMsgCount.setVisible(isShowMsgCount)
            if (isShowMsgCount) {
                val count = customValues.getString(2)

                txtMsgCount.text = count

            }

            // The arrow drawable is fixed whatever the attributes say. Only its visibility (index
            // 4, hidden by default) is configurable.
            rightArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right))

            val isShowRight =
                customValues.getBoolean(4, false)

            rightArrow.setVisible(isShowRight)

            val isShowBottomStroke =
                customValues.getBoolean(6, false)

            isShowBottomBorder(isShowBottomStroke)

        }

        // 做完这些工作后一定要释放资源
        customValues.recycle()
    }

    fun isShowBottomBorder(isShowBottomBorder: Boolean) {
        vStrokeLine.setVisible(isShowBottomBorder)
    }

    /**
     * Uses RelativeLayout.LayoutParams, the nested type inherited here: full width, getDp(80)
     * tall, with 20 dip margins on the left and right. Returns this for chaining.
     */
    fun withMargin(): CustomListIconItem {
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, getDp(80)
        )
        layoutParams.setMargins(context.dip(20), 0, context.dip(20), 0)
        this.layoutParams = layoutParams
        return this
    }

    fun withRightArrow(): CustomListIconItem {
        rightArrow.setVisible(true)
        return this
    }

    companion object {
        /**
         * The row is built with a null AttributeSet, so the init flags take their defaults (left
         * icon, count and arrow hidden) unless the theme supplies them. Only the texts and the
         * border are set here.
         */
        fun createCustomIconListItem(
            context: Context,
            title: String,
            subTitle: String,
            titleRight: String,
            subTitleRight: String,
            isShowBottomBorder: Boolean,
        ): CustomListIconItem {
            val itemView = CustomListIconItem(context, null)
            itemView.txtTitle.text = title
            itemView.txtSubTitle.text = subTitle
            itemView.txtTitleRight.text = titleRight
            itemView.txtSubTitleRight.text = subTitleRight
            itemView.isShowBottomBorder(isShowBottomBorder)
            return itemView
        }

        /**
         * Same 80 height and 20 dip side margins as withMargin, but as LinearLayout params for
         * rows added to a LinearLayout.
         */
        fun withLinearMargin20(context: Context): LinearLayout.LayoutParams {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getDp(80)
            )
            layoutParams.setMargins(context.dip(20), 0, context.dip(20), 0)
            return layoutParams
        }
    }
}
