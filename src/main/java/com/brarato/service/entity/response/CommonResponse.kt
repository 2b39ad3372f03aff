package com.brarato.service.entity.response

/**
 * A page of a list: the rows of this page and how many rows there are in all.
 */
class CommonResponse<T>(
    var data: MutableList<T> = ArrayList(),
    var count: Int = 0
)
