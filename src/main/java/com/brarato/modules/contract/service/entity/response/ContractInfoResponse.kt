package com.brarato.modules.contract.service.entity.response

/**
 * 合同详情：费用项、物品与生活费为服务器的 JSON 文本
 */
data class ContractInfoResponse(
    var id: Int = 0,
    var flId: Int = 0,
    var flatmateId: Int = 0,
    var contractId: Int = 0,
    var contractNum: String = "",
    var bizType: Int = 0,
    var billType: Int = 0,
    var houseId: Int = 0,
    var roomId: Int = 0,
    var buildingId: Int = 0,
    var rentStart: String = "",
    var rentEnd: String? = null,
    var rentType: Int = 0,
    var cycleTime: Int = 0,
    var depositType: Int = 0,
    var price: Float = 0f,
    var paid: Float = 0f,
    var paidType: Int = 0,
    var advanceType: Int = 0,
    var advance: Int = 0,
    var receType: Int = 0,
    var sginUserId: Int = 0,
    var actSginTime: String = "",
    var tagId: Int = 0,
    var remark: String = "",
    var depositCon: String = "",
    var feeCon: String = "",
    var roomItems: String = "",
    var livingCost: String = ""
) : java.io.Serializable
