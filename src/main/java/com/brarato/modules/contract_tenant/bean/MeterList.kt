package com.brarato.modules.contract_tenant.bean

/**
 * 表实体列表
 *
 * @property data 表数据
 */
data class MeterList(val data : List<Meter>, val otherData : List<Meter>)
