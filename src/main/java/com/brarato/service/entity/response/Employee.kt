/*
 * Immutable, serializable employee record. A secondary constructor builds one from just a user
 * name and employee id, setting every other field to zero or an empty string.
 */
package com.brarato.service.entity.response

import java.io.Serializable

data class Employee(
    val employeeId: Int,
    val userId: Int,
    val userName: String,
    val firstName: String,
    val mobilePhone: String,
    val postId: Int,
    val postName: String,
    val fullDesc: String,
    val gender: Int,
    val photo: String,
    val wechatheadimgurl: String
) : Serializable {
    /**
     * 只带用户名和员工id，其余字段取默认值
     */
    constructor(userName: String, employeeId: Int) : this(
        employeeId, 0, userName,
        "", "", 0,
        "", "", 0,
        "", ""
    )

    /**
     * Display text comes from firstName alone, so an employee made by the short constructor shows
     * as blank.
     */
    override fun toString(): String {
        return firstName
    }
}
