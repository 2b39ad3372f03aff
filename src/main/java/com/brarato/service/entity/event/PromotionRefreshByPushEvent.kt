package com.brarato.service.entity.event

/**
 * A push asked the promotion list to refresh (sent through Bus): the house "houseId-roomId" (key)
 * was listed or delisted (result 1) or failed (failedReason).
 */
class PromotionRefreshByPushEvent(val key: String = "", val result: Int = 0, val failedReason: String? = null)
