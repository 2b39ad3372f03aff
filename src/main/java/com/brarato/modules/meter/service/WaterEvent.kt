/*
 * Wraps a single DeviceState so it can be passed around as one event object.
 */
package com.brarato.modules.meter.service

class WaterEvent(val state: DeviceState)
