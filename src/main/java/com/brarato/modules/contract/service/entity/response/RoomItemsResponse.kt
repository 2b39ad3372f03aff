package com.brarato.modules.contract.service.entity.response

import com.brarato.modules.contract_tenant.bean.RoomItem

/**
 * 合同的交接物品
 */
data class RoomItemsResponse(val roomItemsModelId: Int? = null, val roomItems: List<RoomItem>? = null)
