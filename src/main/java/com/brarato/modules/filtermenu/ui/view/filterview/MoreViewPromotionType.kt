package com.brarato.modules.filtermenu.ui.view.filterview

/**
 * Which list the more-filter panel serves; it decides the panel's elements.
 */
enum class MoreViewPromotionType {
    PROMOTION_HOUSE,
    PROMOTION_ONLINE_OFFLINE,
    VACANT_ROOM
}
