package com.brarato.modules.promotion.data

/**
 * The tabs of a channel's listing: houses listed, houses ready to list, houses still incomplete.
 * typeId is sent as promotionTag.
 */
enum class PromotionStatusEnum(val typeId: Int, val typeName: String) {
    PROMOTION(1, "推广中"),
    TOBEPROMOTION(2, "待推广"),
    UNFINISH(3, "待完善")
}
