package com.brarato.service.entity.response

/**
 * A top-up of a meter.
 */
class RechargeRecorder {
    var totalAmount: String? = null
    var totalNum: String? = null
    var chargeTime: String? = null
    var price: String? = null
    var balance: String? = null
}
