/*
 * Shows the outcome screen after a meter reading and offers the next step. onCreate combines the
 * canApproval extra, which actionStart supplies, with the user's meterReadingApproval preference
 * and the COSTCHECK_* permissions. When all of them allow it, the first button opens the approval
 * list and the second button goes to estate selection. Otherwise only the first button is shown,
 * and it goes to estate selection.
 */
package com.brarato.modules.meter.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.hasPermission
import com.brarato.ext.setVisible
import com.brarato.modules.approval.ui.activity.ApprovalMeterActivity
import com.brarato.modules.estate.EstateIndexActivity
import kotlinx.android.synthetic.main.activity_meter_check_result.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

//抄表结果
class MeterCheckResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("")

        //是否有审批权限
        val canApproval = intent.getBooleanExtra("canApproval", false)
        // Approval counts as open only when the preference equals exactly 1, so a null preference
        // or comm value is treated as closed.
        val isOpenApproval = UserManager.getInstance().preference?.comm?.meterReadingApproval == 1
        if (isOpenApproval && canApproval && hasPermission(this, "COSTCHECK_R")) {
            // Holding either COSTCHECK_A or COSTCHECK_D picks the first label, otherwise the
            // second label is used; both labels lead to the same screen.
            firstClickView.text = if (hasPermission(this, "COSTCHECK_A") || hasPermission(this, "COSTCHECK_D")) "去审批" else "查看待审批"
            firstClickView.setOnClickListener {
                toApproval()
            }
            secondClickView.setOnClickListener {
                toChoiceEstate()
            }
        } else {
            // INVISIBLE rather than GONE, so the hidden button still takes up its layout space.
            secondClickView.visibility = View.INVISIBLE
            firstClickView.text = "选择其他小区抄表"
            firstClickView.setOnClickListener {
                toChoiceEstate()
            }
        }

        // The tip appears exactly when approval is open and allowed but COSTCHECK_R is missing,
        // which is the case where the else branch was chosen only because of that permission.
        tipTxt.setVisible(isOpenApproval && canApproval && !hasPermission(this, "COSTCHECK_R"))
    }

    /**
     * 去审批
     */
    private fun toApproval() {
        startActivity(intentFor<ApprovalMeterActivity>())
    }

    /**
     * 去选择小区
     */
    private fun toChoiceEstate() {
        val intent = intentFor<EstateIndexActivity>("type" to 2)
        // If EstateIndexActivity is already in the back stack, CLEAR_TOP finishes the activities
        // above it, this one included, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }


    companion object {
        /**
         * canApproval falls back to false when this screen is started without the extra.
         */
        fun actionStart(context: Context, canApproval: Boolean) {
            context.startActivity<MeterCheckResultActivity>("canApproval" to canApproval)
        }
    }


    override fun buildView(): Int {
        return R.layout.activity_meter_check_result
    }
}
