/*
 * Carries one trade record, pairing numeric codes such as trade type and pay sub-channel with
 * display strings.
 */
package com.brarato.modules.wallet.service.enity.response

import java.io.Serializable

/**
 * Serializable requires every field to be serializable; all here are String, Int or Float.
 */
data class TradeResponse(val tradeTime: String, val tradeType: Int, val tradeBal: Float, val totalBal: Float,
                         val address: String, val name: String, val tradeItemType: Int, val fee: Float,
                         val payAmount: Float, val paySubChannel: Int, val orderNo: String, val tradeItemTypeStr: String,
                         val paySubChannelStr: String, val tradeTypeStr: String, val incomeFlag: Int) : Serializable
