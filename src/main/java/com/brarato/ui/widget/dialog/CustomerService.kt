/*
 * Shows a bottom-anchored dialog with three buttons: dial a fixed number, copy a fixed text to the
 * clipboard, or cancel, and every button closes the dialog once its action has run. gravity() and
 * anim() override BaseDialog to give bottom placement and the AnimFromBottom style.
 */
package com.brarato.ui.widget.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import androidx.annotation.StyleRes
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.makeCallByDial
import kotlinx.android.synthetic.main.dialog_cutomer_service.*

class CustomerService(context: Context) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cutomer_service)
        // Colors are read from ThemeCache once, in onCreate, so the buttons keep the primary color
        // that was current at creation.
        callBtn.setTextColor(ThemeCache.primary)
        wxBtn.setTextColor(ThemeCache.primary)

        cancelBtn.setOnClickListener { dismiss() }
        callBtn.setOnClickListener {
            makeCallByDial(context, "02100000000")
            dismiss()
        }

        wxBtn.setOnClickListener {
            // The clip label "wx" is only a description, and the second argument is the text that
            // is pasted.
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText("wx", "example_wx"))
            showMsg("复制成功")
            dismiss()
        }
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    @StyleRes
    override fun anim(): Int {
        return R.style.AnimFromBottom
    }
}
