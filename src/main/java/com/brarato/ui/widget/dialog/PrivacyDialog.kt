/*
 * Shows a consent dialog that cannot be cancelled. Its message mixes plain text with two coloured
 * clickable segments that open the service agreement and the privacy policy. show(listener) stores
 * a callback that gets true from the positive button or false from the negative one, and then the
 * dialog dismisses.
 */
package com.brarato.ui.widget.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.RichText
import com.brarato.ext.aboutService
import com.brarato.ext.checkPrivacy
import com.brarato.ext.click
import com.brarato.ext.findColor
import kotlinx.android.synthetic.main.dialog_privacy.*

@Suppress("NAME_SHADOWING")
class PrivacyDialog(context: Context) : BaseDialog(context) {
    // This stays null if the plain show() is used, and then the buttons only dismiss the dialog.
    private var listener: ((Boolean) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // The back key and outside touches don't close the dialog, so it normally ends only
        // through one of the two buttons.
        setCancelable(false)
        val appName = context.getString(R.string.app_name)
        msgTxt.text = RichText(
                "请务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：",
                "为了向你提供房地产相关信息、个性化内容等服务，我们需要收集你的设备信息、操作日志等个人信息。",
                "你可以在设置中查看、变更、删除个人信息并管理你的授权。\n",
                "你可阅读",
                "《服务协议》".click(findColor(R.color.alert), false) {
                    aboutService(context, appName)
                },
                "，",
                "《隐私政策》".click(findColor(R.color.alert), false) {
                    checkPrivacy(context, appName)
                },
                "了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"

        )
        // LinkMovementMethod lets the clickable segments receive taps, and the transparent
        // highlight hides the pressed background.
        msgTxt.movementMethod = LinkMovementMethod.getInstance()
        msgTxt.highlightColor = Color.TRANSPARENT
        negativeBtn.setOnClickListener {
            // The callback runs before dismiss, so the listener sees the choice while the dialog
            // is still showing.
            this.listener?.invoke(false)
            dismiss()
        }
        positiveBtn.setTextColor(ThemeCache.primary)
        positiveBtn.setOnClickListener {
            this.listener?.invoke(true)
            dismiss()
        }
    }

    fun show(listener: (Boolean) -> Unit) {
        // Each call replaces any earlier listener.
        this.listener = listener
        show()
    }
}
