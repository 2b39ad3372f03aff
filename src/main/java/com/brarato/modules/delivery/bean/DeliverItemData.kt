/*
 * Holds serializable handover items together with their house, room, model and business type.
 */
package com.brarato.modules.delivery.bean

import com.brarato.modules.contract_tenant.bean.RoomItem
import java.io.Serializable

/**
 * 暂存交割条目信息
 */
class DeliverItemData(
        var items: List<RoomItem>,
        var bizType: Int,
        var houseId: Int,
        var roomId: Int,
        var modelId: Int,
        var isNewContract: Boolean = false,
        var editable: Boolean = true) : Serializable {

    /**
     * Computed once at construction, so later reassigning items leaves rList and cList unchanged.
     */
    val rList = items.filter { it.commonArea == 0 }
    val cList = items.filter { it.commonArea == 1 }
}
