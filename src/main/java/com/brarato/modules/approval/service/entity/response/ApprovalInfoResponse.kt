package com.brarato.modules.approval.service.entity.response

/**
 * Numeric fields default to 0 and text fields to null, so a field missing from the response reads
 * the same as an explicit 0.
 */
class ApprovalInfoResponse {
    var id = 0 //流程id
    var contractId = 0 // 预约管理ID
    var reviewDesc: String? = null // 备注信息
    var bizType = 0 // ：1 在线合同 3：续约流程'
    var status = 0 // 1 我发起的 '
    var firstName: String? = null // 租客姓名
    var rentStart: String? = null // 租期开始
    var rentEnd: String? = null // 租期结束
    var cell: String? = null // 单元
    var building: String? = null // 楼栋号'
    var room: String? = null // 房号'
    var houseId = 0
    var paymentCycle = 0 // 付款方式'
    var depositType = 0 // 定金类型' 5:自主定义
    var depositConList: List<DepositConListBean>? = null
    /**
     * A Float, so part of a month can be held, e.g. 1.5.
     */
    var advance = 0f // 租客应交月份数'
    var advanceType = 0 // 租客应交时间
    /**
     * Codes: 1 network, 2 electricity, 3 gas, 4 water, 5 heating, 99 custom.
     */
    var scattType = 0 // 分摊类型' 1:自主网络 2:电 3:气 4:水 5:取暖 99:自主定义'
    var scattCon: String? = null
    var depositCon: String? = null // 定金内容
    var feeCon: String? = null // 费用内容
    var scattConList: List<ScattConListBean>? = null
    var yearSubCon: String? = null // 年付内容’
    var mobilePhone: String? = null // 租客手机号'
    var idNum: String? = null // 租客证件号'
    var yearValue = 0 // 年付比例
    var reviewTime: String? = null // 审核时间
    var serialNum: String? = null // 预签约流水号（毫秒）
    var addressFull: String? = null // 完整地址省市区 楼栋号 单元号 房号
    var createTime: String? = null // 创建时间
    var reviewTimeStr: String? = null // 审核时间
    var price = 0f // 合同租金
    var propertyPrice = 0f
    var remark: String? = null
    var secondName: String? = null // 房间列表渲染页面用的名称
    var createUserName: String? = null // 签约顾问
    var roomId = 0 // 房间id'
    var estateName: String? = null // 小区名字’
    var yearType = 0 // 年付方式（1:开启自动展期 2:固定次数）
    var sginUserName: String? = null // 续约客服
    var smobilePhone: String? = null // 租客手机号，脱敏
    var sidNum: String? = null // 租客证件号，脱敏
    var restHour = 0 // 剩余时间小时
    var diffDay: String? = null // 租约整时间
    var actSginTime: String? = null // 线上合同签约时间
    /**
     * 0 means the room has no flatmate, and any other value is the flatmate's id.
     */
    var flatmateId = 0 // 有这个字段 就是这间房源有室友，字段为0 表示没有室友
    var feeConStrList: MutableList<String?>? = null
    var advanceStr // 应交信息
            : String? = null
    var createTimeStr // 创建时间
            : String? = null
    var propertyPriceStr // 物业费信息
            : String? = null
    var certificateCode = 0
    var channelType = 0
        /**
         * Other code can only read this. Its value comes from the parsed response.
         */
        private set
    var imageCount: List<String>? = null
        private set
    var fimageCount: MutableList<String>? = null
        private set

    /**
     * The price is a Float, so a value such as 333.00 is held as 333.0.
     */
    class DepositConListBean {
        /**
         * price : 333.00
         * name : 定金
         */
        var price = 0f
        var name: String? = null
    }

    class ScattConListBean {
        var scattMergeStr: String? = null
        var scattMergeType = 0
        var price = 0f
        var timeSlot: String? = null
    }
}
