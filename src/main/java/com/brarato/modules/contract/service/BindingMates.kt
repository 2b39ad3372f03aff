/*
 * Carries one person's identity number and type, phone, check-in id and integer flags.
 */
package com.brarato.modules.contract.service

data class BindingMates (
    val authBinding: Int,
    val checkInId: Int,
    val firstName: String,
    val idNum: String,
    val idNumType: Int, //证件类型
    val mobilePhone: String,
    val olderFlag: Int,
    val sign: Int,
)
