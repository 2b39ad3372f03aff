package com.brarato.modules.meter.service.entity

/**
 * One reading log of a smart meter (inteligent/read-logs); readScale is the meter's reading then.
 */
data class MeterReadInfo(val readScale: Float)
