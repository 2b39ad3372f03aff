package com.brarato.service.entity.response

/**
 * 七牛云上传文件
 */
class QiNiuTokenResponse(
        val uptoken: String
)
