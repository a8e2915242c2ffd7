package com.dorbevio.vendor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.MixpanelConstants;

import java.util.HashMap;

/**
 * Receives the broadcast a push notification sends when the user dismisses it (built by
 * TaskShowNotification) and logs the analytics "Dismissed" event with the notification's details.
 */
public class NotificationClickListenerReceiver extends BroadcastReceiver {

    private static final String ACTION_NOTIFICATION_DISMISSED = "dorbevio_push_notification_dismissed";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_NOTIFICATION_DISMISSED.equals(intent.getAction())) {
            return;
        }
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put("NotificationCode", intent.getStringExtra("NotificationCodeExtra"));
        for (String key : new String[]{"ReceivedTime", "CustomerCode", "MobileNumber", "IsdCode", "RecurrenceIndex"}) {
            if (intent.hasExtra(key)) {
                eventProperties.put(key, intent.getStringExtra(key));
            }
        }
        new MixPanelUtils().logMixpanelTrackDetails(context, MixpanelConstants.NOTIFICATION_DISMISS_EVENT, eventProperties);
    }
}
