/*
 * Find result over PurchaseLogModel entries that adds one lastSyncTime value; being a boxed Long,
 * it stays null until set.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.FindResultModel;

public class PurchaseLogModelFindResponse extends FindResultModel<PurchaseLogModel>{


	private static final long serialVersionUID = -146446556423575935L;

	private Long lastSyncTime;

	public Long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

}
