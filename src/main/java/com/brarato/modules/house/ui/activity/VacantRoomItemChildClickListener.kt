/*
 * Handles taps on child views inside rows of the vacant room list. Tapping the image asks the host
 * activity to load the large picture. Tapping "more" builds a bottom sheet with a contact entry,
 * an optional add-contract entry and an optional share entry. The chosen entry then goes back to
 * the activity or to ContractAction.
 */
package com.brarato.modules.house.ui.activity

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.jinxiu.R
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.modules.house.ui.adapter.VacantRoomAdapter
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.ui.widget.BottomSheetDialog
import com.brarato.utils.WXShareUtils

/**
 * description ：空闲房钥列表item点击监听器
 */
class VacantRoomItemChildClickListener(private val roomAdapter: VacantRoomAdapter, private val activity: VacantRoomActivity) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
        // Ignores positions beyond the adapter's current data, which can happen if the list
        // changed before the click was handled.
        if (i >= roomAdapter.data.size) {
            return
        }
        val bean = roomAdapter.data[i] as HouseItemRep
        when (view.id) {
            R.id.img -> activity.getAndShowBigImage(bean.bizType, bean.houseId, bean.roomId)
            com.brarato.R.id.ll_more -> {
                val list = ArrayList<BottomSheetBean>()
                // Fixed ids let the callback match entries by id rather than by position, so when
                // add-contract is hidden, share still resolves to 2.
                val contactIndex = 0
                val createContractIndex = 1
                val shareIndex = 2

                val contact = BottomSheetBean(contactIndex, "联系管家-" + bean.liableUserName)
                list.add(contact)
                // Add-contract is offered only when flag is 1 and decorate is not 1.
                if (bean.flag == 1 && bean.decorate != 1) {//如果房间已经装修，不能再添加合同
                    list.add(BottomSheetBean(createContractIndex, "添加合同"))
                }

                if (WXShareUtils.isAbleShare()) {
                    list.add(BottomSheetBean(shareIndex, "分享"))
                }


                val bottomDialog = BottomSheetDialog(activity, list, null
                ) { m, _ ->
                    when (m.id) {
                        // A null networkId stays null rather than becoming the text "null".
                        contactIndex -> activity.setContact(bean.composeUserId, bean.networkId?.toString())
                        createContractIndex -> {
                            // When bizType is 1 the contract is created from the house alone;
                            // otherwise the room is passed too, with wholeApartmentId as the
                            // building id.
                            if (bean.bizType == 1) {
                                ContractAction.create(activity, bean.bizType, bean.houseId)
                            } else {
                                ContractAction.create(activity, bean.bizType, bean.houseId, bean.roomId,
                                        buildingId = bean.wholeApartmentId)
                            }
                        }
                        shareIndex -> activity.shareHouse(bean)

                    }
                }
                bottomDialog.show()

            }
        }

    }
}
