/*
 * Shows cleaning work orders in two pager tabs, each a ManagerFragment for WorkOrderEnum.CLEAN,
 * one for unfinished and one for finished orders. It also adds a menu item that opens
 * WorkOrderAddActivity for cleaning, but only when the user holds the CLEAN_X permission.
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

class CleanActivity : BaseViewpagerActivity() {
    /**
     * Titles are matched to fragments by position, so this order must stay in step with the list
     * from createFragments.
     */
    override fun setViewpagerTitleDataList(): Array<String> {
        return arrayOf("未完成", "已完成")
    }

    override fun createFragments(): List<Fragment> {
        return listOf(
                ManagerFragment.newInstance(WorkOrderEnum.CLEAN, ManagerStatusEnum.UNTFINISH),
                ManagerFragment.newInstance(WorkOrderEnum.CLEAN, ManagerStatusEnum.FINISH)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the add item is acted on, yet every selection, including any other item, returns
        // true.
        if (item?.itemId == R.id.item_add) {
            if (hasPermission("CLEAN_X")) {
                WorkOrderAddActivity.actionStart(this, WorkOrderEnum.CLEAN)
            } else {
                showError(getString(R.string.tip_no_add_repair_permission))
            }
        }
        return true
    }

    override fun setTitleText(): String {
        return "保洁记录"
    }
}
