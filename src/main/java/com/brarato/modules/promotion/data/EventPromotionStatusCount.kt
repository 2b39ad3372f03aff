package com.brarato.modules.promotion.data

/**
 * The counts of the three listing tabs, sent to the tabs on the bus.
 */
class EventPromotionStatusCount(val promotionCount: Int, val tobePromotionCount: Int, val unFinishedCount: Int)
