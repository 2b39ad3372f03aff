package com.brarato.modules.house.share.service.entity

/**
 * A picture of a house or room.
 */
class HouseImage(val url: String)
