package com.brarato.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses typed or pasted text that holds special symbols (punctuation of either width); letters,
 * digits, Chinese and spaces pass.
 */
class SymbolFilter : InputFilter {

    private val symbols = Regex("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘’；：“”。，、？《》·_-]")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? =
        if (symbols.containsMatchIn(source.subSequence(start, end))) "" else null
}
