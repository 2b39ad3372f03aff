/*
 * Floor record whose id, floor and sequence are typed Any, so readers must cast them.
 */
package com.brarato.service.entity.response

data class Floor(
    val id: Any,
    val floorId: Int,
    val name: String,
    val floor: Any,
    val buildingId: Int,
    val sequence: Any
)
