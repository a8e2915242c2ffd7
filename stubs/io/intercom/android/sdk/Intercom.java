/*
 * Stand-in for the Intercom Android SDK (a hosted customer-messaging service whose SDK can't be
 * used here). It opens no messenger and receives no conversations, so the unread count stays 0
 * and no listener is ever called; the user, the listeners and the launcher visibility it is
 * given are not kept.
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final String TAG = "Intercom";

    public enum Visibility {
        VISIBLE, GONE
    }

    private static Intercom sClient;

    private Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (sClient == null) {
            sClient = new Intercom();
        }
    }

    /** The client made by initialize(). */
    public static synchronized Intercom client() {
        if (sClient == null) {
            throw new IllegalStateException("Intercom.initialize() has not been called");
        }
        return sClient;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
    }

    public void removeUnreadConversationCountListener(UnreadConversationCountListener listener) {
    }

    public int getUnreadConversationCount() {
        return 0;
    }

    /** No push message can come from the service, so there is none to handle. */
    public void handlePushMessage() {
    }

    public void setLauncherVisibility(Visibility visibility) {
    }

    /** The messenger lives on Intercom's service, so it only logs the request. */
    public void displayMessenger() {
        Log.i(TAG, "displayMessenger: the Intercom messenger is not available here");
    }
}
