/*
 * Find-result wrapper for PlanModel items, adding a nullable lastSyncTime value beside the
 * FindResultModel base data.
 */
package com.dorbevio.vendor.model.newapis;

public class PlanModelFindResponse extends FindResultModel<PlanModel> {

    private static final long serialVersionUID = 5421465386969441319L;
    private Long lastSyncTime;

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }


}
