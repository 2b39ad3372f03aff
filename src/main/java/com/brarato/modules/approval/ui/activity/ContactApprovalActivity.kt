/*
 * Shows contract approvals as a paged screen with three ContractApprovalFragment pages, one for
 * each ContractStatusEnum value used here, and gives the base activity the fragments, their tab
 * titles and the screen title.
 */
package com.brarato.modules.approval.ui.activity

import androidx.fragment.app.Fragment
import com.brarato.modules.approval.constant.ContractStatusEnum
import com.brarato.modules.approval.ui.fragment.ContractApprovalFragment
import com.brarato.ui.base.viewpager.BaseViewpagerActivity

class ContactApprovalActivity : BaseViewpagerActivity() {

    override fun createFragments(): MutableList<Fragment> {
        return arrayListOf(
                ContractApprovalFragment.newInstance(ContractStatusEnum.PENDING),
                ContractApprovalFragment.newInstance(ContractStatusEnum.PASSED),
                ContractApprovalFragment.newInstance(ContractStatusEnum.REJECTED)
        )
    }

    /**
     * The titles are in the same order as the fragments in createFragments: pending, passed,
     * rejected.
     */
    override fun setViewpagerTitleDataList(): Array<String> {
        return arrayOf("待审批", "已通过", "已驳回")
    }

    override fun setTitleText(): String {
        return "合同审批"
    }

}
