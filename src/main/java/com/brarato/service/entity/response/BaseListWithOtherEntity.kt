/*
 * A paged list response holding paging counters, a total amount, the search key, the items and an
 * extra integer list.
 */
package com.brarato.service.entity.response

/**
 * searchKey is the only field without a default, so it must be given on construction. The numbers
 * default to 0 and both lists to null.
 */
class BaseListWithOtherEntity<T>(val pageNum: Int = 0,
                                 val pageSize: Int = 0,
                                 val offset: Int = 0,
                                 val limit: Int = 0,
                                 val count: Int = 0,
                                 val pageTotal: Int = 0,
                                 val totalAmount: Int = 0,
                                 val searchKey: String,
                                 val data: List<T>? = null,
                                 val otherData: List<Int>? = null)
