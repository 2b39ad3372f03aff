/*
 * House and room id pair, each defaulting to zero when omitted.
 */
package com.brarato.modules.promotion.data

data class HouseRoomRequest(
    val houseId: Int = 0,
    val roomId: Int = 0
)
