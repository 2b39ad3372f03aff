/*
 * Lets the signed-in user change the login password. onCreate fills the form with three password
 * fields and wires the bottom button to submit. submit runs the form rules, then checks the new
 * password's length and that it matches the confirmation, and only then sends the old and new
 * password to LoginService.modifyPsw; the confirmation value is never sent.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.DividerElement
import com.brarato.ui.widget.BottomButton

/**
 * 账户安全：修改登录密码（LoginService.modifyPsw）
 */
class MinePwdManagerActivity : BaseForm2Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账户安全")
        // The keys oldPassword, password and passwordAgain are the ones submit reads back, so a
        // renamed key must change in both places.
        form.replaceElements(arrayListOf<Element<*>>(
            DividerElement.gap().setDecoration(false),
            EditElement.ePassword("oldPassword").setHint("必填").setTitle("原密码").addRule(Rule.required("请输入原密码")),
            EditElement.ePassword("password").setHint("至少6位").setTitle("新密码").addRule(Rule.required("请输入新密码")),
            EditElement.ePassword("passwordAgain").setHint("必填").setTitle("确认新密码")
                .addRule(Rule.required("请再次输入新密码")).setDecoration(false)
        ))
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.onClick { submit() }
    }

    private fun submit() {
        if (form.extIsNotValid()) return
        val values = form.getValues(false)
        // A missing value becomes an empty string and fails the length check: "abc12" has length 5
        // and is rejected, while "abc123" passes.
        val password = values["password"]?.toString().orEmpty()
        when {
            password.length < 6 -> return showError("新密码至少6位")
            password != values["passwordAgain"] -> return showError("两次输入的新密码不一致")
        }
        Net.rxRetrofit.create(LoginService::class.java)
            .modifyPsw(mapOf("oldPassword" to values["oldPassword"].toString(), "password" to password))
            .enqueue(this) {
                showMsg("修改成功")
                finish()
            }
    }
}
