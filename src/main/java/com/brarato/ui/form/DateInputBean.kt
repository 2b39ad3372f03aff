/*
 * Pairs a fixed date string with editable, nullable input text.
 */
package com.brarato.ui.form

data class DateInputBean(val date: String, var input: String?)
