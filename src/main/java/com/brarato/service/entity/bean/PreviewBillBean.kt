package com.brarato.service.entity.bean

import com.brarato.modules.contract.service.entity.response.PaymentGroupResponse

/**
 * 预览账单的bean
 */
data class PreviewBillBean(val bean: PaymentGroupResponse.PaymentsBean, var isSelected: Boolean)
