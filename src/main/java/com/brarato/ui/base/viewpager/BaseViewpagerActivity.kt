/*
 * Base activity that shows a swipeable pager of fragments with a title indicator above it, filled
 * from three abstract hooks that a subclass supplies. In onCreate the title strings are copied
 * first, then the fragments are created and checked against them, then the indicator is bound, and
 * last the toolbar gets its text. The title and fragment lists belong to this class and are
 * cleared before refilling. titleViews is handed to bindMagicIndicator and is later read by
 * resetTitle.
 */
package com.brarato.ui.base.viewpager

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.bindMagicIndicator

import kotlinx.android.synthetic.main.base_view_pager_activity.*

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * @描述 通用基类viewpager activity
 */
abstract class BaseViewpagerActivity : BaseActivity() {

    private val titleList = arrayListOf<String>()
    private val fragmentList = mutableListOf<Fragment>()

    protected abstract fun setTitleText(): String

    protected abstract fun setViewpagerTitleDataList(): Array<String>

    protected abstract fun createFragments(): List<Fragment>

    private val titleViews: ArrayList<ColorTransitionPagerTitleView> = arrayListOf()

    override fun buildView(): Int {
        return R.layout.base_view_pager_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Titles must be loaded before initViewpager, because its length check compares against
        // titleList; in the other order any non-empty fragment list would throw.
        initViewpagerTitleDataList()
        initViewpager()
        initMagicIndicator()

        setToolbar(setTitleText())
    }

    private fun initViewpagerTitleDataList() {
        val determineDataList = setViewpagerTitleDataList()
        titleList.clear()
        titleList.addAll(determineDataList.asList())
    }


    protected fun resetTitle(list: ArrayList<String>) {
        // Labels are replaced only when the counts match exactly; a list of any other length is
        // ignored without error.
        if (titleViews.size == list.size) {
            for (i in titleViews.indices) {
                titleViews[i].text = list[i]
            }
        }
    }

    private fun initViewpager() {
        val tabFragmentList = createFragments()
        if (tabFragmentList.size != titleList.size) {
            throw RuntimeException("title and fragments Length discrepancy!")
        }
        fragmentList.clear()
        fragmentList.addAll(tabFragmentList)

        // Keeps up to five pages on each side of the current one alive instead of destroying them
        // while swiping.
        viewPager.offscreenPageLimit = 5
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, fragmentList)
    }

    private fun initMagicIndicator() {
        viewPager.bindMagicIndicator(this, magicIndicator, titleList, titleViews)
    }

}
