package com.brarato.base.utils

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {

    /**
     * Two decimals, then trailing zeros and a trailing dot dropped: 12.50 -> "12.5", 3.0 -> "3".
     * Null or text that is no number gives "0".
     */
    @JvmStatic
    fun formatNum(num: Any?): String {
        val value = parse(num?.toString()).setScale(2, RoundingMode.HALF_UP)
        return subZeroAndDot(value.toPlainString())
    }

    /**
     * The number in [text]; null, empty or unparsable text is 0.
     */
    @JvmStatic
    fun parse(text: String?): BigDecimal =
        text?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    /**
     * Drops trailing zeros after the dot, and then the dot: "12.0" -> "12", "1.50" -> "1.5".
     */
    @JvmStatic
    fun subZeroAndDot(text: String): String =
        if (text.contains('.')) text.trimEnd('0').trimEnd('.') else text
}
