package com.brarato.modules.house.share.service.entity

/**
 * The share information of one house or room.
 */
class HouseShareInfoResponse(val data: Data)
