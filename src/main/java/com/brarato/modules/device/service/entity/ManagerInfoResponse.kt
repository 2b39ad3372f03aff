/*
 * Holds one work order as the three order APIs return it. Only some fields apply to each order
 * type, so most of them are nullable.
 */
package com.brarato.modules.device.service.entity

/**
 * 一张工单（报修、保洁或预约带看）。状态 repairState / priority / viewState：1 待处理，5 处理中，10 已完成；
 * status 1 未完成，2 已完成
 */
class ManagerInfoResponse {
    var id: Int = 0
    var status: Int = 0
    var addressFull: String? = null
    var applyName: String? = null
    var userPhone: String? = null
    var remark: String? = null
    var orderDate: String? = null
    var orderTime: String? = null
    var visitTime: String? = null
    var trackUserId: Int? = null
    var trackUserName: String? = null
    var repairAreaName: String? = null
    var repairTypeName: String? = null
    var repairItemName: String? = null
    var cleanTypeName: String? = null
    /**
     * The detail screen reads the processing state from repairState for repairs, priority for
     * cleaning and viewState for viewing orders.
     */
    var repairState: Int? = null
    var priority: Int? = null
    var viewState: Int? = null
    var createTime: String? = null
}
