/*
 * Data class that compares filters by floors, types and noRecordSum; the two lists themselves stay
 * mutable.
 */
package com.brarato.modules.meter.service.entity

data class MeterFilter(
    val floors: ArrayList<String>,
    val types: ArrayList<Int>,
    val noRecordSum: Int
)
