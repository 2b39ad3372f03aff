/*
 * Carries the same-named id, deadline, nullable description and payment fields as ApprovalMeter,
 * all read-only.
 */
package com.brarato.modules.approval.service.entity.response

data class ApprovalMeterReq(
    val id: Int,
    val deadLine: String,
    val description: String?,
    val payment: Float
)
