/*
 * A mutable bean describing one scheduled alert: a code, the dkGUID string it is tied to, a date
 * and position in a schedule, text content with an optional document, and a completion status. Its
 * getters return exactly what the setters stored, and nothing is validated or derived.
 */
package com.dorbevio.vendor.model.newapis;

public class DigitalKitAlertScheduleModel extends MessageModel {

	private static final long serialVersionUID = -7893198026470585904L;
	private Integer alertNotificationCode;
	private String dkGUID;
	private Integer eventCompletionStatus;
	/**
	 * scheduleDate is a Long while durationInDays is a String, so any arithmetic combining them
	 * needs the duration parsed first.
	 */
	private Long scheduleDate;
	/**
	 * A boxed Integer that is null when unset, so ordering entries by it must handle null.
	 */
	private Integer scheduleOrder;
	private String message;
	private DocumentModel documentModel;
	private String title;
	private String durationInDays;
	
	
	public String getDurationInDays() {
		return durationInDays;
	}
	public void setDurationInDays(String durationInDays) {
		this.durationInDays = durationInDays;
	}
	public Integer getAlertNotificationCode() {
		return alertNotificationCode;
	}
	public void setAlertNotificationCode(Integer alertNotificationCode) {
		this.alertNotificationCode = alertNotificationCode;
	}
	public String getDkGUID() {
		return dkGUID;
	}
	public void setDkGUID(String dkGUID) {
		this.dkGUID = dkGUID;
	}
	public Integer getEventCompletionStatus() {
		return eventCompletionStatus;
	}
	public void setEventCompletionStatus(Integer eventCompletionStatus) {
		this.eventCompletionStatus = eventCompletionStatus;
	}
	
	public Long getScheduleDate() {
		return scheduleDate;
	}
	public void setScheduleDate(Long scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
	public Integer getScheduleOrder() {
		return scheduleOrder;
	}
	public void setScheduleOrder(Integer scheduleOrder) {
		this.scheduleOrder = scheduleOrder;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public DocumentModel getDocumentModel() {
		return documentModel;
	}
	public void setDocumentModel(DocumentModel documentModel) {
		this.documentModel = documentModel;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
