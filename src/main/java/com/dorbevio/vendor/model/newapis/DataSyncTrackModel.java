/*
 * Records a sync's status and type as two Integer codes whose values this class does not define;
 * each reads null until set.
 */
package com.dorbevio.vendor.model.newapis;

public class DataSyncTrackModel extends MessageModel {

    private static final long serialVersionUID = 2412990443957643052L;

    private Integer syncStatus;
    private Integer syncType;

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Integer getSyncType() {
        return syncType;
    }

    public void setSyncType(Integer syncType) {
        this.syncType = syncType;
    }
}
