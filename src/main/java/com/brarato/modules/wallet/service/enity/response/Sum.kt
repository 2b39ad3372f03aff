/*
 * Holds totals and counts of received and spent amounts together.
 */
package com.brarato.modules.wallet.service.enity.response

data class Sum(val receiveAmountSum: Float, val expendAmountSum: Float, val receiveCount: Int, val expendCount: Int)
