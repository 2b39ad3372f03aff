package com.brarato.ui.form

/**
 * The value of a text input (InputElement.text): the text without its surrounding blanks; no
 * text is "".
 */
internal fun textConverter(s: String?): String = s?.trim().orEmpty()

/**
 * The value of a phone input (InputElement.phone): the digits (and a leading "+") of the text,
 * without the blanks and dashes a pasted number often carries.
 */
internal fun phoneConverter(s: String?): String =
    s.orEmpty().trim().filterIndexed { i, c -> c.isDigit() || (c == '+' && i == 0) }
