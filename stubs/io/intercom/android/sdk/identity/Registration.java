/*
 * Stand-in for the Intercom Android SDK's Registration (see Intercom): the identity of a user
 * registered with Intercom.
 */
package io.intercom.android.sdk.identity;

public class Registration {

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        return this;
    }
}
