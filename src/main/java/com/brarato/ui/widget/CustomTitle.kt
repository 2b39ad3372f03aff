/*
 * Builds a section title row from the custom_title_layout layout: an optional left vertical line,
 * a title, a tip text, an optional right arrow and an optional bottom border. The constructor
 * reads the CustomTitle attributes once. It sets the texts, shows or removes the three optional
 * views, and applies one of three numbered text styles. Afterwards the chainable with* methods
 * adjust the same instance. The companion builds titles in code or supplies LinearLayout params
 * sized for them.
 */
package com.brarato.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.ext.findColor
import org.jetbrains.anko.dip
import android.view.View

/**
 * 表格风格的标题
 */
class CustomTitle(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private val vLeftLine: View                 //左侧竖线
    val txtTitle: TextView                      //标题label
    private val txtTip: TextView              //文本
    private val imgRightArrow: ImageView            //右侧箭头
    private val vBorderBottom: View             //分隔线

    val tipTxt: TextView get() = txtTip

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_title_layout, this, true)

        vLeftLine = view.findViewById(R.id.v_left_line)
        // The title and tip ids come from the com.brarato.jinxiu R class, while the other ids come
        // from com.brarato.R.
        txtTitle = view.findViewById(com.brarato.jinxiu.R.id.txt_title)
        txtTip = view.findViewById(com.brarato.jinxiu.R.id.txt_tip)
        imgRightArrow = view.findViewById(R.id.img_right_icon)
        vBorderBottom = view.findViewById(R.id.v_border_bottom)

        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomTitle)
        //设置背景
        this.setBackgroundResource(R.color.white)

        val title = array.getString(R.styleable.CustomTitle_customTitle_Title)
        val styleType = array.getInteger(R.styleable.CustomTitle_customTitle_styleType, 0)
        val tip = array.getString(R.styleable.CustomTitle_customTitle_Tip)
        val showLeftLine = array.getBoolean(R.styleable.CustomTitle_customTitle_showleftLine, false)
        val showRightArrow = array.getBoolean(R.styleable.CustomTitle_customTitle_showRightArrow, false)

        val showBottomLine = array.getBoolean(R.styleable.CustomTitle_customTitle_showBottomLine, false)

        // Both strings are null when their attributes are missing, which leaves the TextViews
        // empty.
        txtTitle.text = title
        txtTip.text = tip

        //设置是否显示下面3个控件

        //左侧竖线，显示与否
        vLeftLine.visibility = if (showLeftLine) View.VISIBLE else View.GONE
        //右侧箭头,显示与否
        imgRightArrow.visibility = if (showRightArrow) View.VISIBLE else View.GONE
        //底部粗边
        vBorderBottom.visibility = if (showBottomLine) View.VISIBLE else View.GONE

        // textSize here is in sp. Style 2 also replaces the white background set above with
        // R.color.background and gives only the title the fontLight color and a normal typeface.
        // Any value other than 0, 1 or 2 keeps the sizes from the layout.
        when (styleType) {
            0 -> {
                txtTitle.textSize = 14f
                txtTip.textSize = 14f
            }

            1 -> {
                txtTitle.textSize = 18f
                txtTip.textSize = 18f
            }

            2 -> {
                this.setBackgroundResource(R.color.background)
                txtTitle.textSize = 12f
                txtTip.textSize = 12f
                txtTitle.setTextColor(findColor(R.color.fontLight))
                txtTitle.setTypeface(null, Typeface.NORMAL)
            }
        }

        array.recycle()
    }

    /**
     * Shows the left vertical line, not the bottom border.
     */
    fun withLine(): CustomTitle {
        vLeftLine.visibility = View.VISIBLE
        return this
    }

    /**
     * Replaces any existing layout params with RelativeLayout ones: full width, 50dp tall, with
     * 20dp side margins.
     */
    fun withMargin(): CustomTitle {

        val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, context.dip(50))
        layoutParams.setMargins(context.dip(20), 0, context.dip(20), 0)
        this.layoutParams = layoutParams

        return this
    }

    /**
     * Code counterpart of style 2, but with a 14sp title and 20dp horizontal padding on the title;
     * the tip keeps its size and color.
     */
    fun withTipType(): CustomTitle {
        this.setBackgroundResource(R.color.background)
        txtTitle.textSize = 14f
        txtTitle.setTypeface(null, Typeface.NORMAL)
        txtTitle.setTextColor(findColor(R.color.fontLight))
        txtTitle.setPadding(context.dip(20), 0, context.dip(20), 0)

        return this
    }

    companion object {
        /**
         * A null subTitle leaves the tip as the constructor set it, which is empty when attrs is
         * null.
         */
        fun createCustomTitle(context: Context, title: String, subTitle: String?): CustomTitle {
            val item = CustomTitle(context, null)

            item.run {
                txtTitle.text = title
                subTitle?.let {
                    tipTxt.text = it
                }
            }

            return item
        }

        fun withLinearMargin20(context: Context): LinearLayout.LayoutParams {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.dip(50))
            layoutParams.setMargins(context.dip(20), 0, context.dip(20), 0)

            return layoutParams
        }

        /**
         * Full width and 40dp tall; unlike withLinearMargin20, it sets no margins.
         */
        fun withTipLinearMargin20(context: Context): LinearLayout.LayoutParams {
            return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    context.dip(40))
        }
    }
}
