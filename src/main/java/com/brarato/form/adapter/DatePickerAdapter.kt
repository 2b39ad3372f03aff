/*
 * Binds MonthItem entries to fixed-size labels whose text is the month's second component. A
 * selected item gets theme-colored text and a theme-colored outline, and any other item gets dark
 * text and a grey outline.
 */
package com.brarato.form.adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.createShapeDrawable
import com.brarato.base.utils.ext.screenWidth
import com.brarato.form.R
import com.brarato.form.model.helpers.MonthItem

class DatePickerAdapter(val context: Context, data: List<MonthItem>) : BaseQuickAdapter<MonthItem, BaseViewHolder>(R.layout.item_label_layout, data) {
    /**
     * Created once on first use and shared as the background of every selected label, so the theme
     * color is read only at that moment.
     */
    private val shapeThemeDrawable: GradientDrawable by lazy {
        createShapeDrawable(
            width = 1f,
            radius = 2f,
            strokeColor = ThemeCache.primary
        )
    }
    private val shapeGreyDrawable: GradientDrawable by lazy {
        createShapeDrawable(
            width = 1f,
            radius = 2f,
            strokeColor = ContextCompat.getColor(mContext, R.color.background)
        )
    }

    override fun convert(helper: BaseViewHolder, item: MonthItem) {
        val textView = helper.getView<TextView>(R.id.labelTxt)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Sizes come from the screen width less 16dp. With a 1080 width and 3x density, width is
        // 1032, so each label is 216 wide with a 30 right margin, and four labels plus their
        // margins take 96% of it.
        val width = screenWidth() - dp2px(16f)
        lp.width = (0.21 * width).toInt()
        lp.height = dp2px(34f).toInt()
        lp.setMargins(0, dp2px(10f).toInt(), (0.03 * width).toInt(), dp2px(10f).toInt())
        textView.layoutParams = lp
        textView.text = item.month.second
        textView.setTextColor(if(item.isSelected) ThemeCache.primary else ContextCompat.getColor(context, R.color.fontDark))
        textView.background = if (item.isSelected) shapeThemeDrawable else shapeGreyDrawable
    }

    /**
     * Uses the system display metrics rather than those of this adapter's context.
     */
    private fun dp2px(dp: Float): Float {
        val r: Resources = Resources.getSystem()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics)
    }
}
