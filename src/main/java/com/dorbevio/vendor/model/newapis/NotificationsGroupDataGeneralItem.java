/*
 * Wraps one NotificationModel as a grouped-list entry; getType returns the inherited TYPE_GENERAL
 * constant for every instance, whatever notification it holds.
 */
package com.dorbevio.vendor.model.newapis;

import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;

public class NotificationsGroupDataGeneralItem extends GroupDataListItem {
	

	private NotificationModel notifications;

	@Override
	public int getType() {
		return TYPE_GENERAL;
	}

	public NotificationModel getNotifications() {
		return notifications;
	}

	public void setNotifications(NotificationModel notifications) {
		this.notifications = notifications;
	}

}
