package com.brarato.service.entity.response

/**
 * An estate (小区) of the side list.
 */
class SlideContentResponse {
    var id: Int? = null
    var name: String? = null
}
