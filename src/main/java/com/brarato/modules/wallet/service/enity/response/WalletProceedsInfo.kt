/*
 * Holds wallet balance and income figures plus integer status flags as one immutable value.
 */
package com.brarato.modules.wallet.service.enity.response

/**
 * errorCode is non-null, so every instance must supply a string.
 */
data class WalletProceedsInfo(
        val available_Vol: Float,
        val commonAvailableVol: Float,
        val curr_month_income: Float,
        val errorCode: String,
        val isOpenMXB: Int,
        val ocurr_income: Float,
        val readyPurchaseAmount: Float,
        val regAvailableVol: Float,
        val total_income: Float,
        val total_vol: Float,
        val payCodeFlag: Int,
        val canQuickBalance: Float
)
