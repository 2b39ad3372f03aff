package com.brarato.service.entity.response

/**
 * The rent of one payment cycle (月付, 季付 …), as the house's price JSON holds it; a price that is
 * not enabled does not count.
 */
class RentPrice {
    var enable: Boolean = false
    var price: String? = null
}
