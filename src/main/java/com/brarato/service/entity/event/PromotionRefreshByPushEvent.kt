package com.brarato.service.entity.event

/**
 * A push asked the promotion list to refresh (sent through Bus).
 */
class PromotionRefreshByPushEvent
