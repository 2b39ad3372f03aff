package com.brarato.modules.usercenter.service.entity.response

/**
 * A refreshed token.
 */
data class TokenResponse(var access_token: String = "")
