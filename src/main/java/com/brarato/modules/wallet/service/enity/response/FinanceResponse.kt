/*
 * Wraps one page of wallet ledger results: paging counts plus a Finance payload holding its totals
 * and rows.
 */
package com.brarato.modules.wallet.service.enity.response

data class FinanceResponse(
        /**
         * 是否有权限标示（预留功能，当然人都有权限）
         */
        val errorCode: String,
        val pageNum: Int,
        val pageSize: Int,
        val count: Int,
        val fetchTime: Int,
        val pageTotal: Int,
        val data: Finance
)
