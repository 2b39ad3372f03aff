/*
 * Holds one flatmate's signing-form data as a mutable, serializable bean with defaults for gender,
 * ID type, country and occupation. setAuthInfo fills it from a FlatmateResponse, copying identity
 * and profile fields only when authBinding is 1. Equality and hashing use only firstName and
 * mobilePhone, so forms with the same name and phone match in sets and maps.
 */
package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

class FmSign : Serializable {

    var guId: String? = null
    var firstName: String? = null
    var birthday: String? = null
    var telephoneCode: String? = null
    var mobilePhone: String? = null
    var gender: Int = 1
    var idNum: String? = null
    var idNumType: Int? = 1// 1 身份证 2 护照 chinaCommonVO ID_TYPES
    var country: Int = 1 //证件的国家 1 中国 2 中国香港 3 中国澳门
    var hobby: String? = null
    var occupation: Int? = 32
    var company: String? = null
    var constellation: Int? = null
    var email: String? = null
    var idNumAddress: String? = null
    var isTenant: Boolean = false

    var authBinding: Int = 0// 是否实名认证 1-实名 0-没有
    var disableFl: Int? = null// 是否可更改实名 1-不可更改 0-可以更改 实名不可更改
    var truth: Int = 0//  0-自填；1-认证；2-校验；3-民政；
    var realNameFlag: Int = 0//是否实名认证 0 未认证 1-已经认证

    fun setAuthInfo(auth: FlatmateResponse) {
        authBinding = auth.authBinding ?: 0
        // When authBinding is not 1, every other field keeps its current value. Fields copied
        // without a fallback, such as occupation, can replace a default with null.
        if (auth.authBinding == 1) {
            truth = auth.truth ?: 0
            realNameFlag = auth.realNameFlag ?: 0
            firstName = auth.firstName
            birthday = auth.birthday
            gender = auth.gender ?: 1
            idNum = auth.idNum
            idNumType = auth.idNumType ?: 1

            country = auth.country ?: 1
            constellation = auth.constellation
            occupation = auth.occupation
            company = auth.company
            hobby = auth.hobby
            email = auth.email

            idNumAddress = auth.idNumAddress

        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FmSign

        if (firstName != other.firstName) return false
        if (mobilePhone != other.mobilePhone) return false

        return true
    }

    /**
     * Built from the same two fields as equals so that equal objects hash alike; a null name or
     * phone contributes 0.
     */
    override fun hashCode(): Int {
        var result = firstName?.hashCode() ?: 0
        result = 31 * result + (mobilePhone?.hashCode() ?: 0)
        return result
    }

}
