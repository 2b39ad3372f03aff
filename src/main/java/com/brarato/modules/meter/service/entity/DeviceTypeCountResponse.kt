/*
 * Holds device counts for one type: total, online, offline and low power, all set through the
 * constructor.
 */
package com.brarato.modules.meter.service.entity

class DeviceTypeCountResponse(
    var id: Int,

    var name: String,

    var totalNum: Int,

    //在线数
    var onLineNum: Int,

    //离线数
    var offLineNum: Int,

    //低电量数
    var lowPowerNum: Int
)
