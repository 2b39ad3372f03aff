/*
 * Pairs a month's Int and String with a mutable selection flag.
 */
package com.brarato.form.model.helpers

class MonthItem(val month: Pair<Int, String>) {
    var isSelected: Boolean = false
}
