/*
 * A dialog with two actions in the theme's primary colour: a call action that runs the callPhone
 * lambda the caller supplies, and a copy action that puts fixed text on the system clipboard and
 * shows a short toast. The views are looked up only after setContentView, so each !! depends on
 * the layout containing both ids.
 */
package com.brarato.modules.promotion.ui.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog

class XianYuNoSignDialog(context: Context, val callPhone: () -> Unit) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promotion_dialog_xianyu_no_sign)
        findViewById<TextView>(R.id.txt_call_phone)!!.setTextColor(ThemeCache.primary)
        findViewById<TextView>(R.id.txt_copy)!!.setTextColor(ThemeCache.primary)
        // The dialog stays open after the call action, and the caller decides what happens next.
        findViewById<TextView>(R.id.txt_call_phone)!!.setOnClickListener {
            callPhone()
        }
        findViewById<TextView>(R.id.txt_copy)!!.setOnClickListener {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {
                val cm =
                    ClipData.newPlainText("simple text", "demo_contact")
                setPrimaryClip(cm)
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
            }

        }
    }
}
