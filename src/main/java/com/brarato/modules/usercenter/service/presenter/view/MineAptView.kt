/*
 * View contract that receives a CompanyInfoResponse, from which the implementing screen builds a
 * form.
 */
package com.brarato.modules.usercenter.service.presenter.view

import com.brarato.service.entity.response.CompanyInfoResponse

interface MineAptView {
    fun createForm(companyInfoResponse: CompanyInfoResponse)
}
