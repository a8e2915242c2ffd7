/*
 * Holds one answer option's text together with the campaignGuid and questionGuid strings it is
 * linked to, as a request bean built on RequestMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

public class FeedbackAnswerOptionModel extends RequestMessageModel{

	private static final long serialVersionUID = 4715372139534321135L;
	/**
	 * Plain strings with no checks, so a missing guid arrives as null.
	 */
	private String option;
	private String campaignGuid;
	private String questionGuid;
	
	public String getOption() {
		return option;
	}
	public void setOption(String option) {
		this.option = option;
	}
	public String getCampaignGuid() {
		return campaignGuid;
	}
	public void setCampaignGuid(String campaignGuid) {
		this.campaignGuid = campaignGuid;
	}
	public String getQuestionGuid() {
		return questionGuid;
	}
	public void setQuestionGuid(String questionGuid) {
		this.questionGuid = questionGuid;
	}

	
}
