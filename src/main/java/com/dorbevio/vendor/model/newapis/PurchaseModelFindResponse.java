/*
 * Find-result wrapper whose items are PurchasePlanModel objects, adding a nullable lastSyncTime
 * value beside the FindResultModel base data.
 */
package com.dorbevio.vendor.model.newapis;

public class PurchaseModelFindResponse extends FindResultModel<PurchasePlanModel> {

    private static final long serialVersionUID = -8139635778442053329L;
    private Long lastSyncTime;

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

}
