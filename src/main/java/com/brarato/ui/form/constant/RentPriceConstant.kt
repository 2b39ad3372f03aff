/*
 * Holds string keys for the rent and price form fields as compile-time constants in a companion
 * object, so form code shares one spelling per field.
 */
package com.brarato.ui.form.constant

class RentPriceConstant {
    companion object{
        const val ELEMENT_WHOLE = "whole"

        const val ELEMENT_SHORT_RENT = "shortRent"
        const val ELEMENT_SHORT_PRICE = "price"
        const val ELEMENT_SHORT_FEE = "fee"

        const val ELEMENT_DEPOSIT = "deposit"
        const val ELEMENT_DEPOSIT_TYPE = "depositType"

        const val ELEMENT_MONTH_RE = "monthRe"
        const val ELEMENT_QUARTER_RE = "quarterRe"
        const val ELEMENT_HALF_YEAR_RE = "halfYearRe"
        const val ELEMENT_YEAR_RE = "yearRe"

        const val ELEMENT_ADVANCE_TYPE = "advanceType"

        const val ELEMENT_SHORT_ENABLE = "enable"

        const val ELEMENT_MIN_RENT = "minRent"

        const val ELEMENT_MAX_RENT = "maxRent"

        /**
         * Unlike the camel-case keys above, this value is upper case with an underscore, so any
         * match must use this exact text.
         */
        const val ELEMENT_SHORT_DEPOSIT = "SHORT_DEPOSIT"
    }
}
