/*
 * An input filter that discards null, a lone space, or any insertion that contains a disallowed
 * character. It passes everything else through trimmed. The check runs over UTF-16 chars, so
 * characters outside the Basic Multilingual Plane show up as surrogate halves.
 */
package com.brarato.utils

import android.text.InputFilter
import android.text.Spanned

class EmojiFilter : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        return when {
            source == null -> ""
            source == " " -> ""
            // A single disallowed char drops the whole inserted text, not just that char.
            isEmoji(source) -> ""
            else -> source.trim()
        }
    }

    // true when any char lies outside the ranges allowed for plain text
    private fun isEmoji(text: CharSequence): Boolean {
        for (i in 0 until text.length) {
            // Surrogate halves lie in 0xD800–0xDFFF, which falls between the allowed ranges. So an
            // emoji stored as a surrogate pair is flagged at its first half.
            val codePoint = text[i]

            if (!(codePoint.toInt() == 0x0 ||
                            codePoint.toInt() == 0x9 ||
                            codePoint.toInt() == 0xA ||
                            codePoint.toInt() == 0xD ||
                            codePoint.toInt() >= 0x20 && codePoint.toInt() <= 0xD7FF ||
                            codePoint.toInt() >= 0xE000 && codePoint.toInt() <= 0xFFFD ||
                            codePoint.toInt() >= 0x10000 && codePoint.toInt() <= 0x10FFFF)) {
                return true
            }
        }
        return false
    }
}
