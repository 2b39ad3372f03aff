/*
 * Pairs a label with a typed value. outputMulti accepts any type.
 */
package com.brarato.service.entity.response

class Output(
    val outputLabel: String,
    val outputMulti: Any,
    val outputValue: OutputValue
)
