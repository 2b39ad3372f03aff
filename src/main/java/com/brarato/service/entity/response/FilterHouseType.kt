package com.brarato.service.entity.response

/**
 * A house type option of the house filter.
 */
class FilterHouseType {
    var id: Int = 0
    var name: String = ""
}
