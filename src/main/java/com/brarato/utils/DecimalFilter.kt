/*
 * An input filter for a decimal reading with at most integerMax integer digits and decimalMax
 * decimals. It rejects over-long input with a toast and accepts anything else unchanged.
 */
package com.brarato.utils

import android.text.InputFilter
import android.text.Spanned
import com.brarato.base.utils.toast

class DecimalFilter(private val integerMax: Int, private val decimalMax: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {

        // Typing "." into an empty field gives "0.".
        if (source == "." && dest.isEmpty()) return "0."

        val dotIndex = dest.indexOf(".")
        // With decimalMax 2, dest "12.34" and dstart 5, 5 - 2 = 3 ≥ 3, so a third decimal is
        // rejected.
        if (dotIndex >= 0 && dstart - dotIndex >= decimalMax + 1) {
            toast("输入读数有误，请重新输入")
            return ""
        }

        // Once the integer part is full, only "." may follow.
        if (dotIndex < 0 && dstart >= integerMax && source != ".") {
            toast("输入读数有误，请重新输入")
            return ""
        }

        // Caps the total length at integerMax + decimalMax + 1 for the dot, with no toast.
        if (dest.length >= decimalMax + integerMax + 1) return ""

        // Returning null keeps the source text as typed.
        return null
    }
}
