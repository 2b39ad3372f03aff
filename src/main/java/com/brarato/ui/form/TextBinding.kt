package com.brarato.ui.form

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.brarato.R
import com.brarato.base.utils.NumberUtils

/**
 * Shows [text] in a row's input and then reports each change the user makes to [onText]. The
 * watcher of the row's last bind is removed first, so a recycled row reports to its new element
 * only, and setting the text does not report.
 */
internal fun EditText.bindText(text: CharSequence?, onText: (String) -> Unit) {
    (getTag(R.id.form_text_watcher) as? TextWatcher)?.let { removeTextChangedListener(it) }
    if (this.text.toString() != (text ?: "").toString()) {
        setText(text)
        setSelection(this.text.length)
    }
    val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) = onText(s.toString())
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    addTextChangedListener(watcher)
    setTag(R.id.form_text_watcher, watcher)
}

/** An amount as a row shows it for editing: 12.0 is "12", 12.5 is "12.5", null is empty. */
internal fun Number?.editText(): String =
    if (this == null) "" else NumberUtils.subZeroAndDot(toString().toBigDecimal().toPlainString())

/** The amount typed into a row; empty or unparsable text is null. Commas are ignored. */
internal fun String.amount(): Float? = replace(",", "").trim().toFloatOrNull()
