/*
 * Header rows hold only a title, while content rows wrap a PreviewBillBean whose isSelected flag
 * can change.
 */
package com.brarato.service.entity.bean

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * 账单预览列表的分组条目
 */
class PreviewBillSection : SectionEntity<PreviewBillBean> {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(bill: PreviewBillBean) : super(bill)
}
