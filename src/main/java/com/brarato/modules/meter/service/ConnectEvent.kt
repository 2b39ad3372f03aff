package com.brarato.modules.meter.service

/**
 * 连接事件
 */
class ConnectEvent(val state: DeviceState)
