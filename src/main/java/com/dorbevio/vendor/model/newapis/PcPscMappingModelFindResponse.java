/*
 * Find-result wrapper for PcPscMappingModel items that adds a nullable lastSyncTime value, carried
 * beside whatever the FindResultModel base holds.
 */
package com.dorbevio.vendor.model.newapis;

public class PcPscMappingModelFindResponse extends FindResultModel<PcPscMappingModel> {

    private static final long serialVersionUID = 6111916117390648276L;
    private Long lastSyncTime;

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }


}
