package com.brarato.enumpackage

/**
 * Smart device kinds; typeId is the id the server and the device type list use.
 */
enum class DeviceTypeEnum(val typeId: Int) {
    DEVICE_TYPE_LOCK(1),        //门锁
    DEVICE_TYPE_ELECTRIC(2),    //电表
    DEVICE_TYPE_WATER(3),       //冷水表
    DEVICE_TYPE_HOT_WATER(4)    //热水表
}
