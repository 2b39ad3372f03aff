/*
 * Carries an integer type code together with its value as raw text.
 */
package com.brarato.service.entity.response

class OutputValue(
    val dataType: Int,
    val dataValue: String
)
