/*
 * Binds each fee item to a row showing its type, the amount formatted with 元, its paid state, and
 * an optional rent-date range. Click listeners are set again on every bind. They read the holder's
 * current position or item, so they act on the right row after others are removed.
 */
package com.brarato.ui.adapter

import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.utils.NumberUtils
import com.brarato.ext.format
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.fragment.account.EditAccountItemFragment
import com.brarato.ui.fragment.account.bean.AccountItem

/**
 * The fee items of a bookkeeping entry. Tapping a row opens it for editing in the same stack; the
 * delete button drops it from the list.
 */
class AccountsAdapter(
    private val fragment: BaseMyFragment<*, *>,
    @LayoutRes layout: Int,
    data: List<AccountItem>
) : BaseQuickAdapter<AccountItem, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder, item: AccountItem) {
        helper.setText(R.id.typeTxt, item.type?.description ?: "")
            .setText(R.id.amountTxt, "${NumberUtils.formatNum(item.amount)} 元")
            .setText(R.id.payTxt, if (item.hasPay == 1) "已付" else "未付")
        val start = item.rentDate?.startDate?.format()
        val end = item.rentDate?.endDate?.format()
        // The date line shows when either end exists, and a missing end is left blank. For
        // example, a start of 2024-01-01 with no end reads "2024-01-01 至 ".
        helper.setGone(R.id.dateTxt, start != null || end != null)
            .setText(R.id.dateTxt, "${start ?: ""} 至 ${end ?: ""}")
        helper.itemView.setOnClickListener {
            // The item itself goes into the bundle under accountItem and opens on the fragment's
            // own stack.
            fragment.start(EditAccountItemFragment.newInstance(bundleOf("accountItem" to item)))
        }
        helper.setOnClickListener(R.id.deleteBtn) {
            // The position is read at tap time and checked against data, because a row being
            // removed can report NO_POSITION (-1) or a stale index.
            val position = helper.adapterPosition
            if (position in data.indices) remove(position)
        }
    }
}
