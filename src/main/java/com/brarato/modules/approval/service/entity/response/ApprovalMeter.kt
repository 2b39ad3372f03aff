/*
 * Holds one meter record for an approval response. The id, payment, deadline and timestamps are
 * fixed at construction, while the other fields are var and can be reassigned afterwards.
 */
package com.brarato.modules.approval.service.entity.response

/**
 * Every constructor field, var ones included, feeds the generated equals and hashCode. Reassigning
 * one changes the hash of an instance already kept in a hash-based collection.
 */
data class ApprovalMeter(
    val id: Int,
    val payment: Float,
    val deadLine: String,
    val createTime: String,
    val updateTime: String,
    var inteligentFlag: Int,
    var flamateName: String?,
    var currDate: String?,
    var currScale: Float = 0.0f,
    var preDate: String?,
    var preScale: Float = 0.0f,
    var scaleDiff: Float,
    var unitPrice: Float,
    var description: String?,
    var enclosure: String?,
    var createUserName: String,
    var address1: String,
    var address2: String,
    var addressFull: String,
    var bizType: Int,
    var building: String,
    var cell: String,
    var commonType: Int,
    var costHouseId: Int,
    var estateId: Int,
    var estateName: String,
    var houseId: Int,
    var meterId: Int,
    var room: String,
    var roomId: Int,
    var serialNum: String,
    var type: Int,
    var billStatus: Int
)
