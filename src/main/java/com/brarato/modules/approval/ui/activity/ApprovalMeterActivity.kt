package com.brarato.modules.approval.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity

/**
 * 抄表审批。Compile-only entry of the meter-reading area (issue 14): the approval list itself belongs
 * to the approval area and replaces this file when merged.
 */
class ApprovalMeterActivity : BaseActivity() {

    override fun buildView(): Int = R.layout.activity_approval_meter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("抄表审批")
    }
}
