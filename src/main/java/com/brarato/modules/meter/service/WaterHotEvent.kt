package com.brarato.modules.meter.service

/**
 * 热水事件
 */
class WaterHotEvent(val state: DeviceState)
