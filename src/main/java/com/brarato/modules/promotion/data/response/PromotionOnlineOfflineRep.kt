package com.brarato.modules.promotion.data.response

/**
 * A house (or room) in a channel's listing. The per-channel states: 1 not listed, 2 being listed,
 * 3 listed, 4 being delisted, 5 failed.
 */
class PromotionOnlineOfflineRep(
    var bizType: Int = 0,
    var houseId: Int? = null,
    var roomId: Int? = null,
    var addressFull: String? = null,
    var houseInfoStr: String? = null,
    var houseStatus: Int = 0,
    var vacantDays: Int = 0,
    var thumbnail: String? = null,
    var commissionValue: Float? = null,
    var failedReason: String? = null,
    var uncompletedItem: String? = null,
    var tappState: Int? = null,
    var tappAgentState: Int? = null,
    var xianyuState: Int? = null,
    var lianjiaState: Int? = null,
    var jingdongState: Int? = null,
    var channelType: Int? = null,
    var isCheck: Boolean = false
)
