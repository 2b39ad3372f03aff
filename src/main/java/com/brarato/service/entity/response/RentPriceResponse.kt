package com.brarato.service.entity.response

import java.io.Serializable

/**
 * The house or room a new contract is for, with the dates it is still free.
 */
class RentPriceResponse : Serializable {
    /** 1 整租, 2 合租, 3 独栋 */
    var bizType: Int = 0
    var houseId: Int = 0
    var roomId: Int = 0
    var startDate: String? = null
    var endDate: String? = null
}
