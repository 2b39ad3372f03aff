package com.brarato.service.entity.response

/**
 *description 房源统计
 */
data class HouseCountResponse(
    var type: Int,// 0 公寓 1 房间总览
    var aptCount: Int,// 整租房源总数
    var roomCount: Int,// 分租房源总数
    var buildingHouseCount: Int// 楼宇发布总数
)
