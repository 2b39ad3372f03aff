/*
 * Holds the detail of a house listing as one flat, mutable bean, with every field writable after
 * construction. Its properties start as null, or as 0, 0f or "0" for the non-null ones, so a
 * reader can't tell an unset number from a real zero. It implements Serializable so a whole
 * instance can go through Java serialization, which needs every object it holds to be serializable
 * too; the nested Estate type follows that rule.
 */
package com.brarato.modules.house.service.entity.response

import com.brarato.modules.house.detail.bean.TenantRes
import com.brarato.service.entity.response.Image
import java.io.Serializable

/**
 * Type inference makes fields such as isListed, space and departmentRouter non-null Int, Float and
 * String, so assigning null to them won't compile.
 */
class HouseDetailResponse : Serializable {
    var yzhtId : String?=null
    var fhId: String?=null
    var fhStatus: String?=null
    var fhRemark: String?=null
    var isListed = 0
    var contractId: String?=null
    var contarctStatus: String?=null
    var listTime: Long?=null
    var cityName: String?=null
    var townName: String? = null
    var serialNum: String? = null// 产证
    var liableMobilePhone: String?=null
    var liableUserId = 0
    var liableUserName: String? = null
    var districtId = 0
    var districtName: String?=null
    var rentStartSetup: Any? = null
    var address1: String? = null
    var address2: String? = null
    var feeType: Int? = null
    var imageList:List<Image>?= null
    var status = 0
    var takeHouseUserName: String?=null
    var takeHouseMobilePhone: String?=null
    var takeHouseUserId = 0
    var totalFloor = 0
    var floor /*楼层*/ = 0
    var rentableDate: String? = null//房源整租起租日期
    var rentalPhoto: String? = null
    var space = 0f
    var orientation = 0
    var orientationStr: String?=null
    var decorate = 0
    var tenant: TenantRes? = null
    var roomType = 0
    var roomTypeStr: String? = null
    var houseTitle: String? = null
    var landlordId = 0
    var landlordName: String? = null
    var estateId = 0
    var estateName: String? = null
    var bedRooms /* 房间数 */= 0
    var livingRooms /* 客厅 */ = 0
    var bathRooms /* 卫生间 */= 0
    var maxPrice: Float? = null
   var departmentId = 0
    var room: String? = null
    var amenities // todo 设施列表未解析
            : String? = null
    var buildingId = 0
    var departmentName: String? = null

    /**
     * Unlike the other ids, this one is a String with the default "0", so comparisons against it
     * must use the string form and not the number 0.
     */
    var departmentRouter = "0"
    var departmentRouterName // 前端展示的key
            : String? = null
    var amenityList: Any? = null
    var specials // todo 设施列表未解析
            : String? = null
    /**
     * This is set once, during construction, while estateId is still 0, so estate.estateId starts
     * as 0L and doesn't follow later writes to estateId. Assign estate explicitly if it must
     * match.
     */
    var estate = Estate(estateId.toLong())
    var bizId = 0 //虚拟合租ID
    var bizType = 0 //房源类型：0 表示单独房源，1表示联合房源
    var lendHouseUserId = 0
    var lendHouseUserName: String? = null
    var lendHouseUserGender = 0
    var lendHouseMobilePhone: String? = null

    /**
     * Marked Serializable because an instance is held in the estate field; without it, serializing
     * the enclosing object would throw NotSerializableException. As a data class, two instances
     * with the same estateId are equal and hash alike.
     */
    data class Estate(val estateId: Long) : Serializable

    var stylename: String? = null
    var styleid: Int? = null
    var flatName: String? = null
    var flatmateId: Int? = null
    var wechatheadimgurl: String? = null


    var leftStepCount: Int? = null
    var specialList: Any? = null
    var houseAmenities: String? = null
    var houseAmenityList: Any? = null
    var applyTime: String? = null
    var applyName: String? = null
    var applyPhone: String? = null


    var cell: String? = null
    var floorId /*楼层*/: Int? = null
    var building: String? = null
    var houseNo: String? = null
    var houseNumber: String? = null
    var houseId = 0
    var estateAddress: String? = null
    var id: Int? = null

    var companyName: String? = null
    var companyId: Int = 0
    var companyFlatName: String? = null

    var provinceId = 0
    var provinceName: String? = null
    var cityId = 0
    var addressFull: String? = null
    var townId = 0
    var areaId: Int? = null
    var houseSpace: Float? = null
    var houseLayout: String? = null
    var createUserId = 0

    var images: List<Image>? = null
    var description2: String? = null
    var roomId = 0

    var price: Float? = null
    var peopleNum = 0
    var deposit: Float? = null
    var cycle: Int? = null
    var description: String? = null
    var fee: Float? = null
    var address: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var mobilePhone: String? = null
    var thumbnail: String? = null
    var thumbnailFull: String? = null
    var photoUrl: String? = null
    var photoUrlFull: String? = null

}
