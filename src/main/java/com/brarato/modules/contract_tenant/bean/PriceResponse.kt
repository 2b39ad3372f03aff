package com.brarato.modules.contract_tenant.bean

/**
 * 房源各付款周期的租金：月付、两月付、季付、半年付、年付
 */
data class PriceResponse(
    val monthRe: Price? = null,
    val monthTRe: Price? = null,
    val quarterRe: Price? = null,
    val halfYearRe: Price? = null,
    val yearRe: Price? = null
) {
    /** 一个周期的租金，enable 为是否启用 */
    data class Price(val enable: Boolean = false, val price: Float? = null)
}
