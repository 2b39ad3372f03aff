/*
 * Shows the message passed to actionStart after a withdrawal is submitted; the confirm text only
 * closes the screen.
 */
package com.brarato.modules.wallet.ui.activity

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.onClick
import org.jetbrains.anko.startActivity

/**
 * 提现已提交：显示服务端的到账说明
 */
class WalletWithDrawNoticeActivity : BaseActivity() {

    /**
     * The layout must contain tx_notice and tx_sure, which onCreate looks up.
     */
    override fun buildView(): Int = R.layout.activity_withdraw_notice

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("提现")
        // getStringExtra returns null when the extra is absent, and a TextView shows null text as
        // empty.
        findViewById<TextView>(R.id.tx_notice).text = intent.getStringExtra(EXTRA_MESSAGE)
        findViewById<TextView>(R.id.tx_sure).onClick { finish() }
    }

    companion object {
        private const val EXTRA_MESSAGE = "message"

        fun actionStart(context: Context, message: String) {
            context.startActivity<WalletWithDrawNoticeActivity>(EXTRA_MESSAGE to message)
        }
    }
}
