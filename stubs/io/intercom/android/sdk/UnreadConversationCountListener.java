/*
 * Stand-in for the Intercom Android SDK's UnreadConversationCountListener (see Intercom).
 */
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {

    void onCountUpdate(int unreadCount);
}
