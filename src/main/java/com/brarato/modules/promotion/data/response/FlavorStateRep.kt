/*
 * Record whose text fields may be null while all int fields are required.
 */
package com.brarato.modules.promotion.data.response

data class FlavorStateRep(
        val cityArea: String?,
        val companyId: Int,
        val id: Int,
        val name: String?,
        val reserveCloumn: String?,
        val status: Int,
        val type: Int
)
