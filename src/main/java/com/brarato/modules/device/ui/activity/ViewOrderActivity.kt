/*
 * Shows VIEWORDER work orders as two pager tabs, unfinished then finished, each backed by a
 * ManagerFragment. Unlike the repair and cleaning screens it adds no options menu, so nothing here
 * starts WorkOrderAddActivity.
 */
package com.brarato.modules.device.ui.activity

import androidx.fragment.app.Fragment
import com.brarato.enumpackage.ManagerStatusEnum
import com.brarato.enumpackage.WorkOrderEnum
import com.brarato.modules.device.ui.fragment.ManagerFragment
import com.brarato.ui.base.viewpager.BaseViewpagerActivity

class ViewOrderActivity : BaseViewpagerActivity() {
    override fun setViewpagerTitleDataList(): Array<String> {
        return arrayOf("未完成", "已完成")
    }

    override fun createFragments(): List<Fragment> {
        return listOf(
                ManagerFragment.newInstance(WorkOrderEnum.VIEWORDER, ManagerStatusEnum.UNTFINISH),
                ManagerFragment.newInstance(WorkOrderEnum.VIEWORDER, ManagerStatusEnum.FINISH)
        )
    }
    override fun setTitleText(): String {
        return "预约带看"
    }
}
