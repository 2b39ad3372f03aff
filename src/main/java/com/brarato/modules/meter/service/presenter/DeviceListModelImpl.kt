/*
 * Runs remote device operations for a list screen and reports only successes to the listener. Each
 * method builds the call and subscribes with enqueue, bound to the given lifecycle provider. It
 * then calls the matching listener method, and none of them reports failures itself.
 */
package com.brarato.modules.meter.service.presenter

import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceLockStatusResponse
import com.trello.rxlifecycle3.LifecycleProvider

/**
 * 设备列表的远程操作：开锁、电表和水表的通断；结果交给 [listener]
 */
class DeviceListModelImpl(private val provider: LifecycleProvider<*>, private val listener: DeviceListListener) {

    /**
     * Declared as a getter, so every access creates the service anew from Net.rxRetrofit.
     */
    private val service: DeviceService get() = Net.rxRetrofit.create(DeviceService::class.java)

    fun lockRemoteOpen(lockId: Int) {
        // After a successful open the lock's state is fetched again. The listener therefore sees
        // lockRemoteOpenSuccess first and later getLockStateSuccess with the new state.
        service.lockRemoteOpen(lockId).enqueue(provider) {
            listener.lockRemoteOpenSuccess()
            getLockState(lockId)
        }
    }

    fun getLockState(lockId: Int) {
        service.lockStatus(lockId).enqueue(provider) { listener.getLockStateSuccess(it) }
    }

    fun eleSwitchOn(id: Int) {
        service.eleSwitch(id, SWITCH_ON).enqueue(provider) { listener.eleSwitchOnSuccess() }
    }

    fun eleSwitchOff(id: Int) {
        service.eleSwitch(id, SWITCH_OFF).enqueue(provider) { listener.eleSwitchOffSuccess() }
    }

    fun waterSwitchOn(id: Int) {
        service.waterSwitch(id, SWITCH_ON).enqueue(provider) { listener.waterSwitchOnSuccess() }
    }

    fun waterSwitchOff(id: Int) {
        service.waterSwitch(id, SWITCH_OFF).enqueue(provider) { listener.waterSwitchOffSuccess() }
    }

    fun hotWaterSwitchOn(id: Int) {
        service.hotWaterSwitch(id, SWITCH_ON).enqueue(provider) { listener.hotWaterSwitchOnSuccess() }
    }

    fun hotWaterSwitchOff(id: Int) {
        service.hotWaterSwitch(id, SWITCH_OFF).enqueue(provider) { listener.hotWaterSwitchOffSuccess() }
    }

    interface DeviceListListener {
        fun lockRemoteOpenSuccess()
        fun eleSwitchOnSuccess()
        fun eleSwitchOffSuccess()
        fun waterSwitchOnSuccess()
        fun waterSwitchOffSuccess()
        fun hotWaterSwitchOnSuccess()
        fun hotWaterSwitchOffSuccess()
        fun getLockStateSuccess(response: DeviceLockStatusResponse)
    }

    /**
     * These are the path segments passed as the action parameter of the switch endpoints in
     * DeviceService.
     */
    private companion object {
        const val SWITCH_ON = "switch-on"
        const val SWITCH_OFF = "switch-off"
    }
}
