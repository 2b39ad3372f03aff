/*
 * Binds each past lease of a house to one list row, showing the tenant's name and phone, the rent
 * period and the status text.
 */
package com.brarato.modules.contract.ui.adapter

import com.brarato.R
import com.brarato.modules.contract.service.entity.response.HouseContractResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 历史租约一行：租客、电话、租期与状态
 */
class HistoryContractAdapter : BaseQuickAdapter<HouseContractResponse, BaseViewHolder>(R.layout.item_history_contract) {
    override fun convert(helper: BaseViewHolder, item: HouseContractResponse) {
        // Null fields become empty strings, so a row with no name still shows the phone after a
        // leading space.
        helper.setText(R.id.nameTxt, "${item.firstName ?: ""} ${item.mobilePhone ?: ""}")
            .setText(R.id.dateTxt, "${item.rentStart ?: ""} 至 ${item.rentEnd ?: ""}")
            .setText(R.id.statusTxt, item.statusStr ?: "")
    }
}
