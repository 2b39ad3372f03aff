package com.brarato.base.utils

import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.widget.EditText

object ViewUtils {

    /**
     * A hint drawn at [sp] size, whatever the text size of its view.
     */
    @JvmStatic
    fun smallHint(sp: Int, hint: String): SpannableString {
        val text = SpannableString(hint)
        text.setSpan(AbsoluteSizeSpan(sp, true), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    @JvmStatic
    fun fromHtml(html: String?): Spanned = Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)

    /**
     * Keeps at most [decimal] digits after the dot in what is typed; returns the watcher added.
     */
    @JvmStatic
    fun keepDecimal(editText: EditText, decimal: Int): TextWatcher {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val dot = s.indexOf('.')
                if (dot >= 0 && s.length - dot - 1 > decimal) {
                    s.delete(dot + decimal + 1, s.length)
                }
            }
        }
        editText.addTextChangedListener(watcher)
        return watcher
    }
}
