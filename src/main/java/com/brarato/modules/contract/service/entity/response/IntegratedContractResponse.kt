package com.brarato.modules.contract.service.entity.response

import com.brarato.service.image.URLImage

/**
 * 预订详情：预订合同与预订人
 */
data class IntegratedContractResponse(
    val contract: Contract,
    val flatmate: Flatmate
) {
    /** 预订合同 */
    data class Contract(
        val id: Int = 0,
        val recordId: Int = 0,
        val bizType: Int = 0,
        val houseId: Int = 0,
        val roomId: Int = 0,
        //2：预订人已确认
        val preConcertStatus: Int = 0,
        val btnBolt: Int = 0,
        val btnCreate: Int = 0,
        val rentStart: String = "",
        val rentEnd: String = "",
        val rentType: Int = 1,
        val paymentCycle: Int = 0,
        val depositType: Int = 0,
        val price: Float = 0f,
        val depositCon: String = "",
        val advanceType: Int = 0,
        val advance: Int = 0,
        val paid: Float? = null,
        val paidType: Int = 0,
        val receType: Int = 0,
        val proofImages: List<URLImage>? = null,
        val reserveTime: String? = null,
        val sginTime: String? = null
    )

    /** 预订人 */
    data class Flatmate(
        val firstName: String? = null,
        val mobilePhone: String? = null,
        val certificateCode: Int = 0,
        val idNum: String? = null,
        val gender: Int? = null
    )
}
