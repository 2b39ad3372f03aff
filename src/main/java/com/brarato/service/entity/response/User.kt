package com.brarato.service.entity.response

import java.io.Serializable

/**
 * The logged-in user, as login, register and profile changes return it.
 */
class User : Serializable {
    var token: String? = null
    var userId: Int = 0
    var companyId: Int = 0
    var employeeId: Int = 0
    var superFlag: Int = 0
    var userName: String? = null
    var mobilePhone: String? = null
    var photo: String? = null
    /** 1 approved, 0 waiting for approval */
    var activityFlag: Int? = null
    var isDemo: Boolean = false
}
