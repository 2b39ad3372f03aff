package com.brarato.modules.meter.service.entity

/**
 * 智能表的一条读数记录
 */
data class MeterReadInfo(val readScale: Float? = null, val readTime: String? = null)
