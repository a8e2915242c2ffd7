/*
 * Stand-in for the Intercom Android SDK's Registration (see Intercom): the identity of a user
 * registered with Intercom.
 */
package io.intercom.android.sdk.identity;

public class Registration {

    private String userId;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
