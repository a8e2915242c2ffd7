/*
 * Immutable event carrying one flag, fixed at construction and read back through isReceived.
 */
package com.dorbevio.vendor.service.gcm;

/**
 * EventBus event: an offer notification arrived.
 */
public class OffersNotificationReceived {

    private final boolean received;

    public OffersNotificationReceived(boolean received) {
        this.received = received;
    }

    public boolean isReceived() {
        return received;
    }
}
