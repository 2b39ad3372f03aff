/*
 * Binds work order entries to list rows, with behaviour chosen by the WorkOrderEnum given at
 * construction. For each item, convert builds an address line (a joined path for repair and clean
 * orders, the full address for view orders). It then picks a status field by type, maps it to the
 * colour of the img_line strip, and fills the name, remark and time fields. The call-phone icon is
 * registered as a child click target, so taps on it reach the owning screen through the adapter's
 * child-click listener.
 */
package com.brarato.modules.device.ui.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.enumpackage.WorkOrderEnum
import com.brarato.modules.device.service.entity.ManagerInfoResponse

/**
 * Describe 维修/保洁/看房工单Adapter
 */
class ManagerAdapter(private val type: WorkOrderEnum) : BaseQuickAdapter<ManagerInfoResponse, BaseViewHolder>(R.layout.item_manager) {
    override fun convert(helper: BaseViewHolder, item: ManagerInfoResponse) {
        val updateDate = item.trackUserName
        val other = item.remark
        val address = when (type) {
            WorkOrderEnum.REPAIR -> {
                repairAddress(item)
            }
            WorkOrderEnum.CLEAN -> {
                cleanAddress(item)
            }
            WorkOrderEnum.VIEWORDER -> {
                item.addressFull ?: ""
            }
        }
        val status = when (type) {
            WorkOrderEnum.REPAIR -> item.repairState
            WorkOrderEnum.CLEAN -> item.priority
            WorkOrderEnum.VIEWORDER -> item.viewState
        }
        // Status 1 and any unlisted value give gray, 5 gives yellowColor and 10 gives the theme's
        // primary colour; for example, a clean order whose priority is 10 gets the primary strip.
        val colorId = when (status) {
            1 -> {
                ContextCompat.getColor(mContext, R.color.gray)
            }
            5 -> {
                ContextCompat.getColor(mContext, R.color.yellowColor)
            }
            10 -> {
                ThemeCache.primary
            }
            else -> {
                ContextCompat.getColor(mContext, R.color.gray)
            }
        }
        // A null or empty trackUserName shows 待认领 in the name field; order date and time are
        // joined with two spaces, and a null part becomes empty.
        helper.addOnClickListener(R.id.img_call_phone)
                .setText(R.id.tv_address, address)
                .setText(R.id.tv_name, if (updateDate.isNullOrEmpty()) "待认领" else updateDate)
                .setText(R.id.tv_other, other)
                .setText(R.id.tv_update_time_value, (item.orderDate
                        ?: "") + "  " + (item.orderTime ?: ""))
                .setText(R.id.tv_visit_time_value, item.visitTime)
                .setBackgroundColor(R.id.img_line, colorId)

    }

    /**
     * Joins the non-null parts in order with " > "; for example, addressFull "A", repairAreaName
     * "B", a null type name and repairItemName "D" give "A > B > D".
     */
    private fun repairAddress(item: ManagerInfoResponse): String {
        var add = ""
        item.addressFull?.let {
            add = "$add$it > "
        }
        item.repairAreaName?.let {
            add = "$add$it > "
        }
        item.repairTypeName?.let {
            add = "$add$it > "
        }
        item.repairItemName?.let {
            add = "$add$it"
        }
        return add
    }

    private fun cleanAddress(item: ManagerInfoResponse): String {
        var add = ""
        item.addressFull?.let {
            add = "$add$it > "
        }
        item.cleanTypeName?.let {
            add = "$add$it"
        }
        return add
    }
}
