/*
 * Stand-in for GcmListenerService of play-services-gcm (Google Cloud Messaging), which the
 * registry doesn't serve: the base class of the app's push listener. A pushed message reaches the
 * listener as onMessageReceived(from, data); here that call is made by whoever plays the push
 * service (a test), as the real base class would make it for each message that arrives.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** One pushed message: the sender and the message's data. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
