/*
 * Mutable bean parsed from the device list answers of DeviceService. Every list defaults to an
 * empty ArrayList and every number to 0, so a missing field reads as empty or zero rather than
 * null.
 */
package com.brarato.modules.meter.service.entity

import com.brarato.enumpackage.DeviceTypeEnum

/**
 * 设备列表：按房源分组，每组 childList 是其中的设备；count 是设备总数
 */
class DeviceListResponse {
    var data: MutableList<DataBean> = ArrayList()
    var count: Int = 0

    /**
     * One house group. Its count is read from the answer as given and is not recomputed from
     * childList.
     */
    class DataBean {
        var id: Int = 0
        var fullName: String? = null
        var count: Int = 0
        var childList: MutableList<ChildListBean> = ArrayList()

        class ChildListBean {
            var lockId: Int = 0
            var elemeterId: Int = 0
            var watermeterId: Int = 0
            var uuid: String? = null
            var sequenceId: String? = null
            var address2: String? = null
            var bizType: Int = 0
            /** 1 大门，2 内房门 */
            var commonType: Int = 0
            /** 1 在线，2 离线 */
            var onoffline: Int = 0
            /** 1 正常供电/供水，2 断电/断水 */
            var tripState: Int = 0
            /** 1 电量充足，2 低电 */
            var lowPowerFlag: Int = 0
            var meterScale: Double = 0.0

            /* 以下由列表页从分组填入 */
            var typeName: String? = null
            var typeId: Int = 0
            var typeCounts: Int = 0
            var deviceTypeEnum: DeviceTypeEnum? = null
        }
    }
}
