package com.brarato.modules.house.share.service.entity

/**
 * A house as its share card shows it, with its state on the channels: completedItem 15 means all
 * four parts (info, pictures, price, description) are filled; uncompletedItem tells what is
 * missing. tappState / tappAgentState are the house's state on the mini program / agent store.
 */
class Data(
    val bizType: Int = 0,
    val areaName: String? = null,
    val estateName: String? = null,
    val bedRooms: Int = 0,
    val houseType: String? = null,
    val orientationStr: String? = null,
    val priceStr: String? = null,
    val roomTypeStr: String? = null,
    val spaceStr: String? = null,
    val tappBuildingId: Int = 0,
    val tappCompanyId: Int = 0,
    val tappHouseId: Int = 0,
    val tappRoomId: Int = 0,
    val tappStyleId: Int = 0,
    val userHeadImgUrl: String = "",
    val userName: String? = null,
    val userPhone: String? = null,
    val wxaCodeUrl: String? = null,
    val wxaUserName: String? = null,
    val completedItem: Int = 0,
    val uncompletedItem: String = "",
    val tappState: Int? = null,
    val tappAgentState: Int? = null
)
