package com.brarato.service.entity.response

/**
 * An estate (小区) of the side list; the list sorts by shortName (its initials).
 */
class SlideContentResponse {
    var id: Int = 0
    var name: String = ""
    var shortName: String? = null
}
