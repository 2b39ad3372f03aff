/*
 * Four required ints, a channelId plus three counts, none with defaults.
 */
package com.brarato.modules.promotion.data.response

data class PromotionCountRep(
    val channelId: Int,
    val promotionCount: Int,
    val toBeCompletedCount: Int,
    val toBePromotedCount: Int
)
