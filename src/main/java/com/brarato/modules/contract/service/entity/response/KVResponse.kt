package com.brarato.modules.contract.service.entity.response

/**
 * 键值结果
 */
data class KVResponse(val k: String? = null, val v: String? = null)
