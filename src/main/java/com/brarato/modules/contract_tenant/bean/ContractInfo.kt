package com.brarato.modules.contract_tenant.bean

import com.brarato.service.image.ServerImage
import java.io.Serializable

/**
 * 租客合同的合同部分：房源、租期、租金与付款、押金与费用项、交割与签约信息
 */
class ContractInfo(
    var id: Int? = null,
    //合同类型 1：电子 3：纸质
    var contractType: Int = 0,
    var contractNum: String? = null,
    //修改类型
    var type: Int = 0,
    var bizType: Int = 0,
    var houseId: Int = 0,
    var roomId: Int = 0,
    var buildingId: Int = 0,
    var addressFull: String? = null,
    //合同标签 5：续签
    var tagId: Int = 0,
    //续签的原合同
    var parentId: Int = 0,
    var bookingId: Int = 0,
    //租期类型 1：长租 2：短租
    var rentType: Int = 1,
    var rentStart: String? = null,
    var conRentEnd: String? = null,
    var reserveTime: String? = null,
    var paymentCycle: Int = 0,
    //押金月数，99：自定义
    var depositType: Int = 0,
    var deposit: Float = 0f,
    var price: Float = 0f,
    var paid: Float? = null,
    var paidType: Int = 0,
    var scattType: Int = 0,
    var scattCon: ArrayList<ScattCon>? = null,
    //收款类型
    var receType: Int = 0,
    var proofImages: List<ServerImage>? = null,
    //合同类型 25：来自预订单
    var conType: Int = 0,
    //是否发送绑定短信
    var sendMsg: Int? = null,
    var channelType: Int = 0,
    var depositCon: ArrayList<DepositCon>? = null,
    var feeCon: ArrayList<FeeCon>? = null,
    var rentContainFee: ArrayList<Int>? = null,
    var livingCost: ArrayList<Meter>? = null,
    var roomItems: List<RoomItem>? = null,
    var roomItemsModelId: Int = 0,
    var deliverNow: Boolean = false,
    var deliveryDate: String? = null,
    var contractImages: List<ServerImage>? = null,
    var addTerms: String? = null,
    var remark: String? = null,
    var sginUserId: Int = 0,
    var sginTime: String? = null,
    //提前收租：类型与天数
    var advanceType: Int = 0,
    var advance: Int = 0,
    var actSginTime: String = ""
) : Serializable
