/*
 * Form row showing a title and a value, with an optional copy button at the end that is switched
 * on through setEndClickable before binding. When the button is shown, tapping it puts the value
 * on the system clipboard as plain text and shows a confirmation message.
 */
package com.brarato.ui.form

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.model.Element

class BankTextElement(tag: String?) : Element<String>(tag, 1097077011) {

    private var clickable = false

    init {
        layoutId = R.layout.element_bank_text
        setDecoration(false)
    }

    companion object {
        fun createInstance(tag: String?): BankTextElement = BankTextElement(tag)
    }

    fun setEndClickable(clickable: Boolean): BankTextElement {
        this.clickable = clickable
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // The title id comes from the com.brarato.jinxiu R class, the other ids from
        // com.brarato.R.
        helper.setText(com.brarato.jinxiu.R.id.tv_title, title)
                .setText(R.id.tv_value, value)
                .setVisible(R.id.tv_end, clickable)
        // With clickable false, setVisible hides the button and no listener is set in this bind.
        if (clickable) {
            helper.setOnClickListener(R.id.tv_end) {
                context.getSystemService(Context.CLIPBOARD_SERVICE)
                    .let {
                        // The as? cast gives null if the service is not a ClipboardManager; the
                        // copy is then skipped, but the message is still shown.
                        it as? ClipboardManager
                    }?.setPrimaryClip(ClipData.newPlainText(null, value))
                showMsg("复制成功")
            }
        }
    }
}
