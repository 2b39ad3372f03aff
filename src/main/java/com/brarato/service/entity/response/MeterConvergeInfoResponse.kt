package com.brarato.service.entity.response

/**
 * A water or electric meter with its tenant and reading; meterValueId is the reading to charge for
 * (null when the meter can't be read remotely), addressFull the room it is in.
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
    var meterValueId: Long? = null
    var addressFull: String = ""
}
