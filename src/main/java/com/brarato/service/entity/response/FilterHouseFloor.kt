package com.brarato.service.entity.response

/**
 * A floor option of the house filter.
 */
class FilterHouseFloor {
    var id: Int = 0
    var floorAlias: String = ""
}
