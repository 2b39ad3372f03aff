/*
 * Wraps one PromotionFlavorEnum value and carries no other data.
 */
package com.brarato.modules.promotion.data

class EventNotifyCount(val type: PromotionFlavorEnum)
