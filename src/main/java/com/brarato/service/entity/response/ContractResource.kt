package com.brarato.service.entity.response

/**
 * 合同关联的资源(房屋，车位)
 */
data class ContractResource(
    val type: Int , //房屋类型：ResourceType
    val typeId: Int , //其他类型的范围
    val subTypeId: Int , //其他类型的范围
    val itemId: Int ,//房屋编号
    val count: Int , //包含数
    val way: Int,
    val paymentMode: Int,//付款方式：PayType
    val remark: String
)
