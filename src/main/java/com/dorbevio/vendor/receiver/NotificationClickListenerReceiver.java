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

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put(MixpanelConstants.PROPERTY_NOTIFICATION_CODE,
                intent.getStringExtra(MixpanelConstants.PROPERTY_NOTIFICATION_CODE_EXTRA));
        // An extra the intent lacks is null here, and the analytics call leaves it out.
        for (String key : new String[]{MixpanelConstants.PROPERTY_NOTIFICATION_RECEIVED_TIME,
                MixpanelConstants.PROPERTY_CUSTOMER_CODE, MixpanelConstants.PROPERTY_MOBILE_NUMBER,
                MixpanelConstants.PROPERTY_MOBILE_ISD_CODE,
                MixpanelConstants.PROPERTY_NOTIFICATION_RECURRENCE_INDEX}) {
            eventProperties.put(key, intent.getStringExtra(key));
        }
        new MixPanelUtils().logMixpanelTrackDetails(context, MixpanelConstants.NOTIFICATION_DISMISS_EVENT, eventProperties);
    }
}
