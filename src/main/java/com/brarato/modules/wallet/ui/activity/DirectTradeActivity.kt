/*
 * Screen with two pages, an overview and a bill list, for direct-connection reconciliation, built
 * by the base view-pager activity.
 */
package com.brarato.modules.wallet.ui.activity

import androidx.fragment.app.Fragment
import com.brarato.modules.wallet.ui.fragment.DirectOverviewFragment
import com.brarato.modules.wallet.ui.fragment.DirectTradesFragment
import com.brarato.ui.base.viewpager.BaseViewpagerActivity

class DirectTradeActivity: BaseViewpagerActivity() {
    /**
     * Titles are matched by position to createFragments, so both lists must keep the same order
     * and length.
     */
    override fun setViewpagerTitleDataList(): Array<String> = arrayOf("概览", "账单")

    override fun createFragments(): MutableList<Fragment> =
            mutableListOf(DirectOverviewFragment.newInstance(), DirectTradesFragment.newInstance())

    override fun setTitleText(): String = "直连对账"
}
