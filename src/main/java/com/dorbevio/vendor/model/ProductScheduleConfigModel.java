/*
 * Holds a product schedule setting: a duration, an order position, a message string and a schedule
 * date.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.MessageModel;

public class ProductScheduleConfigModel extends MessageModel {

	private static final long serialVersionUID = -466693517313077649L;
	private Integer scheduleDuration;
	private Integer scheduleOrder;
	/**
	 * A String message kept by this class; its getMessage/setMessage read and write only this
	 * field.
	 */
	private String message;
	private Long scheduleDate;
	
	public Integer getScheduleDuration() {
		return scheduleDuration;
	}
	public void setScheduleDuration(Integer scheduleDuration) {
		this.scheduleDuration = scheduleDuration;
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
	/**
	 * Stored as a Long with no default.
	 */
	public Long getScheduleDate() {
		return scheduleDate;
	}
	public void setScheduleDate(Long scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
	
}
