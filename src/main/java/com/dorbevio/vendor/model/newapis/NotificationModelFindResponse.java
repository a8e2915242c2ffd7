package com.dorbevio.vendor.model.newapis;

/**
 * This model contains the notification list together with the offer time to
 * live and the notify days to live
 */

public class NotificationModelFindResponse extends
		FindResultModel<NotificationModel> {

	private static final long serialVersionUID = -2315686097850027374L;

	/**
	 * All three fields are boxed: null means unset, and unboxing one without a check throws
	 * NullPointerException.
	 */
	private Long lastSyncTime;

	/**
	 * Integer, so no unit or range is enforced; negative values are stored as given.
	 */
	private Integer offerTimeToLive;

	private Integer notifyDaysToLive;

	public Long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public Integer getNotifyDaysToLive() {
		return notifyDaysToLive;
	}

	public void setNotifyDaysToLive(Integer notifyDaysToLive) {
		this.notifyDaysToLive = notifyDaysToLive;
	}

	public Integer getOfferTimeToLive() {
		return offerTimeToLive;
	}

	public void setOfferTimeToLive(Integer offerTimeToLive) {
		this.offerTimeToLive = offerTimeToLive;
	}

}
