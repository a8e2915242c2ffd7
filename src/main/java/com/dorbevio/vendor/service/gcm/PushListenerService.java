package com.dorbevio.vendor.service.gcm;

import android.os.Bundle;

import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.NotificationModel;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.NotificationAction;
import com.dorbevio.vendor.ui.action.asynctask.TaskShowNotification;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the push messages of Google Cloud Messaging. A message's data holds the fields of a
 * NotificationModel: the notification is stored with the user's notifications, shown through
 * TaskShowNotification, and announced to the screens that list or count notifications
 * (NotificationReceived; OffersNotificationReceived as well for offers and coupons).
 */
public class PushListenerService extends GcmListenerService {

    private static final String TAG = PushListenerService.class.getName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        LOG.d(TAG, "Push message from " + from);
        JsonObject fields = new JsonObject();
        for (String key : data.keySet()) {
            fields.addProperty(key, String.valueOf(data.get(key)));
        }
        try {
            NotificationModel notificationModel = JSONAdaptor.fromJSON(fields.toString(), NotificationModel.class);
            new NotificationAction(null).storeOrUpdatePushNotification(this, notificationModel);
            new TaskShowNotification(this, notificationModel).execute();
            EventBus.getDefault().post(new NotificationReceived(true));
            if (ApplicationConstants.ACTION_CODE_OFFERS.equals(notificationModel.getAction())
                    || ApplicationConstants.ACTION_CODE_COUPONS.equals(notificationModel.getAction())) {
                EventBus.getDefault().post(new OffersNotificationReceived(true));
            }
        } catch (DorbevioException e) {
            LOG.d(TAG, "Push message not stored: " + e.getLocalizedMessage());
        }
    }
}
