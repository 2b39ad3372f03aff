/*
 * Wraps a Bill as a row of a sectioned list adapter.
 */
package com.brarato.service.entity.bean

import com.chad.library.adapter.base.entity.SectionEntity
import com.brarato.modules.billcenter.service.entity.response.Bill

class BillSection : SectionEntity<Bill> {
    /**
     * Header rows carry only title text and no Bill.
     */
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(bill: Bill) : super(bill)
}
