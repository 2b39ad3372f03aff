package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A house just created: its id and, for a shared house, how many bedrooms (rooms) it got and the
 * rooms themselves (houseRooms, each with its serial number).
 */
class CreateHouseResponse : Serializable {
    var houseId: Int = 0
    var bizType: Int = 0
    var bedRooms: Int = 0
    var houseRooms: List<HouseRoom> = emptyList()

    class HouseRoom(var houseId: Int = 0, var roomId: Int = 0, var serialNum: String = "") : Serializable
}
