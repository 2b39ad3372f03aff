/*
 * Connects a ViewPager to a MagicIndicator tab strip. A CommonNavigator gets an adapter that
 * builds a colour-changing title for each entry in titleData, wrapped in a badge holder, plus a
 * line indicator in the theme's primary colour. ViewPagerHelper.bind then sends the pager's scroll
 * and selection events to the indicator. Tapping a title moves the pager and clears that title's
 * badge.
 */
package com.brarato.ext

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.brarato.R
import com.brarato.base.cache.ThemeCache

import java.util.ArrayList

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

/**
 * ViewPager + MagicIndicator
 */
fun ViewPager.bindMagicIndicator(
    context: Context,
    magicIndicator: MagicIndicator,
    titleData: ArrayList<String>,
    titleViews: ArrayList<ColorTransitionPagerTitleView>? = null
) {
    // Adjust mode spreads the titles over the indicator's full width.
    val commonNavigator = CommonNavigator(context).apply { isAdjustMode = true }
    commonNavigator.adapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int = titleData.size

        // Runs once for each index the navigator builds a title for.
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val badgePagerTitleView = BadgePagerTitleView(context)
            val simplePagerTitleView = ColorTransitionPagerTitleView(context)
            simplePagerTitleView.text = titleData[index]
            simplePagerTitleView.textSize = 16f
            simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.black)
            simplePagerTitleView.selectedColor = ThemeCache.primary
            simplePagerTitleView.setOnClickListener {
                currentItem = index
                // Badges are removed only here, on tap; swiping to a page leaves its badge in
                // place because auto-cancel is turned off.
                badgePagerTitleView.badgeView = null
            }
            // Each created title view is appended to the caller's list when one is given.
            titleViews?.add(simplePagerTitleView)
            badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
            badgePagerTitleView.isAutoCancelBadge = false
            return badgePagerTitleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.mode = 1
            // The indicator's start edge speeds up and its end edge slows down, so the line
            // stretches and then settles during a swipe.
            indicator.startInterpolator = AccelerateInterpolator()
            indicator.endInterpolator = DecelerateInterpolator(1.6f)
            indicator.setColors(ThemeCache.primary)
            return indicator
        }
    }
    magicIndicator.navigator = commonNavigator
    magicIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    ViewPagerHelper.bind(magicIndicator, this)
}
