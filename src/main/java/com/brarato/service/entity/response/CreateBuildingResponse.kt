package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A building (独栋) just created.
 */
class CreateBuildingResponse : Serializable {
    var buildingId: Int = 0
}
