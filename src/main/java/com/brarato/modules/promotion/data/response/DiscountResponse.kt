/*
 * Pairs a discount description with its id, defaulting to empty and zero.
 */
package com.brarato.modules.promotion.data.response

data class DiscountResponse(
    val discountDes: String = "",
    val discountId: Int = 0
)
