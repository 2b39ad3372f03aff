/*
 * Profile fields with defaults: photo starts as an empty string, not null, country starts at 1,
 * and gender 0 matches neither listed value.
 */
package com.brarato.service.entity.response

import java.io.Serializable

/**
 * 个人资料
 */
class UserInfoResponse : Serializable {
    var userId: Int = 0
    var photo: String = ""
    var firstName: String? = null
    var userName: String? = null
    var mobilePhone: String? = null
    /** 1 男, 2 女 */
    var gender: Int = 0
    /** CountryData.countryId */
    var country: Int = 1
    var idCard: String? = null
}
