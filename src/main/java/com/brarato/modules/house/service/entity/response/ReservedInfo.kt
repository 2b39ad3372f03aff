package com.brarato.modules.house.service.entity.response

/**
 * contractId is non-null here; hasReserved defaults to false when not passed.
 */
class ReservedInfo(
    val contractId: Int,//合同id
    val userName: String,//租客姓名
    val rentStart: String,//租赁开始时间
    val rentEnd: String,//结束时间
    val hasReserved: Boolean = false//是否预定中
)
