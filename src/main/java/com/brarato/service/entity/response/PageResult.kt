/*
 * Immutable page of typed items plus paging counters. If no data is passed, it defaults to an
 * empty list, not null.
 */
package com.brarato.service.entity.response

data class PageResult<T>(
        val fetchTime: Int,
        val limit: Int,
        val offset: Int,
        val pageNum: Int,
        val pageSize: Int,
        val pageTotal: Int,
        val searchKey: String,
        val totalAmount: Int,
        val totalSum: Int,
        val count: Int,
        val parameter: Int,
        val data: List<T> = ArrayList()
)
