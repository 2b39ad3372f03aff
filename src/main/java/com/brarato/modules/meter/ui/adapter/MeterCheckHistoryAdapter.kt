/*
 * Binds one meter-reading record to a history row. The row shows previous and current readings
 * with their dates, a caption chosen by operationSource, the payment and a bill status label. The
 * pending status is tinted with the theme's primary color. The base adapter starts with an empty
 * list.
 */
package com.brarato.modules.meter.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.findColor
import com.brarato.ext.formatAllNum
import com.brarato.modules.meter.service.entity.MeterRecord

class MeterCheckHistoryAdapter : BaseQuickAdapter<MeterRecord, BaseViewHolder>(R.layout.item_meter_history, arrayListOf()) {

    override fun convert(helper: BaseViewHolder, item: MeterRecord) {
        // When commonType is 1, only the creation time is shown. Otherwise a middle dot and
        // flamateName are appended, with "--" standing in when flamateName is null.
        val tvName: String = if (item.commonType == 1) "" else "·" + (item.flamateName ?: "--")
        helper
                .setText(R.id.tv_name, (item.createTime ?: "") + tvName)
                .setText(R.id.tv_pre_scale, item.preScale.formatAllNum())

                .setText(R.id.tv_pre_date, item.preDate)
                .setText(R.id.tv_curr_scale, item.currScale.formatAllNum())
                .setText(R.id.tv_curr_date, item.currDate)
                .setText(R.id.tv_curr_title, when (item.operationSource) {
                    // operationSource 2 and 3 get their own captions, while 1 and every other
                    // value share the default. The previous-reading block ll_pre is shown only for
                    // 1.
                    2 -> "交割："
                    3 -> "换表："
                    else -> "本次："
                })
                .setText(R.id.tv_payment, if (item.payment != 0f) "¥" + item.payment.formatAllNum() else "")
                .setText(R.id.tv_status, when (item.billStatus) {
                    // Codes 1 to 4 map to fixed labels and anything else to a dash. The payment
                    // view is removed only for status 3, and its text carries a currency sign only
                    // when payment is non-zero, otherwise it is empty.
                    1 -> "已生成"
                    2 -> "待生成"
                    3 -> "无账单"
                    4 -> "已作废"
                    else -> "-"
                })
                .setTextColor(R.id.tv_status, if (item.billStatus == 2) ThemeCache.primary else findColor(R.color.fontLight))
                .setGone(R.id.ll_pre, item.operationSource == 1)
                .setGone(R.id.tv_payment, item.billStatus != 3)

    }

}
