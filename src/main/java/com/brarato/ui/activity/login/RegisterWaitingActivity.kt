/*
 * Page shown while an account awaits approval. Its back-to-login button wipes both user caches and
 * restarts the app at PrimaryLoginActivity.
 */
package com.brarato.ui.activity.login

import android.content.Intent
import android.os.Bundle
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_register_waiting.*
import org.jetbrains.anko.intentFor

/**
 * 账号审核中
 */
class RegisterWaitingActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_register_waiting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backLoginBtn.setOnClickListener {
            UserCache.clear()
            UserTempCache.clear()
            // NEW_TASK together with CLEAR_TASK removes every activity of the task, so back from
            // the login page cannot return here or to a signed-in screen.
            startActivity(intentFor<PrimaryLoginActivity>().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
