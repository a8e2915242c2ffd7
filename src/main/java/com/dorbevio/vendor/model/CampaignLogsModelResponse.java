/*
 * Wraps one CampaignLogsModel as the message of a ResponseMessageModel reply.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.ResponseMessageModel;

public class CampaignLogsModelResponse extends ResponseMessageModel<CampaignLogsModel>{

	private static final long serialVersionUID = 6318614238828129282L;
	/**
	 * Both overrides read and write only this field.
	 */
	private CampaignLogsModel message;

	@Override
	public CampaignLogsModel getMessage() {
		return message;
	}

	@Override
	public void setMessage(CampaignLogsModel message) {
		this.message = message;
	}

	
}
