/*
 * Receives the company information once a read of it has finished.
 */
package com.brarato.modules.contract.service.presenter

import com.brarato.service.entity.response.CompanyInfoResponse

/**
 * 公司信息读取的回调
 */
interface CompanyInfoCallback {
    fun onResponse(response: CompanyInfoResponse)
}
