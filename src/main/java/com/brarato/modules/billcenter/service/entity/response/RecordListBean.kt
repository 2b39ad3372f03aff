package com.brarato.modules.billcenter.service.entity.response

import java.io.Serializable

/**
 * One line item of a bill; [hasPay] 1 收 (as 添加账单's 账单类型 starts for a new item), 2 付.
 */
class RecordListBean : Serializable {
    var id: Int = 0
    var typeId: Int = 0
    var typeName: String? = null
    var amount: Float = 0f
    var leftPayment: Float = 0f
    var recePayment: Float = 0f
    var editValue: Float = 0f
    var hasPay: Int = 1
    var status: Int = 0
    var paySource: Int = 0
    var shareFlag: Int = 0
    var rentStart: String? = null
    var rentEnd: String? = null
    var costStr: String? = null
    var duration: String? = null
    var unit: String? = null
    var unitFee: Float = 0f
}
