/*
 * Filter form row for a price range: a RangeSeekBar whose thumb values are rounded, multiplied by
 * 100, shown in a label and passed as a PriceRange to setValueWithOutValueChange. The seek bar's
 * top end means no upper limit and is published as 9999999. convert binds the views and sets the
 * default range through initData. It then attaches the listener. resetChoice and setChoice move
 * the thumbs back to a default or given range.
 */
package com.brarato.modules.filtermenu.ui.form.element.other

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.data.bean.PriceRange

class FilterMoneyRangeElement private constructor(tag: String) : Element<PriceRange>(tag, 1813712679) {
    companion object {
        fun createInstance(tag: String): FilterMoneyRangeElement =
                FilterMoneyRangeElement(tag)
    }

    private var tvRange: TextView? = null
    private var rangeSeekBar: RangeSeekBar? = null

    init {
        setLayoutId(R.layout.view_money_range)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val tvTitle = helper.getView<TextView>(com.brarato.jinxiu.R.id.tv_title)
        tvRange = helper.getView(R.id.tv_range)
        tvRange?.setTextColor(ThemeCache.primary)

        rangeSeekBar = helper.getView(R.id.rangeSeekBar)
        rangeSeekBar?.setProgressColor(ThemeCache.primary)

        tvTitle.text = "金额区间（元）"
        tvTitle.paint.isFakeBoldText = true

        // initData runs before the listener is attached, so it sets the default value itself.
        initData()

        rangeSeekBar?.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // Rounds to the nearest step before scaling: 37.6 becomes 38, giving 3800; 99.5
                // becomes 100, giving 10000, the no-limit case.
                val left = (leftValue + 0.5).toInt() * 100
                val right = (rightValue + 0.5).toInt() * 100

                tvRange?.text = "¥${left} - ${if (right == 10000) "不限" else "$right"}"
                setValueWithOutValueChange(PriceRange(left, if (right == 10000) 9999999 else right))

            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

        })
    }

    fun resetChoice() {
        initData()
    }

    private fun initData() {
        // 0 to 100 spans the full range, which the listener scales to 0 through 10000.
        rangeSeekBar?.setProgress(0F, 100F)
        tvRange?.text = "¥0 - 不限"
        setValueWithOutValueChange(PriceRange(0, 9999999))
    }

    /**
     * Maps prices back to thumb positions: a start of 2500 becomes 25, and an end of 9999999 or a
     * null end becomes 100.
     */
    fun setChoice(moneyRangValue: PriceRange?) {
        rangeSeekBar?.setProgress(((moneyRangValue?.priceStart
                ?: 0) / 100F), if (moneyRangValue?.priceEnd == 9999999) 100F else ((moneyRangValue?.priceEnd ?: 10000) / 100F))
    }

}
