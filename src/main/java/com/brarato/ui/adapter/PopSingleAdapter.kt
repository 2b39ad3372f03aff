package com.brarato.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R

/**
 * One text row per option of a single-choice popup.
 */
class PopSingleAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pop_single, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.textView, item)
    }
}
