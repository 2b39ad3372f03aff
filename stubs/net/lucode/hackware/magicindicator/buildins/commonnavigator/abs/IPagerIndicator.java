/*
 * Stand-in for MagicIndicator's IPagerIndicator: the mark under the selected tab, given the tabs'
 * left and right edges.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPositionDataProvide(int[] lefts, int[] rights);

    void onPageSelected(int position);
}
