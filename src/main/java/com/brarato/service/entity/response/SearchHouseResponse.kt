package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A hit of the house search: where it is and, when rented (status 4), its contract. A hit of the
 * contract search (by bill type) also names the contract (id), its tenant or owner (firstName) and
 * the contract's state (actionStatusStr); address1 is the estate's name. A hit of the work-order search
 * (type 15) names the tenant who would apply (applyName, applyPhone, flatmateId).
 */
class SearchHouseResponse : Serializable {
    var bizType: Int = 0
    var buildingId: Int = 0
    var houseId: Int = 0
    var roomId: Int = 0
    var contractId: Int = 0
    var status: Int = 0
    var addressFull: String = ""
    var address1: String? = null
    var id: Long? = null
    var applyName: String? = null
    var applyPhone: String? = null
    var flatmateId: Int? = null
    var firstName: String? = null
    var actionStatusStr: String? = null
}
