/*
 * Fragment version of the pager base. Once the view exists, it copies the subclass's title array,
 * creates the fragments, requires equal counts and binds the title indicator to the pager. Child
 * pages go through childFragmentManager, so they belong to this fragment and not to its activity.
 * All setup runs in onViewCreated because requireView() fails before a view exists.
 */
package com.brarato.ui.base.viewpager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.brarato.R
import com.brarato.base.ui.BaseFragment
import com.brarato.ext.bindMagicIndicator

import kotlinx.android.synthetic.main.base_view_pager_fragment.view.*

abstract class BaseViewpagerFragment : BaseFragment() {

    private val titleList = arrayListOf<String>()
    private val fragmentList = mutableListOf<Fragment>()

    protected abstract fun setViewpagerTitleDataList(): Array<String>

    protected abstract fun createFragments(): List<Fragment>

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.base_view_pager_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewpagerTitleDataList()
        initViewpager()
        initMagicIndicator()
    }


    private fun initViewpagerTitleDataList() {
        val determineDataList = setViewpagerTitleDataList()
        titleList.clear()
        titleList.addAll(determineDataList.asList())

    }


    private fun initViewpager() {
        val tabFragmentList = createFragments()
        if (tabFragmentList.size != titleList.size) {
            throw RuntimeException("title and fragments Length discrepancy!")
        }
        fragmentList.clear()
        fragmentList.addAll(tabFragmentList)

        // Keeps only one neighbouring page on each side alive, fewer than the five in the activity
        // version.
        requireView().viewPager.offscreenPageLimit = 1
        requireView().viewPager.adapter = ViewPagerAdapter(childFragmentManager, fragmentList)
    }

    private fun initMagicIndicator() {
        // No list of title views is passed here, and this class has no resetTitle, so tab labels
        // stay as first bound.
        requireView().viewPager.bindMagicIndicator(context!!, requireView().magicIndicator, titleList)
    }

}
