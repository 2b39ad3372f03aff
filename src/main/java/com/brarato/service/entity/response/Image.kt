/*
 * Mutable, serializable image record where every field has a default. Its own comment says status
 * 1 means valid and 0 deleted.
 */
package com.brarato.service.entity.response

import java.io.Serializable

/**
 * 房屋图片
 */
class Image : Serializable {
    var bizId: Int = 0
    var bizStatus: Int = 0
    var companyId: Int = 0
    var cover: Int = 0
    var description: String? = null
    var houseId: Int = 0
    var id: Int = 0
    var imagelabelId: Int = 0
    var isCommon: Int = 0
    var label: String? = null
    var serialNum: Int = 0
    var type: Int = 0
    var estateId: Int? = 0

    //房间的属性
    var name: String = ""           //图片名称
    var extName: String = "jpg"     //扩展名
    var fileName: String = ""       //C图片文件名
    var status: Int = 1             //C图片状态 (0删除，1有效)
    /**
     * Nullable, unlike most ids here. House images leave it unset and room images fill it.
     */
    var settingItemId: Int? = 0     //C设施配置id（房源没传，房间传）
    var imageUrlFull: String = ""   //C完整图片地址
}
