package com.brarato.ui.widget

/**
 * An option of a radio group: its text and whether it is checked (isChecked is the same flag).
 */
class Radio(var name: String, var checked: Boolean) {

    var isChecked: Boolean
        get() = checked
        @JvmName("setIsChecked")
        set(value) {
            checked = value
        }
}
