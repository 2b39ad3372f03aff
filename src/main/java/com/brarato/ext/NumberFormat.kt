package com.brarato.ext

import java.text.DecimalFormat

fun Any.formatNum(): String {
    // E.g. 1234.5 gives "1,234.50"; a non-number throws.
    return DecimalFormat(",##0.00").format(this)
}

/**
 * The same as [Any.formatNum], called as a plain function.
 */
@JvmName("formatNumOf")
fun formatNum(value: Any): String = value.formatNum()

fun Any.formatAllNum(): String {
    return DecimalFormat("#######0.00").format(this)

}

fun Any.formatInt(): String {
    // Rounds to a whole number, e.g. 1234.4 gives "1,234".
    return DecimalFormat(",###").format(this)

}
