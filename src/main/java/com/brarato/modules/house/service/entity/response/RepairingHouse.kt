package com.brarato.modules.house.service.entity.response

//业务态：维修中
class RepairingHouse(
        val repairReason: String,//维修原因
        val repairStartTime: Long,//开始时间
        val repairEndTime: Long,//结束时间
        val repairing: Boolean = false//是否维修中
)
