/*
 * An input filter that drops insertions which are exactly one space, tab, newline or carriage
 * return, and trims leading and trailing whitespace from any other inserted text.
 */
package com.brarato.utils

import android.text.InputFilter
import android.text.Spanned

class BlankFilter : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        return when {
            // Returning an empty string discards the insertion.
            source == null -> ""
            source == " " -> ""
            source == "\t" || source == "\n" || source == "\r" -> ""
            else -> source.trim()
        }
    }
}
