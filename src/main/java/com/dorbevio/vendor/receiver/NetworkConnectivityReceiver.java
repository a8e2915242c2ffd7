/*
 * On every broadcast it checks network availability and passes the result to the static listener.
 * When no listener is set, the broadcast is ignored.
 */
package com.dorbevio.vendor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbevio.vendor.util.Util;

/**
 * Tells the screen set through DorbevioApplication.setConnectivityListener whether the device is
 * online each time connectivity changes.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by all instances: the listener set last receives every change until
     * it is replaced or cleared.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(Util.isNetworkAvailable(context));
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
