package com.lantavo.spark.dpweb.entity

/**
 * The two Boolean flags default to false, while every other field defaults to null. A missing flag
 * therefore reads as false, but callers must still handle an explicit null.
 */
data class JsUserInfoEntity(
    val bindCardFlag: Boolean? = false,//是否绑卡
    val biometricToken: String? = null,//token
    val email: String? = null,//邮箱
    val emailMarketingOptedStatus: String? = null,//接收营销邮件状态
    val emailMarketingOptedTime: String? = null,//更新接收营销邮件的时间
    val firstName: String? = null,//名
    val id: String? = null,//用户id
    val lastName: String? = null,//姓
    val mobileNo: String? = null,//手机号
    val mobileNoPrefix: String? = null,//手机号前缀
    val renewalCustomerEmail: String? = null,//续费邮箱
    val renewalType: String? = null,//续费类型
    val token: String? = null,//token
    val updatePwdFlag: Boolean? = false//是否有密码
)
