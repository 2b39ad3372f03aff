package com.brarato.ui.adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R

/**
 * The kinds of search (合租, 整租, ...) of the search-type popup, one text row each.
 */
class SearchTypeAdapter(@LayoutRes layout: Int, data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.textView, item)
    }
}
