/*
 * Shows a success tip whose title, optional message and click callback are stored by show(title,
 * msg, listener) and then applied in onCreate. Because a Dialog runs onCreate only on its first
 * show, later calls on the same instance do not update the views.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.os.Bundle
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setBold
import com.brarato.ext.setTintColor
import com.brarato.ext.setVisible
import kotlinx.android.synthetic.main.dialog_success_tip.*

class SuccessTip(context: Context) : BaseDialog(context) {

    private var title: String? = null
    private var msg: String? = null

    private var text: String = "我知道了"

    private var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_success_tip)
        tip_txt.text = title
        tip_txt.setBold(true)
        // The message view is made visible only when a message was given; otherwise it keeps its
        // layout visibility.
        msg?.let {
            msg_txt.setVisible(true)
            msg_txt.text = msg
        }
        iv_tip.setTintColor()
        okBtn.setTextColor(ThemeCache.primary)
        okBtn.text = text
        okBtn.setOnClickListener {
            // The callback runs before the dialog dismisses.
            listener?.invoke()
            dismiss()
        }
    }

    fun show(
        title: String,
        msg: String? = null,
        listener: (() -> Unit)? = null
    ) {
        this.title = title
        this.msg = msg
        this.listener = listener
        show()
    }

}
