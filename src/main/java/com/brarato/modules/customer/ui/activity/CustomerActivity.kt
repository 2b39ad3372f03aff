/*
 * Hosts three pager pages from a fixed fragment list whose order matches the tab titles: private
 * leads, public leads and tenant search. The action bar gets a search item and an add item. A
 * search term is posted on the bus as FilterBySearchEvent and is also passed straight to the
 * tenant search page. The add item opens the lead edit screen.
 */
package com.brarato.modules.customer.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.brarato.R
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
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

    /**
     * Kept as a field so that search can call it directly as well as list it among the pages.
     */
    private val customerSearch = CustomerSearchFragment()

    override fun setTitleText(): String = "客源"

    override fun setViewpagerTitleDataList(): Array<String> = arrayOf("私盘房源", "公盘房源", "找租客")

    /**
     * The index order must match the titles above, because a page change looks fragments up by
     * position.
     */
    private val pages = listOf(HouseDevelopFragment.newInstance(1), HouseDevelopFragment.newInstance(2), customerSearch)

    override fun createFragments(): List<Fragment> = pages

    /**
     * A lead page loads by itself only when it is the first one shown; the others load when turned to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only lead pages refresh on selection; the tenant search page fails the cast and is
        // skipped.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                (pages[position] as? HouseDevelopFragment)?.refreshFirstPage()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item ids 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(0, 1, 0, "搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(0, 2, 1, "录入房源").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // A fresh input field is built per tap. The query runs only from the positive button,
            // and the negative button just dismisses the dialog.
            1 -> EditText(this).let { input ->
                input.hint = "姓名 / 电话"
                AlertDialog.Builder(this).setTitle("搜索").setView(input)
                    .setPositiveButton("搜索") { _, _ -> search(input.text.toString()) }
                    .setNegativeButton("取消", null)
                    .show()
            }
            2 -> startActivity<HouseDevelopEditActivity>()
        }
        // Every item is reported as handled, including ids this menu never added.
        return true
    }

    /**
     * An empty string is still sent on as a search term.
     */
    private fun search(text: String) {
        Bus.send(FilterBySearchEvent(text))
        customerSearch.getSearchList(text)
    }
}
