/*
 * Mutable record of one notice's room, tenant, payment and rent-period details. Every field has a
 * default, so a fresh instance holds zeros, false and nulls until each field is set.
 */
package com.brarato.service.entity.response

class NoticeResponse {
    var room: String? = null
    var diffDay: String? = null
    var remCount: Int = 0
    var id: Int = 0
    var serialNum: String? = null
    var noticePeriod: Int = 0
    /**
     * isCheckShow and isCheck are separate flags, and both start false.
     */
    var isCheckShow = false
    var isCheck = false
    var amount: Double = 0.toDouble()
    var bizType: Int = 0
    var remark: String? = null
    var binding: Int = 0//是否绑定
    var noticeDate: String? = null
    var paySource: Int = 0
    var payType: Int = 0
    var buildingId: Int = 0
    var roomId: Int = 0
    var firstName: String? = null
    var cell: String? = null
    var paymentId: Int = 0
    var payment: Double = 0.toDouble()
    var rentStart: String? = null
    var rentEnd: String? = null
    var hasPay: Int = 0
    /**
     * leftPayment is a Float while amount, payment and recePayment are Double. Arithmetic that
     * mixes them widens to Double.
     */
    var leftPayment: Float = 0.toFloat()
    var paymentType: Int = 0
    var payNum: Int = 0
    var recePayment: Double = 0.toDouble()
    var address1: String? = null
    var address2: String? = null
    var address: String? = null
    var noticeType: Int = 0
    var estateName: String? = null
    var typeName: String? = null
    var enclosure: String? = null
    var photoUrl: String? = null
    var photoUrlFull: String? = null
    var payTypeDesc: String? = null
    var contractId: Int = 0
    var houseId: Int = 0
    var billType: Int = 0
    var building:String? = null
    var noticeDayStr: String? = null
}
