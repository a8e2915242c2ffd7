/*
 * Find result over UserModel entries that also carries a lastSyncTime value, which is null until
 * it is set.
 */
package com.dorbevio.vendor.model.newapis;

public class UserModelFindResponse extends
        FindResultModel<UserModel> {
    /**
     * TimeZoneModelFindResponse uses the same number, which is fine because serialization compares
     * it only against this class's own serialized form.
     */
    private static final long serialVersionUID = -3580345996190440397L;

    private Long lastSyncTime;

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

}
