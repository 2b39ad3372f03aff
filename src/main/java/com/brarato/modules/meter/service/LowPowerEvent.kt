package com.brarato.modules.meter.service

/**
 * 低电量事件
 */
class LowPowerEvent(val state: DeviceState)
