package com.brarato.modules.customer.ui.activity

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.base.utils.Bus
import com.brarato.modules.customer.ui.fragment.CustomerSearchFragment
import com.brarato.modules.customer.ui.fragment.HouseDevelopFragment
import com.brarato.modules.filtermenu.data.event.FilterBySearchEvent
import com.brarato.ui.base.viewpager.BaseViewpagerActivity
import org.jetbrains.anko.startActivity

/**
 * 客源：私盘、公盘房源开发与找租客三页；搜索词发给三页，录入房源打开录入页
 */
class CustomerActivity : BaseViewpagerActivity() {

    private val customerSearch = CustomerSearchFragment()

    override fun setTitleText(): String = "客源"

    override fun setViewpagerTitleDataList(): Array<String> = arrayOf("私盘房源", "公盘房源", "找租客")

    override fun createFragments(): List<Fragment> =
        listOf(HouseDevelopFragment.newInstance(1), HouseDevelopFragment.newInstance(2), customerSearch)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, 1, 0, "搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(0, 2, 1, "录入房源").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> MaterialDialog.Builder(this).title("搜索")
                .input("姓名 / 电话", "", true) { _, input -> search(input.toString()) }
                .show()
            2 -> startActivity<HouseDevelopEditActivity>()
        }
        return true
    }

    private fun search(text: String) {
        Bus.send(FilterBySearchEvent(text))
        customerSearch.getSearchList(text)
    }
}
