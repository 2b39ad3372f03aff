package com.brarato.modules.contract_tenant.bean

/**
 * 实名认证结果：pass 为姓名与证件号一致
 */
data class AuthResponse(val pass: Boolean = false, val msg: String? = null)
