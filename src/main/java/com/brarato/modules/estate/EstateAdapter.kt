/*
 * Binds a sectioned list in which header rows show an index label and item rows show an estate
 * name followed by a count suffix. Tapping an item row hands its Estate to the callback set
 * through setOnItemClick. Each item row's background depends on the row after it in data.
 */
package com.brarato.modules.estate

import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.RichText
import com.brarato.ext.light

class EstateAdapter : BaseSectionQuickAdapter<IndexSection, BaseViewHolder>(
        R.layout.item_estate_text, R.layout.item_index_head, emptyList()) {
    /**
     * Stays null until setOnItemClick is called, so taps before then do nothing.
     */
    private var onItemClick:((Estate)->Unit)? = null

    fun setOnItemClick(onItemClick: (Estate) -> Unit) {
        this.onItemClick = onItemClick
    }

    override fun convertHead(helper: BaseViewHolder, item: IndexSection?) {
        helper.setText(com.brarato.jinxiu.R.id.indexTxt, item?.header)
    }

    override fun convert(helper: BaseViewHolder, item: IndexSection?) {
        val estateTxt = helper.getView<TextView>(com.brarato.jinxiu.R.id.estateTxt)
        val estate = item?.t
        if(estateTxt != null && estate != null){
            val estateName = estate.name
            // billNum wins when present, e.g. 5 gives " (5)". Otherwise noRecordSum 3 with
            // totalSum 10 gives " (3/10)". If neither case applies, the suffix is empty.
            val units =
                when{
                    estate.billNum != null -> {
                        " (${estate.billNum})"
                    }
                    estate.totalSum != null && estate.noRecordSum != null -> {
                        " (${estate.noRecordSum}/${estate.totalSum})"
                    }
                    else -> ""
                }
            estateTxt.text = RichText(estateName, units.light)
            estateTxt.setOnClickListener {
                onItemClick?.invoke(estate)
            }
            val index = helper.adapterPosition
            // getOrNull yields null past the end, so the last row falls to the white branch, as
            // does a row followed by a header.
            val nextItem = data.getOrNull(index + 1)
            if(nextItem != null && !nextItem.isHeader){
                estateTxt.setBackgroundResource(R.drawable.line_bottom_solid_white_margin)
            } else {
                estateTxt.setBackgroundResource(R.color.white)
            }
        }
    }

}
