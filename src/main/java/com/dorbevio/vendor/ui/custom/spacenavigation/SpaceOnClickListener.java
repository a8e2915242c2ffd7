package com.dorbevio.vendor.ui.custom.spacenavigation;

/**
 * Taps on SpaceNavigationView. Item indexes count the tabs in the order they were added, the
 * centre button left out.
 */
public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
