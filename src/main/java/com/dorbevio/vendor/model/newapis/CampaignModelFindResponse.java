/*
 * Find result over CampaignModel entries that adds one lastSyncTime value, a boxed Long that stays
 * null until set.
 */
package com.dorbevio.vendor.model.newapis;

public class CampaignModelFindResponse extends FindResultModel<CampaignModel>{

	private static final long serialVersionUID = -8498652193541379869L;

	private Long lastSyncTime;

	public Long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

}
