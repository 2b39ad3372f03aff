package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.brarato.R

/**
 * An input that tells when text was pasted into it (after the paste is in its text).
 */
class XEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle) {

    private var pasteListener: (() -> Unit)? = null

    fun onPaste(listener: () -> Unit) {
        pasteListener = listener
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        val handled = super.onTextContextMenuItem(id)
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            pasteListener?.invoke()
        }
        return handled
    }
}
