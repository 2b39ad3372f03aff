package com.brarato.modules.contract_tenant.bean

//台账提交
data class FishCnt(
        val targetNum: Int,
        val reachNum: Int,
        val diffNum: Int,
        val cityId: Long,
        val specialCityFlag: Int,
        val effectiveDays: Int,
        val checkStatus: Int
)
