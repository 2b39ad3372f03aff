package com.brarato.service.entity.response

import java.io.Serializable

/**
 * The house or room a new contract is for, with the dates it is still free.
 */
class RentPriceResponse : Serializable {
    /** 1 整租, 2 合租, 3 独栋 */
    var bizType: Int = 0
    var houseId: Int = 0
    var roomId: Int = 0
    var startDate: String? = null
    var endDate: String? = null
    /** Preset prices by pay cycle, each a RentPrice as JSON */
    var monthRe: String? = null
    var monthTRe: String? = null
    var quarterRe: String? = null
    var halfYearRe: String? = null
    var yearRe: String? = null
}
