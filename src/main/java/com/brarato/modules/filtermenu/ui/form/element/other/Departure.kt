package com.brarato.modules.filtermenu.ui.form.element.other

/**
 * A departure choice: departureType 1 to 5 (5 is the custom range of departureStart to
 * departureEnd), or null for none. code is the choice as one query value.
 */
data class Departure(val departureType: Int?, val departureStart: String, val departureEnd: String) {

    val code: String
        get() = when (departureType) {
            null -> ""
            5 -> "5,$departureStart,$departureEnd"
            else -> departureType.toString()
        }
}
