/*
 * Immutable value for a submitted reading; equality compares all four fields.
 */
package com.brarato.modules.meter.service.entity

data class MeterSubmit(val id: Int, val billStatus: Int, val scale: Float, val currDate:String)
