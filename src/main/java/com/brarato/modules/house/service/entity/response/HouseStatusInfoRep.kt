package com.brarato.modules.house.service.entity.response

import java.io.Serializable

/**
 * The status panel of a house or room (read by the house detail screen): where it is, what it is,
 * its status (1 空房可租, 2 空房不可租, 5 在租中) and its reference rent.
 */
class HouseStatusInfoRep(
    var bizType: Int = 0,
    var houseId: Int = 0,
    var roomId: Int = 0,
    var addressFull: String? = null,
    var houseInfoStr: String? = null,
    var houseStatus: Int = 0,
    var houseStatusStr: String? = null,
    var price: Double = 0.0
) : Serializable
