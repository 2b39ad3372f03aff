/*
 * Scales ViewPager pages by distance from center: position is clamped to [-1, 1], so the centered
 * page gets 0.9, pages at ±1 get 0.8, and -0.5 gives 0.85.
 */
package com.brarato.modules.house.share.ui.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

class CustomTransformer : ViewPager.PageTransformer {

    companion object {
        private const val MIN_SCALE = 0.8f
    }

    override fun transformPage(page: View, position: Float) {
        var pos = position
        if (pos < -1) pos = -1f else if (pos > 1) pos = 1f
        val tempScale = if (pos < 0) 1 + pos else 1 - pos
        val slope = 0.1f
        val scaleValue = MIN_SCALE + tempScale * slope
        page.scaleX = scaleValue
        page.scaleY = scaleValue
    }

}
