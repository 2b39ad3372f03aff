package com.brarato.modules.house.service.entity.response

/**
 * contractReviewId may be null; hasPendingApproval defaults to false when not passed.
 */
class PendingApproval(
    val contractId: Int,//合同id
    val contractReviewId: Int?,//审批id
    val userName: String,//租客姓名
    val rentStart: String,//租赁开始时间
    val rentEnd: String,//结束时间
    val hasPendingApproval: Boolean = false//是否有待审批
)
