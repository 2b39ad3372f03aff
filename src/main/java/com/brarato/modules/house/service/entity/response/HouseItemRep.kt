package com.brarato.modules.house.service.entity.response

import java.io.Serializable

/**
 * isCheck, isShowDetail and count are declared in the body, so equals, hashCode, toString and copy
 * ignore them: items differing only in these compare equal, and copy() resets them to defaults.
 * bizType is a constructor var, so changing it changes hashCode while the item sits in a hashed
 * collection.
 */
data class HouseItemRep(

    val thumbnail: String?, //缩略图url

    val decorate: Int, //装修

    val space: Double = 0.0, //面积

    val flag: Int = 1, //权限标记

    val liableUserName: String,

    val liableUserPhone: String,

    val notes: String?,

    val activityStr: String?,

    val houseAddressStr: String?, //户型简写

    val houseInfoStr: String?, //房屋描述

    val address1: String?, //地址1

    val address2: String, //地址2

    val addressFull: String,

    val bathRooms: Int,

    val bedRooms: Int,

    var bizType: Int,

    val building: String?, //楼栋

    val buildingId: Int?, //楼栋ID

    val cell: String,

    val buildingAndCell: String, //楼栋单元

    val houseStatus: Int, //房源状态

    val houseColorStatus: Int, //房源状态颜色

    val estateId: Int,

    val estateName: String?, //小区名

    val flatName: String?,

    val floor: String?, //楼层

    val houseId: Int, //房源ID

    val houseStatusId: Int?,//房源状态ID

    val houseType: String, //户型

    val inRentName: String?,

    val livingRooms: Int,

    val orientation: Int, //朝向

    val orientationStr: String?,

    val price: Double = 0.0, //参考价格

    val room: String?, //房号

    val roomId: Int = 0, //房号ID

    val roomType: Int, //房源类型

    val roomTypeStr: String?, //房源类型

    val serialNum: String, //序列号

    val statusMark: Int, // 房源 图标 状态标记

    val bizStatusMark: Int,//业务状态标注

    val vacantDays: Int, //空置天数

    val contractId: Int?, //合同id

    val houseNo: String?, //房源编号

    val composeUserId: Int? = null, //管家用户ID

    val networkId: Int? = null, //网点ID

    val wholeApartmentId: Int = 0 //整栋公寓ID
) : Serializable {


    /**
     * 数组成员选择状态
     */
    var isCheck: Boolean = false


    /**
     * 是否展开
     */
    var isShowDetail: Boolean = false


    /**
     * 房源分组的数量
     */
    var count: Int = 0

}
