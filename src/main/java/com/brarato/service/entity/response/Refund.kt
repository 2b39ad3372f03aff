package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A fee to refund when a booking is revoked: its type and the amount entered for it.
 */
class Refund : Serializable {
    var typeId: Int = 0
    var typeName: String? = null
    var amount: Double? = null
    var remark: String? = null

    /** What is sent for this fee; null while no amount was entered. */
    fun server(): Server? = amount?.let { Server(typeId, it, remark) }

    class Server(val typeId: Int, val amount: Double, val remark: String?) : Serializable
}
