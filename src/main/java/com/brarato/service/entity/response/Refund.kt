package com.brarato.service.entity.response

import com.brarato.service.entity.litepal.IdentifiableModel
import java.io.Serializable

/**
 * A fee to refund when a booking is revoked: its type and the amount entered for it.
 */
class Refund : Serializable {
    var typeId: Int = 0
    var typeName: String? = null
    var amount: Double? = null
    var remark: String? = null
    /** The fee's kind, looked up from typeId. */
    var type: IdentifiableModel? = null
    /** 1: paid by the tenant (counts towards the refund), else owed. */
    var hasPay: Int = 0

    /** What is sent for this fee; null while no amount was entered. */
    fun server(): Server? = amount?.let { Server(typeId, it, remark) }

    class Server(val typeId: Int, val amount: Double, val remark: String?) : Serializable
}
