package com.brarato.modules.house.service.entity.response

/**
 * How many houses of the list are in one status, for the counts above the list.
 */
data class HouseGroupCountRep(
    var status: Int = 0,
    var statusStr: String? = null,
    var count: Int = 0
)
