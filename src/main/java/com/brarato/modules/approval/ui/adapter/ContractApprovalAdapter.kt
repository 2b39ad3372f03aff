/*
 * Binds contract approval rows: it loads the tenant photo as a rounded image and fills in the
 * name, the rent period and the full address.
 */
package com.brarato.modules.approval.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.loadRoundImage
import com.brarato.modules.approval.service.entity.response.ContractApprovalResponse

class ContractApprovalAdapter : BaseQuickAdapter<ContractApprovalResponse, BaseViewHolder>(R.layout.item_contact_approval) {

    override fun convert(helper: BaseViewHolder, item: ContractApprovalResponse) {
        val imgItemAvatar = helper.getView<ImageView>(R.id.img_item_avatar)
        imgItemAvatar.loadRoundImage(item.photoUrlFull)
        // An empty firstName shows placeholder text instead of a blank name. The period is
        // rentStart and rentEnd joined by " - ".
        helper.setText(R.id.tv_item_name, if (item.firstName.isEmpty()) "姓名未填" else item.firstName)
                .setText(R.id.tv_item_time, "${item.rentStart} - ${item.rentEnd}")
                .setText(R.id.tv_item_address, item.addressFull)
    }
}
