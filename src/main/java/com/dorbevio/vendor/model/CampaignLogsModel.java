/*
 * Describes one campaign delivery log entry built on MessageModel: the campaign code, a reference,
 * a send time, a log status, response text and a list of notification ids. It only stores values
 * and has no logic of its own.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.MessageModel;

import java.util.List;

public class CampaignLogsModel extends MessageModel {
	
	/**
	 * Fixes the serialization version, so instances stay compatible across builds as long as this
	 * value is left unchanged.
	 */
	private static final long serialVersionUID = 3915827857709587752L;
	
	/**
	 * Declares no members, so it can only be referred to as a type.
	 */
	public interface ValidateUpdateCampaign{  } 
	
	private String campaignCode;
	private String reference;
	private Long sentTime;
	private Integer logStatus;
	private String reponseMessage;
	/**
	 * Starts as null, not as an empty list, until setNotificationIds is called.
	 */
	private List<String> notificationIds; 
	
	public String getCampaignCode() {
		return campaignCode;
	}
	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public Long getSentTime() {
		return sentTime;
	}
	
	public void setSentTime(Long sentTime) {
		this.sentTime = sentTime;
	}
	public Integer getLogStatus() {
		return logStatus;
	}
	public void setLogStatus(Integer logStatus) {
		this.logStatus = logStatus;
	}
	public String getReponseMessage() {
		return reponseMessage;
	}
	public void setReponseMessage(String reponseMessage) {
		this.reponseMessage = reponseMessage;
	}
	public List<String> getNotificationIds() {
		return notificationIds;
	}
	public void setNotificationIds(List<String> notificationIds) {
		this.notificationIds = notificationIds;
	}
	
	
}
