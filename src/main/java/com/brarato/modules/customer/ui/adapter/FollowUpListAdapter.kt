/*
 * Binds follow-up records as a vertical timeline, with each row showing its track time and action
 * text and connector lines above and below.
 */
package com.brarato.modules.customer.ui.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.modules.customer.service.bean.FollowUpInfoResponse

class FollowUpListAdapter : BaseQuickAdapter<FollowUpInfoResponse, BaseViewHolder> {
    constructor(data: List<FollowUpInfoResponse>) : super(R.layout.item_follow_up, data)

    override fun convert(helper: BaseViewHolder, item: FollowUpInfoResponse) {
        val lineTop = helper.getView<View>(R.id.line_top)
        val lineBottom = helper.getView<View>(R.id.line_bottom)
        // The index comes from data.indexOf(item), a linear equals-based scan on every bind. The
        // first row hides its top line, the last row hides its bottom line, and a single row hides
        // both.
        lineTop.visibility = if (data.size == 1 || data.indexOf(item) == 0) View.INVISIBLE else View.VISIBLE
        lineBottom.visibility = if (data.size == 1 || data.indexOf(item) == data.size - 1) View.INVISIBLE else View.VISIBLE
        helper.setText(R.id.trackTime, item.trackDateFormat)
        helper.setText(R.id.comment, item.actionFormat)
    }
}
