/*
 * Immutable pair of a tab title and an icon resource id; SpaceNavigationView's addSpaceItem reads
 * both to build one menu entry.
 */
package com.dorbevio.vendor.ui.custom.spacenavigation;

/**
 * One tab of SpaceNavigationView: its title and icon.
 */
public class SpaceItem {

    private final String itemName;
    private final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }
}
