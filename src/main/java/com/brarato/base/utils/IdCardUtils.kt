/*
 * Validates id numbers in three passes: the pattern, the birth date and the weighted check
 * character.
 */
package com.brarato.base.utils

object IdCardUtils {

    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val checkCodes = "10X98765432"

    /**
     * A mainland resident id number: 18 characters, a valid birth date and the right check code.
     */
    @JvmStatic
    fun validateCard(idCard: String?): Boolean {
        val card = idCard?.trim()?.uppercase() ?: return false
        if (!card.matches(Regex("\\d{17}[\\dX]"))) return false
        val birthday = card.substring(6, 14)
        // Strict parsing rejects dates such as 20230230 that a lenient format would roll over.
        val format = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA).apply { isLenient = false }
        try {
            format.parse(birthday)
        } catch (e: java.text.ParseException) {
            return false
        }
        val sum = (0 until 17).sumOf { (card[it] - '0') * weights[it] }
        // The 17 digit-weight products, summed mod 11, index checkCodes; a remainder of 2 requires
        // 'X'.
        return checkCodes[sum % 11] == card[17]
    }
}
