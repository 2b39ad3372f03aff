/*
 * Shows a sectioned bill preview: header rows carry a group title, and item rows carry one bill
 * each with its period, deadline and formatted amount. Only a checkable adapter listens for taps
 * and shows the check image, whose drawable follows each bill's isSelected flag.
 */
package com.brarato.modules.contract.ui.adapter

import android.content.Context
import com.brarato.R
import com.brarato.ext.formatNum
import com.brarato.service.entity.bean.PreviewBillSection
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 账单预览：分组标题与每期账单；checkable 时点一期账单即勾选到它为止（已付账单）
 */
class PreviewBillAdapter(
    val context: Context,
    layoutResId: Int,
    sectionHeadResId: Int,
    data: List<PreviewBillSection>,
    private val checkable: Boolean
) : BaseSectionQuickAdapter<PreviewBillSection, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    init {
        // A read-only preview registers no click listener, so taps there change nothing.
        if (checkable) {
            setOnItemClickListener { _, _, position ->
                val item = this.data[position]
                // Header rows have no bill to toggle.
                if (item.isHeader) return@setOnItemClickListener
                // The tapped bill's current flag sets the direction. For example, with a header at
                // 0 and bills at 1, 2 and 3, where only 1 is selected, tapping 3 selects 1 through
                // 3, and then tapping 2 clears 2 and 3.
                val select = !item.t.isSelected
                // Bills are paid in order: selecting one selects those before it, clearing one
                // clears those after it.
                this.data.forEachIndexed { index, section ->
                    if (!section.isHeader) {
                        if (select && index <= position) section.t.isSelected = true
                        if (!select && index >= position) section.t.isSelected = false
                    }
                }
                // Several rows can change in one tap, so the whole list is redrawn rather than a
                // single item.
                notifyDataSetChanged()
            }
        }
    }

    override fun convertHead(helper: BaseViewHolder, item: PreviewBillSection) {
        helper.setText(R.id.headerTxt, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: PreviewBillSection) {
        val bill = item.t.bean
        helper.setText(R.id.titleTxt, bill.title ?: "")
            .setText(R.id.dateTxt, "${bill.rentStart ?: ""} 至 ${bill.rentEnd ?: ""}  最后付款日 ${bill.deadline ?: ""}")
            .setText(R.id.amountTxt, bill.amount.formatNum())
            .setVisible(R.id.checkImg, checkable)
            .setImageResource(R.id.checkImg, if (item.t.isSelected) R.drawable.h11_checked else R.drawable.h11_unchecked)
    }
}
