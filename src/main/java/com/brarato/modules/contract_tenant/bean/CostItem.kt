package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 一项押金或费用：id 为押金/费用类型；type 0 为押金，1 为周期收取的费用（有收费周期）
 */
class CostItem(
    var id: Int = 0,
    var name: String? = null,
    var price: Float? = null,
    var cycleId: Int? = null,
    var cycleName: String? = null,
    var type: Int = if (cycleId == null) 0 else 1
) : Serializable
