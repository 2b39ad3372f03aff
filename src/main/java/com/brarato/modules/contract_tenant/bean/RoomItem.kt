package com.brarato.modules.contract_tenant.bean

import com.google.gson.annotations.SerializedName
import com.brarato.service.image.ServerImage

import java.io.Serializable

/**
 * 房屋移交
 */
class RoomItem(
        val id: Int,
        val csaId: Int,
        @SerializedName(value = "way", alternate = ["status"])
        val way: Int,
        val commonArea: Int,
        val typeId: Int,
        val subTypeId: Int,
        val itemId: Int,
        @SerializedName(value = "tname", alternate = ["typeName"])
        val tname: String,
        @SerializedName(value = "sname", alternate = ["subTypeName"])
        val sname: String,
        @SerializedName(value = "iname", alternate = ["itemName"])
        var iname: String
) : Serializable {

    /** 移交价格 */
    var price: Float? = null
    /** 移交品牌 */
    var brand: String? = null
    /** 移交数量 */
    var count: Int = 0
    /** 移交备注 */
    var remark: String? = null
    /** 移交图片 */
    var images: List<ServerImage>? = null

}
