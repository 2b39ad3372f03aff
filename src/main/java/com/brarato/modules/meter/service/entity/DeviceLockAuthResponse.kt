/*
 * Holds one lock authorization record in mutable fields that Java serialization can handle. Most
 * numeric codes sit beside an optional display string, and numbers default to zero when not set.
 */
package com.brarato.modules.meter.service.entity

import java.io.Serializable

class DeviceLockAuthResponse : Serializable {
    var autherName: String? = null
    var phone: String? = null
    var status: Int = 0
    var statusStr: String? = null
    var openType: Int = 0
    var openTypeStr: String? = null
    var authType: Int = 0
    var authTypeStr: String? = null
    var startStr: String? = null
    var endStr: String? = null
    /**
     * start and end are kept separately from startStr and endStr, and nothing here keeps the two
     * forms in sync.
     */
    var start: Long = 0
    var end: Long = 0
    var deleteFlag: Int = 0
    var updateFlag: Int = 0
    var name: String? = null
    var authId: Int = 0
    var parentAuthId: Int = 0
    var enabledAuthFlag: Int = 0
    var frozenFlag: Int = 0
}
