/*
 * Hosts two pager tabs, overview and bill list, whose titles pair with createFragments by
 * position, so both lists must keep the same order.
 */
package com.brarato.modules.wallet.ui.fragment

import androidx.fragment.app.Fragment

import com.brarato.ui.base.viewpager.BaseViewpagerFragment

class OldDirectTradeFragment : BaseViewpagerFragment() {
    override fun setViewpagerTitleDataList(): Array<String> {

        return arrayOf("概览", "账单")
    }

    override fun createFragments(): MutableList<Fragment> {
        return mutableListOf(DirectOverviewFragment.newInstance(), DirectTradesFragment.newInstance())
    }
}
