package com.brarato.service.entity.response

import com.brarato.service.entity.litepal.IdentifiableModel
import java.io.Serializable

/**
 * A fixed payment cycle option (付1 … 一次付清).
 */
class CycleModel(override val ID: Int, val name: String) : IdentifiableModel, Serializable {
    override val description: String
        get() = name

    override fun toString(): String = name
}
