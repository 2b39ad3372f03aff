package com.brarato.modules.meter.service

/**
 * A device filter's choice: all devices, those on (online, switched on, low power), or those off.
 */
enum class DeviceState {
    ALL, ON, OFF
}
