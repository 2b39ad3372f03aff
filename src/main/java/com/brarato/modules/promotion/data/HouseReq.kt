/*
 * Immutable value grouping a bizType with house and room ids.
 */
package com.brarato.modules.promotion.data

data class HouseReq(
    val bizType: Int,
    val houseId: Int,
    val roomId: Int
)
