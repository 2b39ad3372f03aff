/*
 * Holds one contract approval record as an immutable data class with no logic of its own. Every
 * property is non-null and has no default, so any caller building one must supply every value.
 */
package com.brarato.modules.approval.service.entity.response

/**
 * Some values come twice, as a Long and a String (createTime, reviewTime), and nothing here keeps
 * each pair consistent.
 */
data class ContractApprovalResponse(
    val actSginTime: String,
    val addressFull: String,
    val advance: Int,
    val advanceType: Int,
    val building: String,
    val cell: String,
    val createTime: Long,
    val createTimeStr: String,
    val createUserName: String,
    val diffDay: String,
    val estateName: String,
    val firstName: String,
    val id: Int,
    val mobilePhone: String,
    val paymentCycle: Int,
    val price: Float,
    val propertyPriceStr: String,
    val rentStart: String,
    val rentEnd: String,
    val reviewTime: Long,
    val reviewTimeStr: String,
    val reviewUserName: String,
    val room: String,
    val serialNum: String,
    val sginUserName: String,
    val status: Int,
    val yearSubCon: String,
    val yearType: Int,
    val yearValue: Float,
    val depositCon: String,
    val photoUrl: String,
    val photoUrlFull: String,
    val contractId: Int
)
