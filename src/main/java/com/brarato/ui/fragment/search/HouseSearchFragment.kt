/*
 * Turns a house list fragment into a search results screen for the business type passed to
 * newInstance under the "bizType" argument. The first-content hook and the drop-down filter menu
 * are overridden to do nothing. After the inherited view setup, the count, sub-menu and
 * change-image views are hidden. Loading is driven only by getSearchList, which writes into the
 * inherited requestMap and then calls onRefresh.
 */
package com.brarato.ui.fragment.search

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import com.brarato.R
import com.brarato.base.utils.EmptyUtils
import com.brarato.filter.DropDownMenu
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.house.ui.fragment.typenew.HouseListFragment

class HouseSearchFragment : HouseListFragment(), OnSearch {

    companion object {
        fun newInstance(type: HouseBizTypeEnum): HouseSearchFragment {
            return HouseSearchFragment().apply {
                arguments = bundleOf("bizType" to type)
            }
        }
    }

    /**
     * Empty override, so the base class's first-content step does nothing on this screen.
     */
    override fun getFirstContent() {}

    /**
     * Returns false and leaves both the menu and requestMap untouched.
     */
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView is safe to call here because super.onViewCreated has already run with a
        // created view.
        requireView().apply {
            findViewById<TextView>(R.id.tvCount).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.subMenu).visibility = View.GONE
            findViewById<ImageView>(R.id.changeImg).visibility = View.GONE
        }
    }


    override fun getSearchList(newText: String) {
        // Blank search text shows the empty view and skips any request, so results from an earlier
        // search do not reload.
        if (EmptyUtils.isEmpty(newText)) {
            showContentEmptyView()
        } else {
            // The page is reset to 1 before the key changes, so a new keyword starts from the
            // first page instead of the previous query's page.
            requestMap["pageNum"] = 1
            requestMap["searchKey"] = newText
            onRefresh()
        }
    }
}
