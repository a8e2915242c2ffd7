/*
 * Always reports TYPE_GENERAL, so adapters that switch on getType() give it the content layout
 * rather than the header one; the plan stays null until its setter runs.
 */
package com.dorbevio.vendor.ui.util.groupdata;

import com.dorbevio.vendor.model.newapis.PurchasePlanModel;

/**
 * General row of a date-grouped list, holding one PurchasePlanModel.
 */
public class PurchaseItemGroupDataGeneralItem extends GroupDataListItem {

    private PurchasePlanModel purchasePlanModel;

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }

    public PurchasePlanModel getPurchasePlanModel() {
        return purchasePlanModel;
    }

    public void setPurchasePlanModel(PurchasePlanModel purchasePlanModel) {
        this.purchasePlanModel = purchasePlanModel;
    }
}
