package com.brarato.modules.contract.service.entity.response

/**
 * 住客信息
 */
data class TenantInfoResponse(val flatmate: EditFlatmate? = null)
