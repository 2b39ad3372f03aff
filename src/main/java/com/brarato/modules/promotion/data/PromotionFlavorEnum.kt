package com.brarato.modules.promotion.data

/**
 * The channels a house is listed on; typeId is the channel's id at the server (its publishType).
 */
enum class PromotionFlavorEnum(val typeId: Int, val typeName: String) {
    XIANYU(71, "闲鱼"),
    FANGTIANXIA(72, "房天下"),
    BEIKE(73, "贝壳"),
    WUBA(74, "58同城"),
    JINGDONG(76, "京东"),
    TAPP(70, "小程序"),
    SHOP(75, "经纪人店铺")
}
