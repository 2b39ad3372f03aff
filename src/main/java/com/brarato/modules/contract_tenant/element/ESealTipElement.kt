/*
 * Builds a form tip about electronic-seal status from a company record, choosing the message once
 * at construction. The tip hides itself when no message applies. Its top-up link calls a callback
 * that can be registered later through onTopUp.
 */
package com.brarato.modules.contract_tenant.element

import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.ext.RichText
import com.brarato.ext.click
import com.brarato.ext.findColor
import com.brarato.ext.getAlert
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.service.entity.response.CompanyInfoResponse
import com.brarato.ui.form.TipElement

class ESealTipElement(company: CompanyInfoResponse?) : TipElement(KEY) {
    companion object {
        const val KEY = "sealTip"

        fun get(form: Form?): ESealTipElement? {
            return form?.getElementByTag(KEY) as? ESealTipElement
        }
    }

    /**
     * Read once per element. It is declared above init so it is already set when setTip runs.
     */
    private val isSealOn = UserManager.getInstance().preference?.comm?.bestSign == 1
    private var onTopUp: ((TopUpType) -> Unit)? = null

    init {
        setTip(company)
        setTextColor(R.color.fontDark)
    }

    private fun setTip(company: CompanyInfoResponse?) {
        val surplus = company?.bestSignSurplusCount ?: 0
        val title = when {
            company?.authStatus != 2 -> RichText("账号", getAlert("未认证"), "，合同不盖章，无法律效力。")
            !isSealOn -> RichText("电子签章", getAlert("未开启"), "，合同不盖章，无法律效力。")
            // Counts 1 to 50 reach the else warning. A count of 0 shows the shortage tip. Any
            // other count, such as 80, yields null, which hides the tip.
            surplus !in 1..50 -> {
                if (surplus == 0) {
                    RichText("电子签章份数不足，请联系管理员充值后再签约。", topUp())
                } else null
            }

            else -> RichText("电子签章剩余", getAlert(surplus.toString()), "份，请及时充值。", topUp())
        }
        setTitle(title)
        hidden(title.isNullOrEmpty())
    }

    private fun topUp(): CharSequence {
        if (!UserCache.isSuperMaster()) return ""
        // onTopUp is read at click time, so a callback registered after construction still fires.
        return click("去充值>", findColor(R.color.alert), false) {
            onTopUp?.invoke(TopUpType.SEAL)
        }
    }

    fun onTopUp(onTopUp: (TopUpType) -> Unit) {
        this.onTopUp = onTopUp
    }
}
