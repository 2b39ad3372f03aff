/*
 * Edits one text remark and hands it back to the caller as an activity result. The title, starting
 * remark and hint come lazily from the intent extras "title", "remark" and "hint". onCreate fills
 * the views, limits input with a 200-character cap plus emoji and blank filters, and keeps a live
 * character count. The save button returns the text under "remark" with RESULT_OK and closes the
 * screen, so callers must start it for a result.
 */
package com.brarato.modules

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.utils.BlankFilter
import com.brarato.utils.EmojiFilter

import kotlinx.android.synthetic.main.activity_remark.*

class RemarkActivity : BaseActivity() {

    private val titleText: String by lazy {
        // Falls back to the default label when the caller sends no title.
        intent.getStringExtra("title") ?: "备注"
    }

    private val remark: String? by lazy {
        intent.getStringExtra("remark")
    }

    private val hint: String? by lazy {
        intent.getStringExtra("hint")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("编辑备注")
        nameTxt.text = titleText
        hint?.let {
            remarkTxt.hint = it
        }
        remarkTxt.setText(remark)
        remarkTxt.setCursorThemeColor()
        // A null remark counts as empty, so "abc" shows "3/200" and no remark shows "0/200".
        countTxt.text = "${(remark ?: "").length}/200"
        remarkTxt.setSelection(remarkTxt.length())
        // The filters are set after setText, so they only act on later edits and leave the
        // starting remark unchecked.
        remarkTxt.filters = arrayOf(InputFilter.LengthFilter(200), EmojiFilter(), BlankFilter())
        remarkTxt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Recounts after every edit so the counter follows typing, pasting and deletes.
                countTxt.text = "${s.toString().length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        saveBtn.setOnClickListener { onSave() }
    }

    private fun onSave() {
        val data = Intent()
        // Falls back to an empty string, so the returned "remark" extra is never null.
        val remark = remarkTxt.text?.toString() ?: ""
        data.putExtra("remark", remark)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun buildView(): Int {
        return R.layout.activity_remark
    }
}
