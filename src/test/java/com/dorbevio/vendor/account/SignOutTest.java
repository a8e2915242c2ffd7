/*
 * Robolectric tests that both ways of signing out, from the More menu and by a forced sign-out at
 * start-up over an old database, leave the app on the sign-in screen with its token, login state
 * and synced tables cleared.
 */
package com.dorbevio.vendor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;
import com.dorbevio.vendor.util.AccessPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Rule
    public final Backend backend = new Backend();

    /** Back on the sign-in screen, signed out: no token, the synced tables empty. */
    private static void signedOut(Activity screen) throws Exception {
        assertEquals(LoginActivity.class, screen.getClass());
        // The access token is cleared to the empty string.
        assertEquals("", AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", ""));
        // The default of 1 makes a missing key fail; the login state must have been written as 3.
        assertEquals(Integer.valueOf(3), AccessPreferences.get(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", 1));
        // A null credit row shows the synced tables were emptied.
        assertNull(new MasterDataAction().getDKCreditDetailsFromDB());
    }

    @Test
    public void signOutFromTheMoreMenu() throws Exception {
        // More-menu item 11 is the sign-out entry this test relies on.
        signedOut(Backend.more(backend.dashboard("9833300011", "Nair Optics"), 11));
    }

    @Test
    public void securityUpdateForcesSignOutFromTheSplash() throws Exception {
        backend.dashboard("9833300012", "Bose Watches");
        // the app is updated over a database older than the security release
        DorbevioApplication.applicationDataBase.getDatabase().setVersion(39);
        // Reopening the database over the lowered version runs the app's upgrade path, as an app
        // update would.
        DorbevioApplication.getApplication().initDorbevioDb();
        Activity splash = Backend.launch(SplashActivity.class, null);
        Backend.ok(splash);
        signedOut(Backend.next(splash));
    }
}
