/*
 * Holds the full detail of one contract as an immutable value: identifiers, tenant contact, rent
 * terms, fee and deposit lists, room items, instalment notes and button flags. It has no methods
 * of its own. As a data class it gets equals, hashCode, toString, copy and componentN built from
 * every constructor property. Several codes come paired with a text form, such as status with
 * statusStr.
 */
package com.brarato.modules.contract.service.entity.response

import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.contract_tenant.bean.RoomItem

data class ContractDetailResponse(
    val payTime: String = "",
    val roomId: Int = 0,
    val actSginTime: String = "",
    val building: String? = null,
    val advance: Int = 0,
    val addFee: List<AddFeeItem>?,
    val payType: String = "",
    val unrentStatus: Int = 0,
    val advanceType: Int = 0,
    val price: Number = 0,
    val payMethod: String = "",
    val id: Int = 0,
    val scattType: Int = 0,
    val serialNum: String = "",
    val unrentStatusStr: String = "",
    val firstName: String = "",
    val mobilePhone: String = "",
    val deposit: Float = 0f,
    val status: Int = 0,
    val scattCon: String = "",
    val conRentEnd: String = "",
    val addressFull: String = "",
    val houseId: Int = 0,
    val bizType: Int = 0,
    val statusStr: String = "",
    val tagId: Int = 0,
    val contractTag: String = "",
    val depositCon: String = "",
    val rentType: Int = 0,
    val remark: String = "",
    val depositFee: List<DepositFeeItem>?,
    val cell: String? = null,
    val feeCon: String = "",
    val estateName: String = "",
    val paymentCycle: Int = 0,
    val rentStart: String = "",
    val signName: String = "",
    val billType: Int = 0,
    val contractPdf: String = "",
    val room: String = "",
    val buildingId: Int = 0,
    val conType: Int = 0,
    val contractNum: String = "",
    val scattTypeStr: String = "",
    val depositType: Int = 0,
    val contractType: Int = 0,
    val contractTypeStr: String = "",
    val contractImage: List<String>,
    val deliveryDate: String? = null,

    /**
     * 生活费用，结构与合租计量 Meter 相同
     */
    val livingCosts: List<Meter>?,

    /**
     * 房间item信息
     * */
    val roomItems: List<RoomItem>,

    /**
     * 分期备注
     * */
    val scatts: List<ScattItem>,

    /**
     * 顶部按钮权限标识
     * */
    val btnRenew: Int,
    val btnReset: Int,
    val btnDel: Int,
    val btnPay: Int,
    val btnCheckOut: Int,
    val binding: Int,

    val canSendMsg:Int=0,

    val flatmateId: Int,
    val fldId: Int,
    /**
     * 交屋状态
     * */
    val deliveryStatus: Int,

    /**
     * 租售信息-包含费用
     * */
    val rentContainFee: List<String>

)
