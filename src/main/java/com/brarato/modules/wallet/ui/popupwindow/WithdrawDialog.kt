/*
 * A bottom-anchored withdrawal confirmation dialog that shows the amount on a PayKeyboardView and
 * collects the payment password. The caller passes a callback through show(listener), and the
 * keyboard's completion event hands the entered password to it. Forgetting the password opens
 * ModifyPayPwdActivity, and cancelling dismisses the dialog.
 */
package com.brarato.modules.wallet.ui.popupwindow

import android.content.Context
import android.os.Bundle
import android.view.Gravity

import com.brarato.R
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.modules.wallet.ui.activity.ModifyPayPwdActivity
import com.brarato.ui.widget.PayKeyboardView

// 提现时弹出的确认框
class WithdrawDialog(context: Context, private val cash: Float) : BaseDialog(context) {

    /**
     * Stays null if the dialog is shown through the plain show(); a completed password is then
     * dropped.
     */
    private var listener: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_withdraw_cash)
        initWithdrawCash()
    }

    private fun initWithdrawCash() {
        val view = findViewById<PayKeyboardView>(R.id.keyboardPanel)!!

        view.setTitle("请输入密码")
        // The Float is concatenated as-is, so 12.5f shows as 12.5 and 100f shows as 100.0.
        view.setContent("金额：" + cash + " 元")
        view.setOnKeyboardListener(object : PayKeyboardView.OnKeyboardListener {
            override fun onComplete(password: String) {
                // Completing entry does not dismiss the dialog itself.
                listener?.invoke(password)
            }

            override fun onForgetPsw() {
                ModifyPayPwdActivity.actionStart(view.context, true)
            }

            override fun onCancel() {
                dismiss()
            }

        })
    }


    override fun anim(): Int {
        return R.style.AnimFromBottom
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Stores the callback before showing, so it is in place before any key event, and returns this
     * for chaining.
     */
    fun show(listener: (String) -> Unit): WithdrawDialog {
        this.listener = listener
        this.show()
        return this
    }
}
