/*
 * Callbacks to refresh lock, electricity or water items after a remote operation.
 */
package com.brarato.modules.meter.service.presenter.view

/**
 * 设备列表：远程操作成功后刷新
 */
interface DeviceListView {
    fun notifyLockItemSuccess()
    fun notifyEleItemSuccess()
    fun notifyWaterItemSuccess()
}
