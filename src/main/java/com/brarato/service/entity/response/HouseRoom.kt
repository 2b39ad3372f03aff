/*
 * Serializable link from a house to one of its rooms, with the room number.
 */
package com.brarato.service.entity.response

import java.io.Serializable

data class HouseRoom(
    val houseId: Int,
    val roomId: Int,
    val serialNum: String//房间号
) : Serializable
