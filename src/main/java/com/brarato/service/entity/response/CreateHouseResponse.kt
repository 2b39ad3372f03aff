package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A house just created: its id and, for a shared house, how many bedrooms (rooms) it got.
 */
class CreateHouseResponse : Serializable {
    var houseId: Int = 0
    var bizType: Int = 0
    var bedRooms: Int = 0
}
