/*
 * Carries a flavor type, an open flag and a per-flavor string map.
 */
package com.brarato.modules.promotion.data

import java.util.HashMap

class EventFlavorType(val type: PromotionFlavorEnum, val isOpen: Boolean, val map: HashMap<PromotionFlavorEnum, String>)
