/*
 * One fee line: amount, type and cycle codes with display text.
 */
package com.brarato.modules.contract.service.entity.response

data class AddFeeItem(
    val feeCycleDesc : String = "",
    val fee : Number = 0,
    val feeTypeDesc : String = "",
    val feeType : Int = 0,
    val feeCycle : Int = 0
)
