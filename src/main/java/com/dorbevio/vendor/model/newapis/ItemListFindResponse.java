/*
 * Adds one nullable Long, lastSyncTime, to the FindResultModel result for ItemList; nothing here
 * fills it automatically.
 */
package com.dorbevio.vendor.model.newapis;

public class ItemListFindResponse extends FindResultModel<ItemList> {

	private static final long serialVersionUID = -1164487358346977600L;

	private Long lastSyncTime;

	public Long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

}
