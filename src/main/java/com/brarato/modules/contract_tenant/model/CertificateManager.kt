/*
 * Turns an ID card number into sex, a yyyy-MM-dd birth date and a constellation key, handing all
 * three to the callback. Nothing is called back for empty input, for numbers that fail
 * IdCardUtils.validateCard, or when parsing throws.
 */
package com.brarato.modules.contract_tenant.model

import com.brarato.base.utils.IdCardUtils
import com.brarato.ext.format
import com.brarato.ext.toDate

object CertificateManager {
    fun parse(num: String?, callback: (sex: Int, birth: String, constellationId: Int) -> Unit) {
        if (num.isNullOrEmpty()) {
            return
        }
        if (!IdCardUtils.validateCard(num)) {
            return
        }
        try {
            var sex: Int
            val birth: String
            var num1: String
            // A 15-digit number has a two-digit year, so "19" is prefixed: digits 800101 become
            // 19800101. Other lengths take the eight digits at 6..14.
            if (num.length == 15) {
                birth = "19" + num.substring(6, 12)
            } else {
                birth = num.substring(6, 14)
            }
            // digits whose parity gives the sex
            if (num.length == 15) {
                // A 15-digit number uses its last three digits. Otherwise the three before the
                // final character are used.
                num1 =
                    num.substring(num.length - 3, num.length)
            } else {
                num1 =
                    num.substring(num.length - 4, num.length - 1)
            }
            val date = birth.toDate("yyyyMMdd")!!
            // An even value gives 0 and an odd one gives 1. For example, "123" gives 1.
            sex = if (num1.toInt() % 2 == 0) {
                0
            } else {
                1
            }

            val formatBirth = date.format("yyyy-MM-dd")

            val constellationId = formatBirth.toDate("yyyy-MM-dd")!!.constellationKey()
            callback(sex, formatBirth, constellationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
