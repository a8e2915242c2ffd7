package com.dorbevio.vendor.model.newapis;

/**
 * This class is an extension for returning list of PaymentPGModel
 */

public class PaymentPGModelFindResponse extends FindResultModel<PaymentPGModel> {

	private static final long serialVersionUID = -4549299521525840412L;
	 /**
	  * Boxed Long: null means unset, which differs from zero.
	  */
	 private Long lastSyncTime;
	
		public Long getLastSyncTime() {
			return lastSyncTime;
		}

		public void setLastSyncTime(Long lastSyncTime) {
			this.lastSyncTime = lastSyncTime;
		}
}
