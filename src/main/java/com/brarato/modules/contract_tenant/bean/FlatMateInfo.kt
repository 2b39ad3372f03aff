package com.brarato.modules.contract_tenant.bean

import com.brarato.service.image.ServerImage

import java.io.Serializable

/**
 * Serializable, so everything held in the image, sign and contact lists must also be serializable
 * for the whole object to serialize.
 */
class FlatMateInfo(
        //房客id
        var flatmateId: Int = 0,
        //房客类型 1：默认 2：房源添加
        var lesseeType: Int = 1,
        //账号
        var userId: Int? = null,
        //头像 相对路径
        var photoUrl: String? = null,
        //头像 完整路径
        var photoUrlFull: String? = null,
        //证件图片
        var certifsImages: MutableList<ServerImage>? = null,
        //手机号
        var mobilePhone: String? = null,
        //区号
        var telephoneCode: String? = null,
        //实名来源：0：默认 1：房东添加 3：房客添加 4：手机确权导入
        var origin: Int = 0,
        //实名来源
        var originStr: String? = null,
        //认证状态：0：未认证 1：已认证
        var status: Int? = null,
        //认证信息（房客认证的信息）
        //身份证/护照：1：身份证 2：护照
        var certificateCode: Int = 0,
        //实名认证：0：未认证，1：已认证
        var realNameFlag: Int = 0,
        //真实性认证：0：不合法 1：合法
        var truth: Int = 0,
        //绑定状态：0：未绑定 1：待审核 2：审核通过 3：审核不通过
        var authBinding: Int = 0,
        //名字
        var firstName: String? = null,
        //收款人
        var payee: String? = null,
        //生日
        var birthday: String? = null,
        //性别：1：默认 2：男  3; 女
        var gender: Int = 1,
        //身份证
        var idNum: String? = null,
        //证件类型 0：未知 1：身份证 2：其他 3：居住地址证明 4：驾驶证 5：护照 6：港澳台证件 7：外国人居留证 8：港澳居住证 9：台湾居住证
        var idNumType: Int = 1,
        //证件管辖地址
        var idNumAddress: String? = null,
        //地区 1：中国大陆 2：香港 3：澳门 4：台湾 5：外籍
        var country: Int = 1,
        //星座
        var constellation: Int? = null,
        //职业
        var occupation: Int? = 32,
        //公司
        var company: String? = null,
        //爱好
        var hobby: String? = null,
        //邮箱
        var email: String? = null,
        //入住类型：账单：1：个人；2：企业
        var checkInType: Int = 1,
        //签约状态：1：待签约 2：已签约
        var sign: Int = 1,
        //签字列表
        var fmSignList: ArrayList<FmSign>? = null,
        //入住人所属账单
        var checkInId: Int? = null,
        //紧急联系人
        var contact: ArrayList<Emergency>? = null,
        //所在企业
        var contactPersonName: String? = null
) : Serializable {
    fun setAuthInfo(auth: FlatmateResponse) {
        // A null binding state counts as 0, unbound.
        authBinding = auth.authBinding ?: 0
        // Identity fields are copied only when authBinding is 1. For any other value only
        // authBinding changes and the earlier identity fields stay as they were.
        if (auth.authBinding == 1) {
            realNameFlag = auth.realNameFlag ?: 0
            truth = auth.truth ?: 0
            firstName = auth.firstName
            birthday = auth.birthday
            // Null gender, idNumType and country fall back to the constructor defaults of 1. The
            // other copied fields take null as given, overwriting what was there.
            gender = auth.gender ?: 1
            idNum = auth.idNum
            idNumType = auth.idNumType ?: 1
            country = auth.country ?: 1
            constellation = auth.constellation
            occupation = auth.occupation
            company = auth.company
            hobby = auth.hobby
            email = auth.email
            idNumAddress = auth.idNumAddress
        }
    }

    /**
     * Resets the fields setAuthInfo copies, but leaves authBinding as it is.
     */
    fun clear() {
        realNameFlag = 0
        truth = 0
        firstName = null
        birthday = null
        gender = 1
        idNum = null
        idNumType = 1
        country = 1
        constellation = null
        // Cleared to null, not to the constructor default of 32.
        occupation = null
        company = null
        hobby = null
        email = null
        idNumAddress = null
    }
}
