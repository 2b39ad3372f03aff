/*
 * Stand-in for MagicIndicator's IPagerNavigator (net.lucode.hackware.magicindicator): what an
 * indicator shows, told of the pager's page changes.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void notifyDataSetChanged();
}
