package com.brarato.modules.contract_tenant.bean

/**
 * Every field is nullable, so readers must supply their own defaults. FmSign.setAuthInfo copies
 * these fields only when authBinding is 1.
 */
data class FlatmateResponse(
    val bankId: Int?,// 银行账户Id
    val bankNo: String?,// 银行账号
    val bankSub: String?,// 支行信息
    val birthday: String?,// 生日 YYYY-MM-DD
    val checkInId: Int?,// 入住Id
    val company: String?,// 单位/岗位信息
    val constellation: Int?,// 星座
    val contact: String?,// 紧急联系人电话
    val contactPersonName: String?,// 紧急联系人姓名
    val country: Int?,// 证件分类
    val email: String?,// Email
    val firstName: String?,// 姓名
    val flatmateId: Int?,// 房客Id
    val gender: Int?,// 性别 1-男；0-女；
    val hobby: String?,// 兴趣爱好
    val idNum: String?,// 证件号码
    val idNumAddress: String?,// 证件住址
    val idNumType: Int?,// 证件类型
    val lesseeType: Int?,// 租客类型 1-同住人；2-租客；
    val mobilePhone: String?,// 手机号
    val occupation: Int?,// 职业
    val origin: Int?,// 来源 1-手工录入；2-租客；
    val originStr: String?,// 手工录入/租客
    val payee: String?,// 户名
    val photoUrl: String?,// 证件照片url
    val photoUrlFull: String?,// 证件照片完整链接
    val sign: Int?,// 房客签约0 不签约 1签约
    val status: Int?,
    val statusStr: String?,
    val telephoneCode: String?,// 手机号 国际长途区号 1为中国 除1外为国际手机号码
    val truth: Int?,//  0-自填；1-认证；2-校验；3-民政；
    val authBinding: Int?,//是否实名认证
    var realNameFlag: Int?,

    val userId: Int?
)
