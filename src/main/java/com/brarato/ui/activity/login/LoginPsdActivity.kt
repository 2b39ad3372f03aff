/*
 * Phone-and-password login. The button checks that the trimmed phone and the password are not
 * empty, then posts them as mobilePhone and password through LoginService. On success, LoginModel
 * stores the returned user and opens the next screen.
 */
package com.brarato.ui.activity.login

import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.ui.activity.login.model.LoginModel
import kotlinx.android.synthetic.main.activity_login_psd.*

/**
 * 手机号密码登录
 */
class LoginPsdActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_login_psd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginBtn.setOnClickListener { login() }
    }

    /**
     * The server's message of a refused login shows as an error toast.
     */
    private fun login() {
        // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
        val phone = phoneEdit.text.toString().trim()
        val password = pwdEdit.text.toString()
        when {
            // The phone is checked first, so with both fields empty only the phone message shows.
            phone.isEmpty() -> showError("请输入手机号")
            password.isEmpty() -> showError("请输入密码")
            else -> Net.rxRetrofit.create(LoginService::class.java)
                .login(mapOf("mobilePhone" to phone, "password" to password))
                .enqueue(this) { user ->
                    val model = LoginModel()
                    // saveUser must run before enter, because enter decides the next screen from
                    // the demo and activity flags that saveUser just stored.
                    model.saveUser(user)
                    model.enter(this)
                }
        }
    }
}
