/*
 * Login start page. Its password-login button opens LoginPsdActivity, and this page stays on the
 * back stack beneath it.
 */
package com.brarato.ui.activity.login

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_primary_login.*
import org.jetbrains.anko.startActivity

/**
 * 登录首页
 */
class PrimaryLoginActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_primary_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        psdLoginBtn.setOnClickListener { startActivity<LoginPsdActivity>() }
    }
}
