package com.brarato.modules.contract.service.entity

/**
 * 线上签约二维码：url 为二维码内容
 */
data class QrResponse(val url: String? = null, val contractId: Int = 0)
