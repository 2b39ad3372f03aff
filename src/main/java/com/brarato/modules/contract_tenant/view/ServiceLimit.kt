/*
 * Shows a limit dialog only for the codes YE-4117 and YE-4116, with the text and layout depending
 * on which code arrived. Code YE-4117 gets a single acknowledgement button. Code YE-4116 gets
 * cancel and purchase buttons, and purchase opens the Flutter purchase page. Either button always
 * dismisses.
 */
package com.brarato.modules.contract_tenant.view

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setVisible
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import kotlinx.android.synthetic.main.dialog_service_limit.*

//超过套餐情况，不能申请新功能，展示限制弹窗或者提示购买限制弹窗
class ServiceLimit(
    val activity: FragmentActivity,
    private val code: String,
    private val msg: String
) : BaseDialog(activity) {

    companion object {
        fun show(
            context: FragmentActivity,
            code: String,
            msg: String
        ) {
            // Any other code is ignored without showing anything, so callers can pass every error
            // code through here.
            if (code == "YE-4117" || code == "YE-4116")
                ServiceLimit(context, code, msg).show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_service_limit)
        with(titleTxt) {
            paint.setFakeBoldText(true)
        }
        msgTxt.text = msg
        // Zero extra spacing with a 1.0 multiplier resets the message to default line spacing.
        msgTxt.setLineSpacing(0f, 1.0f)
        if (code == "YE-4117") {
            negativeBtn.setVisible(false)
            positiveBtn.text = "我知道了"
        } else {
            negativeBtn.setVisible(true)
            negativeBtn.text = "取消"
            positiveBtn.text = "去购买"
        }

        positiveBtn.setOnClickListener {
            // Only the YE-4116 variant navigates before dismissing; the YE-4117 positive button
            // just closes.
            if (code == "YE-4116") {
                activity.startFlutter(Page.Purchase)
            }
            dismiss()
        }

        negativeBtn.setOnClickListener {
            dismiss()
        }
    }
}
