package com.brarato.modules.contract.service.entity.response

/**
 * 编辑中的住客信息
 */
data class EditFlatmate(
    val idNum: String? = null,
    val idNumType: Int = 1,
    val birthday: String = "",
    val gender: Int = 1,
    val country: Int = 0,
    val occupation: Int = 0,
    val company: String? = null,
    val certifsImages: List<Image>? = null,
    val serverImage: List<Image>? = null
) {
    /** 证件照片的地址 */
    data class Image(val url: String? = null)
}
