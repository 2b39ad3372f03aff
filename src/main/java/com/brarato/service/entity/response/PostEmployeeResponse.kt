/*
 * Serializable record whose four string fields all default to empty.
 */
package com.brarato.service.entity.response

import java.io.Serializable

data class PostEmployeeResponse(
    val originId: String = "",
    val name: String = "",
    val id: String = "",//唯一标识
    val parentId: String = ""
) : Serializable {
    /**
     * Returns only name, so string rendering shows just the name.
     */
    override fun toString(): String {
        return name
    }

}
