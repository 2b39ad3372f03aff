/*
 * Sets or changes the wallet payment password after the user enters a verification code. The
 * intent flag read into mIsModify chooses the toolbar title and what happens after success. Clicks
 * on the code button start the button's own send state and request a code. Clicks on confirm check
 * the three fields in order, MD5-hash the new password and submit it together with the code. In
 * set mode a successful change continues to WithdrawCashActivity, and onDestroy clears the
 * button's pending runnable.
 */
package com.brarato.modules.wallet.ui.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.MD5
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.onClick
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.ui.widget.VerifyButton
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import android.os.Bundle

/**
 * **描述:**设置支付密码Activity
 *
 * * 注意: 密码采用MD5加密
 *
 *
 */
class ModifyPayPwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * A missing extra defaults to false, which means set mode rather than modify mode.
     */
    private val mIsModify: Boolean by lazy { intent.getBooleanExtra(EXTRA_IS_MODIFY, false) }

    override fun buildView(): Int {
        return R.layout.activity_modify_pay_psw
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (mIsModify) "修改密码" else "设置密码")

        initView()
    }

    private fun initView() {
        findViewById<EditText>(R.id.edit_input_verification_code).setCursorThemeColor()
        findViewById<EditText>(R.id.edit_input_psw).setCursorThemeColor()
        findViewById<EditText>(R.id.edit_input_psw_again).setCursorThemeColor()

        // The code button's outline is drawn in the theme's primary colour with a 6f stroke.
        findViewById<VerifyButton>(R.id.btn_verification_code).background =
                ResourceUtil.createShapeDrawable(strokeWidth = 6f,strokeColor = ThemeCache.primary)
        findViewById<VerifyButton>(R.id.btn_verification_code).onClick(this)
        findViewById<TextView>(R.id.tx_sure).onClick(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.brarato.jinxiu.R.id.btn_verification_code -> {
                // The button's send state is started before the request goes out, so it runs
                // whether or not getUserCode later succeeds.
                findViewById<VerifyButton>(R.id.btn_verification_code).requestSendVerifyNumber()
                getUserCode()
            }
            com.brarato.jinxiu.R.id.tx_sure ->
                // 修改密码
                modifyPwd()
        }
    }

    /**
     * 获取用户验证码
     */
    private fun getUserCode() {
        val observable = Net.rxRetrofit.create(WalletService::class.java).userCode
        observable.enqueue(this) {
            toast("验证码发送成功")
        }
    }

    /**
     * 修改密码
     */
    private fun modifyPwd() {
        // 新密码
        val pwdNew = findViewById<EditText>(R.id.edit_input_psw).text.toString()
        // 再次输入新密码
        val pwdNewAgain = findViewById<EditText>(R.id.edit_input_psw_again).text.toString()
        // 验证码
        val verificationCode = findViewById<EditText>(R.id.edit_input_verification_code).text.toString()

        // Each check returns at the first failure with its own toast. Only a length under 6 is
        // rejected here: "12345" stops, while "1234567" passes.
        if (TextUtils.isEmpty(pwdNew)) {
            toast("请输入新密码")
            return
        } else if (pwdNew.length < 6) {
            toast("请输入6位数字的密码")
            return
        }
        if (TextUtils.isEmpty(pwdNewAgain)) {
            toast("请再次输入新密码")
            return
        }
        // This exact string comparison runs only after both fields are known to be non-empty.
        if (pwdNew != pwdNewAgain) {
            toast("再次输入密码错误")
            return
        }
        if (TextUtils.isEmpty(verificationCode)) {
            toast("请输入验证码")
            return
        } else if (verificationCode.length < 6) {
            toast("请输入有效的验证码")
            return
        }
        // Only the new password is hashed; the verification code is sent as typed.
        val map = mapOf(
                "newPayCode" to MD5.getMD5(pwdNew),
                "code" to verificationCode
        )
        val observable = Net.rxRetrofit.create(WalletService::class.java).modifyPayPs(map)
        observable.enqueue(this) {
            toast("修改成功")
            // In set mode (mIsModify false), the user goes straight on to the withdraw screen
            // before this one finishes.
            if (!mIsModify) {
                startActivity(intentFor<WithdrawCashActivity>())
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the verification button's pending runnable when the screen is destroyed.
        findViewById<VerifyButton>(R.id.btn_verification_code).removeRunable()
    }

    companion object {

        /**
         * The same key is written by actionStart and read by mIsModify.
         */
        private const val EXTRA_IS_MODIFY = "EXTRA_IS_MODIFY"

        /**
         * 开始
         * @param context 上下文
         */
        fun actionStart(context: Context?, isModify: Boolean) {
            // A null context makes the call do nothing, with no error.
            if (context != null) {
                context.startActivity<ModifyPayPwdActivity>(EXTRA_IS_MODIFY to isModify)
            }
        }
    }

}
