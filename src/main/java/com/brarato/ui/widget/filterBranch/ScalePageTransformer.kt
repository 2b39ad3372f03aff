/*
 * Squeezes a pager page vertically by its offset from the centre: scaleY is 1 at position 0, falls
 * linearly to minScale at -1 and 1, and stays at minScale further out.
 */
package com.brarato.ui.widget.filterBranch

import android.view.View
import androidx.viewpager.widget.ViewPager

class ScalePageTransformer(private var minScale: Float) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.scaleY = when {
            position < -1 -> minScale
            (position >= -1) and (position < 0) -> minScale + (1 - minScale) * (1 + position)
            (position >= 0) and (position < 1) -> minScale + (1 - minScale) * (1 - position)
            else -> minScale
        }
    }

}
