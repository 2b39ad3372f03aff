package com.brarato.service.entity.response

/**
 * A water or electric meter with its tenant and reading.
 */
class MeterConvergeInfoResponse {
    var flatmateName: String? = null
    var flatmatePhone: String? = null
    var sequenceId: String? = null
    var uuid: String? = null
    var meterScale: String? = null
    var price: String? = null
    var prePaymentStr: String? = null
    var flatmateBalance: String? = null
    var tripStateStr: String? = null
}
