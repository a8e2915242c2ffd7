/*
 * Extends the generic find result for DigitalKitModel items with one extra value, lastSyncTime, a
 * Long that stays null until set.
 */
package com.dorbevio.vendor.model.newapis;

public class DigitalKitModelFindResponse extends FindResultModel<DigitalKitModel> {

	private static final long serialVersionUID = -4549299521525840412L;
	
	private Long lastSyncTime;

	public Long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
}
