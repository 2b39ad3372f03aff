/*
 * Shows one switch per message template for its notification sound and saves each toggle as soon
 * as it happens. onCreate fetches the states through jsonRetrofit inside a loading block and
 * builds a gap divider plus one switch element per state. It hands them to the form, and each
 * switch's change listener calls modify, which posts the new status through rxRetrofit.
 */
package com.brarato.modules.message.ui.activity

import android.os.Bundle
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.form.model.Element
import com.brarato.form.model.SwitchElement
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.DividerElement
import com.brarato.ui.widget.BottomButton
import android.view.View
import com.brarato.R
import io.reactivex.functions.Consumer

/**
 * 新消息通知：每类消息的提示音开关（MessageApi 的 sound-state），拨动即保存
 */
class MessageSwitchActivity : BaseForm2Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("新消息通知")
        // Hidden because every switch saves itself on change, so the form has nothing left to
        // submit.
        findViewById<BottomButton>(R.id.bottomBtn).visibility = View.GONE
        loading {
            val states = Net.jsonRetrofit.create(MessageApi::class.java).getMsgSoundState()
            // The gap divider comes first and draws no decoration line, so the switches start
            // below an empty space.
            val items = arrayListOf<Element<*>>(DividerElement.gap().setDecoration(false))
            states.forEach { state ->
                items.add(SwitchElement.newInstance("${state.templateId}")
                    .setTitle(templateNames[state.templateId] ?: "消息提示音 ${state.templateId}")
                    .setValue(state.status == 1)
                    .valueChange(Consumer { modify(state.templateId, it.value == true) }))
            }
            form.replaceElements(items)
        }
    }

    /**
     * status 1 开启提示音，0 关闭
     */
    private fun modify(templateId: Int, on: Boolean) {
        Net.rxRetrofit.create(MessageApi::class.java)
            .modifyMsgSoundState(mapOf("templateId" to templateId, "status" to if (on) 1 else 0))
            .enqueue(this) {}
    }

    /**
     * Initialised when the activity is constructed, so it is ready before onCreate reads it. Ids
     * missing here get a numbered fallback title, e.g. templateId 7 becomes "消息提示音 7".
     */
    private val templateNames = mapOf(1 to "账单提醒", 2 to "合同提醒", 3 to "预定提醒", 4 to "系统通知")
}
