package com.brarato.modules.contract.service.entity.response

import com.brarato.service.image.Image
import com.brarato.service.image.URLImage

/**
 * 合同的签约人信息
 */
data class ContractPersonResponse(
    val firstName: String = "",
    val mobilePhone: String = "",
    val gender: Int = 1,
    val idNum: String? = null,
    val idNumType: Int = 1,
    val birthday: String? = null,
    val country: Int = 0,
    val occupation: Int = 0,
    val company: String? = null,
    val payee: String = "",
    val bankNo: String = "",
    val bankId: Int? = null,
    val certifsImages: List<URLImage>? = null
) : java.io.Serializable {
    /** 证件照片，表单显示用 */
    val serverImage: List<Image>?
        get() = certifsImages
}
