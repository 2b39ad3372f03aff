/*
 * Shows repair work orders in two pager tabs, each a ManagerFragment for WorkOrderEnum.REPAIR
 * split by unfinished and finished status. It adds a menu item that opens WorkOrderAddActivity for
 * repairs when the REPAIR_X permission is held.
 */
package com.brarato.modules.device.ui.activity

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.utils.ext.showError
import com.brarato.enumpackage.ManagerStatusEnum
import com.brarato.enumpackage.WorkOrderEnum
import com.brarato.ext.hasPermission
import com.brarato.modules.device.ui.fragment.ManagerFragment
import com.brarato.ui.base.viewpager.BaseViewpagerActivity

class RepairActivity : BaseViewpagerActivity() {
    override fun setViewpagerTitleDataList(): Array<String> {
        return arrayOf("跟进中", "已完成")
    }

    /**
     * Fragment order follows the title array: index 0 is the UNTFINISH list and index 1 is the
     * FINISH list.
     */
    override fun createFragments(): List<Fragment> {
        return listOf(
                ManagerFragment.newInstance(WorkOrderEnum.REPAIR, ManagerStatusEnum.UNTFINISH),
                ManagerFragment.newInstance(WorkOrderEnum.REPAIR, ManagerStatusEnum.FINISH)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.item_add) {
            // Without the permission the user only gets an error message, and no screen is opened.
            if (hasPermission("REPAIR_X")) {
                WorkOrderAddActivity.actionStart(this, WorkOrderEnum.REPAIR)
            } else {
                showError(getString(R.string.tip_no_add_repair_permission))
            }
        }
        return true
    }

    override fun setTitleText(): String {
        return "报修管理"
    }
}
