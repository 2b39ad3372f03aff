package com.brarato.modules.customer.service.bean

import java.io.Serializable

/**
 * 租客客源：找客户列表的一行
 */
data class CustomerInfo(
    val id: Int = 0,
    val fullName: String = "",
    val mobilePhone: String = "",
    val photoUrlFull: String = "",
    /**
     * 需求状态（1：正常，2：急求，3：暂缓，4：无效）
     */
    val demandState: Int = 0,
    val demandStartPrice: Float = 0f,
    val demandEndPrice: Float = 0f,
    /**
     * 商圈
     */
    val demandDistrict: String = "",
    val lastTrackUserName: String? = null,
    val lastTrackComment: String? = null
) : Serializable
