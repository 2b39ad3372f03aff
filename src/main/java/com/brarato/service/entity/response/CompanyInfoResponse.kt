/*
 * Holds a company's profile, status flags, counters and image references as an immutable value
 * that Java serialization can write and read.
 */
package com.brarato.service.entity.response

import java.io.Serializable

/**
 * Only the last four parameters have defaults, so a constructor call may omit them and get false
 * or 0, while every other field must be supplied; text fields are nullable.
 */
data class CompanyInfoResponse(
    val address: String?,
    val authStatus: Int,
    val autoApply: Int,
    val bestSignSurplusCount: Int,
    val buyIntell: Int,
    val buyWeiXin: Int,
    val cityId: Int,
    val duration: Int,
    val flatDesc: String?,
    val flatName: String?,
    val id: Int,
    val jurisdicalIdNum: String?,
    val jurisdicalImage: String?,
    val licenceImageUrlFull: String?,
    val linkManName: String?,
    val linkManTel: String?,
    val logoUrlFull: String?,
    val name: String?,
    val orgCode: String?,
    val sealImage: String?,
    val sealImageFull: String?,
    val status: Int,
    val taxCode: String?,
    val type: Int,
    val uid: String?,
    val settlePlan: Int,
    val realNameCount: Int,
    val isUsedMXB: Boolean = false,
    val isUsedZT: Boolean = false,
    val authFlag: Int = 0,
    val openMsgTemplate: Int = 0
) : Serializable
