package com.brarato.service.entity.response

/**
 * The profile screen's two requests, answered together.
 */
class UserInfoZipResponse(
    val userInfoResponse: UserInfoResponse,
    val companyInfoResponse: CompanyInfoResponse
)
