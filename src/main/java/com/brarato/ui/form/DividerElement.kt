/*
 * A form row used purely as spacing, whose height, margins and background are chosen by one of
 * four fixed kinds. Only the companion factories can create it, and each picks a kind. On bind,
 * convert replaces the item view's layout params and colour for that kind before delegating to the
 * base class. Only space reads the height and colour fields. The other kinds use fixed sizes and
 * theme colours.
 */
package com.brarato.ui.form

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.matchParent
import com.brarato.ext.findColor
import com.brarato.form.model.Element

class DividerElement private constructor(val type: Int,
                                         val height: Float,
                                         val color: Int)
    : Element<Any>("", -1637322301) {

    /**
     * The private constructor limits type to the four constants, so exactly one branch runs.
     */
    override fun convert(helper: BaseViewHolder) {
        when (type) {
            LINE -> setLine(helper.itemView)
            GAP -> setGap(helper.itemView)
            SPACE -> setSpace(helper.itemView)
            BOTTOM -> setBottom(helper.itemView)
        }
        super.convert(helper)
    }

    private fun setLine(itemView: View) {
        // A half-dp hairline inset 16dp on each side. toInt truncates the converted pixel height.
        itemView.layoutParams = LinearLayout.LayoutParams(matchParent(), 0.5f.getDp().toInt()).apply {
            setMargins(16.getDp(), 0, 16.getDp(), 0)
        }
        itemView.setBackgroundColor(findColor(R.color.strokeLine))
    }

    private fun setGap(itemView: View) {
        itemView.layoutParams = LinearLayout.LayoutParams(matchParent(), 10.getDp())
        itemView.setBackgroundColor(findColor(R.color.background))
    }

    private fun setSpace(itemView: View) {
        // The height is given in dp and converted here. For example, space(12f) gives a 12dp-tall
        // strip in the given colour resource.
        itemView.layoutParams = LinearLayout.LayoutParams(matchParent(), height.getDp().toInt())
        itemView.setBackgroundColor(findColor(color))
    }

    private fun setBottom(itemView: View) {
        itemView.layoutParams = LinearLayout.LayoutParams(matchParent(), 80.getDp())
        itemView.setBackgroundColor(findColor(R.color.background))
    }

    init {
        setLayoutId(R.layout.element_divider)
        setDecoration(false)
    }

    companion object {
        private const val LINE = 0
        private const val GAP = 1
        private const val SPACE = 2
        private const val BOTTOM = 3

        fun line(): DividerElement {
            return DividerElement(LINE, 0f, R.color.white)
        }

        fun gap(): DividerElement {
            return DividerElement(GAP, 0f, R.color.white)
        }

        fun bottom(): DividerElement {
            return DividerElement(BOTTOM, 0f, R.color.white)
        }

        /**
         * The colour is a resource id, resolved with findColor at bind time.
         */
        fun space(height: Float, color: Int = R.color.white): DividerElement {
            return DividerElement(SPACE, height, color)
        }
    }

}
