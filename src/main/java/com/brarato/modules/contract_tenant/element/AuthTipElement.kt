/*
 * Shows a contract-signing tip whose text depends on four things: whether the contract is online,
 * whether the ID is an identity card, a seal flag read once at construction, and the remaining
 * authentication count. changeTip stores both flags, rebuilds the text, then re-evaluates
 * visibility and reloads. The top-up link in the text calls the callback registered through
 * onTopUp.
 */
package com.brarato.modules.contract_tenant.element

import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.ext.RichText
import com.brarato.ext.alert
import com.brarato.ext.click
import com.brarato.ext.findColor
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.ui.form.TipElement

/**
 * 合同签约提示
 */
class AuthTipElement(private val authCount: Int) : TipElement(KEY) {

    private var onTopUp: ((TopUpType) -> Unit)? = null
    /**
     * This is true only when a preference exists and its comm.bestSign equals 1.
     */
    private val isSealOn: Boolean

    /** 是否是线上合同 */
    @set:JvmName("assignOnline")
    var isOnline = true
    /** 是否是身份证 */
    @set:JvmName("assignIdType")
    var isIdType = true

    /**
     * The property setters are renamed with JvmName so that these functions do not clash with them
     * on the JVM.
     */
    fun setOnline(isOnline: Boolean) = changeTip(isOnline, isIdType)

    fun setIdType(isIdType: Boolean) = changeTip(isOnline, isIdType)

    init {
        val preference = UserManager.getInstance().preference
        isSealOn = preference != null && preference.comm?.bestSign == 1
        setTip()
        setTextColor(R.color.fontDark)
    }

    private fun setTip() {
        // The order of checks matters. The online non-ID cases come first, so when isIdType is
        // false the count messages never apply.
        val title = if (isOnline && !isIdType && isSealOn) {
            "身份证以外的证件签约，合同不盖章，无法律效力。"
        } else if (isOnline && !isIdType && !isSealOn) {
            "身份证以外的证件签约，无法律效力。"
        } else if (isIdType && authCount in 1..50) {
            // For example, a count of 30 shows the highlighted number 30. Counts above 50 fall
            // through to null.
            RichText("实名认证剩余", authCount.toString().alert, "份，请及时充值。", topUp())
        } else if (isIdType && authCount == 0) {
            RichText("实名认证份数不足，请联系管理员充值后再签约。", topUp())
        } else {
            null
        }
        setTitle(title)
        // A null or empty title hides the element.
        hidden(title.isNullOrEmpty())
    }

    private fun topUp(): CharSequence {
        // Users who are not super masters get an empty string, so no link is shown.
        if (!UserCache.isSuperMaster()) return ""
        return "去充值>".click(findColor(R.color.alert), false) {
            onTopUp?.invoke(TopUpType.AUTH)
        }
    }

    fun changeTip(isOnline: Boolean, isIdType: Boolean) {
        this.isOnline = isOnline
        this.isIdType = isIdType
        setTip()
        // setTip runs first, so visibility and reload see the new title.
        evaluateHidden()
        reload()
    }

    fun onTopUp(onTopUp: (TopUpType) -> Unit) {
        this.onTopUp = onTopUp
    }

    companion object {
        const val KEY = "authTip"
        fun get(form: Form?): AuthTipElement? {
            return form?.getElementByTag(KEY) as? AuthTipElement
        }
    }
}
