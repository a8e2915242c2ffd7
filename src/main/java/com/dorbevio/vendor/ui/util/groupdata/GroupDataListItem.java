package com.dorbevio.vendor.ui.util.groupdata;

/**
 * One row of a list grouped by date: a DateItem header (type 0) or a general item (type 1) that
 * holds one model. Adapters pick the row layout by getType().
 */
public abstract class GroupDataListItem {

    public static final int TYPE_DATE = 0;
    public static final int TYPE_GENERAL = 1;

    public abstract int getType();
}
