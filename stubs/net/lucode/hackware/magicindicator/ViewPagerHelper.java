/*
 * Stand-in for MagicIndicator's ViewPagerHelper: the indicator follows the pager's pages.
 */
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        // Unlike the library's bind, this one does not forward scroll state changes, and it
        // selects the current page at once.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
