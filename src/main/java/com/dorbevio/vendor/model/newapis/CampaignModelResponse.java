/*
 * Response wrapper typed to CampaignModel that keeps its message in its own private field, with
 * plain accessors and no null check.
 */
package com.dorbevio.vendor.model.newapis;

public class CampaignModelResponse extends ResponseMessageModel<CampaignModel> {


	private static final long serialVersionUID = 1711256252776167734L;
	private CampaignModel message;

  public CampaignModel getMessage() {
    return message;
  }

  public void setMessage(CampaignModel message) {
    this.message = message;
  }

}
