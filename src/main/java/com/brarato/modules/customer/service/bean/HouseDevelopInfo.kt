package com.brarato.modules.customer.service.bean

import java.io.Serializable

/**
 * 房源开发（房源客源）：列表行与详情
 */
data class HouseDevelopInfo(
    val id: Int = 0,
    /**
     * 房东姓名
     */
    val name: String = "",
    val phone: String = "",
    /**
     * 1：私盘，2：公盘
     */
    val sourceType: Int = 2,
    val priority: Int? = null,
    /**
     * 来源渠道
     */
    val channel: Int? = null,
    /**
     * 状态（1：跟进中，2：已放弃，3：已成交）
     */
    val status: Int? = null,
    val statusStr: String = "",
    val area: Double? = null,
    val years: Int? = null,
    val address: String? = null,
    val houseModel: Int? = null,
    val houseModelStr: String = "",
    val houseState: Int? = null,
    val houseStateStr: String = "",
    /**
     * 图片的 JSON 列表
     */
    val images: String? = null,
    val lastTrackComment: String? = null
) : Serializable
