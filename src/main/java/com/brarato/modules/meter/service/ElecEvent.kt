package com.brarato.modules.meter.service

/**
 * 电事件
 */
class ElecEvent(val state: DeviceState)
