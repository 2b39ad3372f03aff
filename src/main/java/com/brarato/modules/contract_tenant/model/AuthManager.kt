/*
 * Gates signing behind a real-name check of the tenant. When needCheck is false, the callback runs
 * at once. Otherwise the name and id number are sent inside the activity's loading call. A pass
 * marks the tenant as verified and continues; a failure shows a tip and does not continue.
 */
package com.brarato.modules.contract_tenant.model

import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam

/**
 * 签约前的实名认证：承租人姓名与身份证号一致才往下走
 */
class AuthManager(private val activity: BaseActivity) {

    /**
     * @param needCheck 是否需要认证（未绑定、身份证、已填姓名与证件号）
     * @param onPass 认证通过或无需认证时执行
     */
    fun checkAuth(needCheck: Boolean, param: ContractParam, onPass: () -> Unit) {
        if (!needCheck) {
            onPass()
            return
        }
        val mate = param.flatmate
        activity.loading {
            val response = Net.jsonRetrofit.create(ContractApi::class.java)
                .checkAuth(mate.firstName ?: "", mate.idNum ?: "")
            if (response.pass) {
                // The flag is set before onPass runs, so the code that follows sees the tenant as
                // verified.
                mate.realNameFlag = 1
                onPass()
            } else {
                TipDialog(activity).showTip("实名认证未通过", response.msg ?: "承租人姓名与证件号不一致，请核对后再签约。")
            }
        }
    }
}
