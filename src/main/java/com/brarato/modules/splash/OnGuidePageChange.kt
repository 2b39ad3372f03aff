/*
 * Animates the guide screen as the pager scrolls. Scroll progress cross-fades one shared image,
 * showing the current page's drawable in the first half and the next page's in the second half.
 * The image also shifts vertically by a direction that comes from comparing each offset with the
 * previous one. Selecting a page sets the background color, moves the indicator, and hides the
 * skip button on the last page.
 */
package com.brarato.modules.splash

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.brarato.R
import com.brarato.ui.widget.PageIndicator

class OnGuidePageChange(val guidePage: View) : ViewPager2.OnPageChangeCallback() {

    private val guideImg: ImageView = guidePage.findViewById(R.id.guideImg)
    private val indicator: PageIndicator = guidePage.findViewById(R.id.indicator)
    private val skipBtn: TextView = guidePage.findViewById(R.id.skipBtn)

    /**
     * Previous positionOffset, used to tell whether the offset is growing or shrinking.
     */
    private var start = 0f

    private val pages = arrayOf(R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3)
    private val colors = arrayOf(R.color.alert, R.color.labelGreen, R.color.dark)

    // set first image resource
    init {
        guideImg.setImageResource(pages[0])
    }

    /**
     * Example: offset 0.25 gives alpha 0.5 with pages[position]; offset 0.75 gives alpha 0.5 with
     * the next page's image.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // image fade out
        if (positionOffset < 0.5f) {
            guideImg.alpha = 1 - 2 * positionOffset
            guideImg.setImageResource(pages[position])
        } else {
            guideImg.alpha = (positionOffset - 0.5f) * 2
            guideImg.setImageResource(pages[nextPage(position)])
        }
        // image move in
        if ((positionOffset - start) > 0) {
            guideImg.translationY = if (positionOffset < 0.5f) -positionOffset * 100 else 0f
        }
        // image move out
        else {
            guideImg.translationY = if (positionOffset > 0.5f) (1 - positionOffset) * 100 else 0f
        }
        start = positionOffset
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // colors and pages are indexed by position, so the pager must not have more than three
        // pages.
        guidePage.setBackgroundResource(colors[position])
        indicator.select(position)
        skipBtn.visibility =
                if (position == pages.size - 1) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
    }

    /**
     * Clamps to the last index so pages stays in range while scrolling on the final page.
     */
    private fun nextPage(position: Int): Int {
        return if (position + 1 < pages.size) {
            position + 1
        } else {
            position
        }
    }
}
