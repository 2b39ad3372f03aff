/*
 * Fetches company info for an activity: inside the loading helper it calls the user service and
 * passes the result to the callback, doing nothing when the activity is null.
 */
package com.brarato.modules.contract.service.presenter

import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.usercenter.service.api.UserService
import com.brarato.service.entity.response.CompanyInfoResponse

object TempKtNet {
    fun getCompanyInfo(activity: BaseActivity?, callback: CompanyInfoCallback) {
        activity?.let { loading(it, false) {
            val obj = Net.jsonRetrofit.create(UserService::class.java)
            val response: CompanyInfoResponse = obj.companyInfo()
            callback.onResponse(response)
        }}
    }


}
