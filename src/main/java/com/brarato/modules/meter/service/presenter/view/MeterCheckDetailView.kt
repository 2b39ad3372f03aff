/*
 * Receives the reading value, as a Float, from a smart meter's read log.
 */
package com.brarato.modules.meter.service.presenter.view

/**
 * 抄表详情：拉取到的智能表读数
 */
interface MeterCheckDetailView {
    fun setIntelligentReading(readScale: Float)
}
