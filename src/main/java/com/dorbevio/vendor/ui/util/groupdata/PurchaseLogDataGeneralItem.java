/*
 * Always reports TYPE_GENERAL, so adapters that switch on getType() give it the content layout
 * rather than the header one; the log stays null until set.
 */
package com.dorbevio.vendor.ui.util.groupdata;

import com.dorbevio.vendor.model.PurchaseLogModel;

/**
 * General row of a date-grouped list, holding one PurchaseLogModel.
 */
public class PurchaseLogDataGeneralItem extends GroupDataListItem {

    private PurchaseLogModel purchaseLogModel;

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }

    public PurchaseLogModel getPurchaseLogModel() {
        return purchaseLogModel;
    }

    public void setPurchaseLogModel(PurchaseLogModel purchaseLogModel) {
        this.purchaseLogModel = purchaseLogModel;
    }
}
