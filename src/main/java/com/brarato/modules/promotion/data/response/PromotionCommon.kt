package com.brarato.modules.promotion.data.response

/**
 * A page of a promotion list: its rows, how many rows match in all, and for the special offer how
 * many houses are enrolled (attendNum) of how many that may enrol (attendTotal).
 */
class PromotionCommon<T>(
    var data: MutableList<T> = ArrayList(),
    var count: Int = 0,
    var attendNum: Int = 0,
    var attendTotal: Int = 0
)
