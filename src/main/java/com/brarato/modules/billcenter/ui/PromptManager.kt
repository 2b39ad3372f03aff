/*
 * Shows a bottom popup for sending rent reminders on a set of notices, either as a chat link or as
 * an SMS. prompt stores the notice ids, action type and callback, then loads company info. It
 * shows a Flutter dialog first only when authFlag is 1 and openMsgTemplate is not 1, and otherwise
 * opens the popup directly. The popup's buttons send the stored state to BillService.
 */
package com.brarato.modules.billcenter.ui

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor
import com.brarato.ext.onClick
import com.brarato.ff.Page
import com.brarato.ff.showFlutterDialog
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.usercenter.service.api.UserService

/**
 * 催租提醒
 */
class PromptManager(private val context: BaseActivity) {

    /**
     * Replaced on every prompt call, and sendMsg reads these ids when a send button is tapped.
     */
    private var noticeIds = emptyList<Int>()

    private var actionType = 2

    /**
     * Invoked only after a send request returns, never on cancel.
     */
    private var callback: (() -> Unit)? = null

    private val pop: PopupWindow

    init {
        // Built once and reused, so the button listeners always use whatever state the latest
        // prompt call stored.
        pop = PopupWindow(context).apply {
            width = matchParent()
            height = wrapContent()
            animationStyle = R.style.AnimFromBottom
            setBackgroundDrawable(ColorDrawable(findColor(R.color.background)))
            contentView =
                LayoutInflater.from(context).inflate(R.layout.pop_prompt, null, false)
            isOutsideTouchable = true
            isFocusable = true
            isTouchable = true

            // Restores full window alpha whether a button or an outside tap closed the popup,
            // undoing the dim set in showPop.
            setOnDismissListener {
                setBackgroundAlpha(1f)
            }
            contentView.findViewById<TextView>(R.id.cancelBtn).onClick {
                dismiss()
            }
            contentView.findViewById<TextView>(R.id.linkBtn).onClick {
                // useModel 1 means chat link and 0 means SMS, as documented on sendMsg.
                sendMsg(1)
                dismiss()
            }
            contentView.findViewById<TextView>(R.id.smsBtn).onClick {
                sendMsg(0)
                dismiss()
            }

            contentView.findViewById<TextView>(R.id.linkBtn).setTextColor(ThemeCache.primary)
            contentView.findViewById<TextView>(R.id.smsBtn).setTextColor(ThemeCache.primary)

        }
    }

    fun prompt(noticeIds: List<Int>, actionType: Int, callback: () -> Unit) {
        this.noticeIds = noticeIds
        this.actionType = actionType
        this.callback = callback

        context.loading {
            val service = Net.jsonRetrofit.create(UserService::class.java)
            val result = service.companyInfo()
            // For example, authFlag 1 with openMsgTemplate 0 goes through the dialog; authFlag 0,
            // or openMsgTemplate 1, opens the popup at once.
            if (result.authFlag == 1 && result.openMsgTemplate != 1) {
                showNewPrompt()
            } else {
                showPop()
            }
        }
    }

    private fun showNewPrompt() {
        // In this path the popup opens only from the dialog's completion lambda.
        context.showFlutterDialog(Page.PromptRent) {
            showPop()
        }
    }

    /**
     * @param useModel 1 聊天链接
     * @param useModel 0 短信
     */
    private fun sendMsg(useModel: Int) {
        context.loading {
            val map = mutableMapOf(
                "noticeIds" to noticeIds,
                "actionType" to actionType,
                "useModel" to useModel,
            )
            val service = Net.jsonRetrofit.create(BillService::class.java)
            // The toast and callback below run only if this call returns without throwing.
            service.sendMessageForRecent(map)
            showMsg("催租信息已发送")
            callback?.invoke()
        }
    }

    private fun showPop() {
        // Dims the whole activity to half alpha while the popup is shown.
        setBackgroundAlpha(0.5F)
        pop.showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = context.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        context.window.attributes = lp
    }
}
