/*
 * Fades a pager page by its offset from the centre: alpha is 1 at position 0, falls linearly to
 * minAlpha at -1 and 1, and stays at minAlpha beyond them.
 */
package com.brarato.ui.widget.filterBranch

import android.view.View
import androidx.viewpager.widget.ViewPager

class AlphaPageTransformer(private var minAlpha: Float) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = when {
            position < -1 -> minAlpha
            (position >= -1) and (position < 0) -> minAlpha + (1 - minAlpha) * (1 + position)
            (position >= 0) and (position < 1) -> minAlpha + (1 - minAlpha) * (1 - position)
            else -> minAlpha
        }
    }

}
