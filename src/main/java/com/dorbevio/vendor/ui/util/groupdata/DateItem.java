package com.dorbevio.vendor.ui.util.groupdata;

/**
 * Date header row. The date is the text shown, already formatted by the screen that builds the
 * list (for example "EEE, d MMM, yyyy").
 */
public class DateItem extends GroupDataListItem {

    private String date;

    @Override
    public int getType() {
        return TYPE_DATE;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
