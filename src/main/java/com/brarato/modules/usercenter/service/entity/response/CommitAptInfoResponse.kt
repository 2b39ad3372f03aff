package com.brarato.modules.usercenter.service.entity.response

/**
 * Description: 提交审核信息返回实体类
 */
class CommitAptInfoResponse constructor(
    val id: Int = 0,
    val userName: String,
    val password: String,
    val ca: Int = 0,     /*CA认证：0（未认证），1（已认证）*/
    val uid: String,
    val firstName: Any,
    val lastName: Any,
    val fullName: Any,
    val gender: Int = 0,   /*性别：1（男性），2（女性），0（不显示）*/
    val email: Any,
    val mobilePhone: String,
    val country: Any,
    val occupation: Int = 0,
    val company: Any,
    val hobby: Any,
    val description: String,
    val photo: String,
    val idCard: Any,
    val idCardType: Any,
    val status: Int = 0,    /*账号状态：1（未启用），2（已启用），3（异常），4（注销）*/
    val wechat: Any,
    val weibo: Any,
    val alipay: Any,
    val qq: Any,
    val isLandlord: Any,
    val createTime: Long = 0,
    val updateTime: Long = 0,
    val registTime: Any,
    val applyTime: Long = 0,
    val reviewTime: Any,
    val registType: Int = 0,
    val phonecountryCode: Any,
    val inboxCount: Int = 0,
    val parentId: Any,
    val cityId: Int = 0,
    val houseNum: Int = 0,
    val flatName: String,
    val flatDesc: Any,
    val bizType: String,        /*主体店 : ZTD, 加盟店: JMD*/
    val linkManName: String,
    val linkManTel: String,
    val openid: Any,
    val unionid: String,
    val wechatheadimgurl: String,
    val subscribe: Int = 0,
    val subscribetime: Any,
    val constellation: Any,
    val generation: Any,
    val cityArea: String,
    val salt: Any,
    val qrcodeId: Int = 0,
    val qrcode: Any,
    val remark: Any,
    val idNumPhoto: String,
    val idNumAddress: String,
    val contact: String
)
