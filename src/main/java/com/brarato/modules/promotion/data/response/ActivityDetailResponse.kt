/*
 * Flag and text fields with defaults; btnHiddenFlag alone defaults to 1, every other int to 0.
 */
package com.brarato.modules.promotion.data.response

data class ActivityDetailResponse(
    val openAlipayFlag: Int = 0,
    val btnFlag: Int = 0,
    val btnHiddenFlag: Int = 1,
    val enrollAvailable: Int = 0,
    val enrollBtnDesc: String = "",
    val openChannelFlag: Int = 0,
    val posterImgUrl: String = ""
)
