package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

//台账费用详情
data class FeeCon(
        val fee: Float,
        val feeCycle: Int,
        val feeType: Int,
        val typeName: String
) : Serializable//不同收费方式显示的Item内容bean
