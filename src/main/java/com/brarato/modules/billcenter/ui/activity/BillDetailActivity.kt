package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity

/**
 * 账单详情 of the bill with the "paymentId" extra. Compile-only entry of the meter-reading area
 * (issue 14): the bill detail itself belongs to the bill area and replaces this file when merged.
 */
class BillDetailActivity : BaseActivity() {

    override fun buildView(): Int = R.layout.activity_approval_meter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账单详情 ${intent.getIntExtra("paymentId", 0)}")
    }
}
