/*
 * Holds one selectable payment item, with optional finance and rent sub-lists.
 */
package com.brarato.modules.contract_tenant.bean

/**
 * @Description 首期交租时弹出的可选中支付项实体
 * clist 是财务项;
 * rlist 租金项;
 */
data class ItemModel(val id: Int, val name: String, val bizType: Int, val isDefault: Int,
                     val totalCount: Int, val clist: List<RoomItem>?, val rlist: List<RoomItem>?) {


    /**
     * Returning name makes string conversion show only the label.
     */
    override fun toString(): String {
        return name
    }

}
