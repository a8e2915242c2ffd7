/*
 * Always reports TYPE_GENERAL, so adapters switching on getType() give it the content layout; the
 * kit stays null until setDKReport is called.
 */
package com.dorbevio.vendor.ui.util.groupdata;

import com.dorbevio.vendor.model.newapis.DigitalKitModel;

/**
 * General row of a date-grouped list, holding one DigitalKitModel.
 */
public class DkGroupDataGeneralItem extends GroupDataListItem {

    private DigitalKitModel dkReport;

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }

    public DigitalKitModel getDKReport() {
        return dkReport;
    }

    public void setDKReport(DigitalKitModel dkReport) {
        this.dkReport = dkReport;
    }
}
