/*
 * Runs next at once for paper contracts, for modifications, or when the seal setting is on. In
 * every other case, next is handed to a warning dialog instead of running directly.
 */
package com.brarato.modules.contract_tenant.model

import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog

/**
 * 电子合同签约前：电子签章未开启时提示合同不盖章，确认后才往下走
 */
class ESealChecker {

    /**
     * @param isOnline 是否电子合同
     * @param isModify 修改合同（已签过的合同不再提示）
     * @param next 通过后执行
     */
    fun check(activity: BaseActivity, isOnline: Boolean, isModify: Boolean, next: () -> Unit) {
        if (!isOnline || isModify || ContractPrefs().isSealOn()) {
            next()
            return
        }
        TipDialog(activity).show("电子签章未开启", "电子签章未开启，合同不盖章，无法律效力。是否继续签约？", "取消", "继续签约") {
            next()
        }
    }
}
