package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A hit of the house search: where it is and, when rented (status 4), its contract.
 */
class SearchHouseResponse : Serializable {
    var bizType: Int = 0
    var buildingId: Int = 0
    var houseId: Int = 0
    var roomId: Int = 0
    var contractId: Int = 0
    var status: Int = 0
    var addressFull: String = ""
}
