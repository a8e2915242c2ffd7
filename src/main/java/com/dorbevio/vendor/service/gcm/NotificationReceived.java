package com.dorbevio.vendor.service.gcm;

/**
 * EventBus event: a push notification arrived, so notification badges and lists refresh.
 */
public class NotificationReceived {

    private final boolean received;

    public NotificationReceived(boolean received) {
        this.received = received;
    }

    public boolean isReceived() {
        return received;
    }
}
