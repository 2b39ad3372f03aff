package com.brarato.ext

import java.util.Date

/**
 * The text as a date in the given pattern, or null when it does not match (as String.toDate).
 */
fun toDate(text: String, format: String = "yyyy-MM-dd"): Date? = text.toDate(format)
