/*
 * Holds short-rent pricing, with an enable switch and optional price, deposit and fee.
 */
package com.brarato.service.entity.response

class ShortRentPrice {
    var enable: Boolean = false
    var price: Float? = null
    var deposit: Float? = null
    var fee: Float? = null
}
