/*
 * Robolectric tests of the stored session: token refresh, session expiry and switching the server
 * the app calls. Tokens are read from the app's preferences and then expired on the test server,
 * so the splash's first calls meet the failure paths. The last test runs a second server and
 * points the app at it through the hidden server-switch screen.
 */
package com.dorbevio.vendor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoadWebPageActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;
import com.dorbevio.vendor.util.AccessPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Returns the preference stored under the given key, or "" when it is absent.
     */
    private static String stored(String token) {
        return AccessPreferences.get(DorbevioApplication.getContext(), token, "");
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        backend.dashboard("9844400011", "Das Mobiles");
        // This kit exists only on the server after sign-in, so a count of 1 afterwards proves a
        // sync ran after the refresh.
        backend.kit("Mohan", "9000000002", null);
        String expired = stored("nhancenow_access_token");
        // Once this access token is expired on the server, the splash's first call fails and has
        // to use the refresh token.
        backend.server.expire(expired);
        Activity splash = Backend.launch(SplashActivity.class, null);
        assertEquals(DashboardActivity.class, Backend.next(splash).getClass());
        // The retried call succeeded with a new access token, which replaced the expired one in
        // preferences.
        assertNotEquals(expired, stored("nhancenow_access_token"));
        assertEquals(Integer.valueOf(1), new MasterDataAction().getDKCreditDetailsFromDB().getKitsIssued());
    }

    @Test
    public void expiredRefreshTokenLeadsBackToSignIn() {
        backend.dashboard("9844400012", "Sen Traders");
        backend.server.expire(stored("nhancenow_access_token"));
        // With the refresh token also expired the refresh fails, so the app shows the
        // session-expired message instead of retrying.
        backend.server.expire(stored("nhancenow_refresh_token"));
        Activity splash = Backend.launch(SplashActivity.class, null);
        Backend.await(() -> Backend.shows(splash, "Your session has expired. Please sign in again."));
        Backend.ok(splash);
        assertEquals(LoginActivity.class, Backend.next(splash).getClass());
    }

    @Test
    public void switchedServerTakesTheNextCalls() throws Exception {
        // A second Backend, not a rule, whose server starts on port 0 so a free port is chosen; it
        // is stopped in the finally block.
        Backend other = new Backend();
        other.server = BackendServer.start(0);
        try {
            other.outlet("9844400013", "Roy Electronics", "secret12");
            Activity login = Backend.next(Backend.launch(SplashActivity.class, null));
            // A long press on the sign-in button opens the server-switch screen.
            login.findViewById(R.id.sign_in_btn).performLongClick();
            Activity switchServer = Backend.next(login);
            // The URL is made from the second server's actual port and the API path.
            String url = "http://localhost:" + other.server.port() + BackendServer.API;
            ((TextView) switchServer.findViewById(R.id.local_server_url_et)).setText(url);
            switchServer.findViewById(R.id.switch_server_button).performClick();
            Backend.ok(switchServer);
            assertEquals(url, AccessPreferences.get(DorbevioApplication.getContext(), "custom_server_url", ""));
            ((TextView) login.findViewById(R.id.input_login_user)).setText("9844400013");
            ((TextView) login.findViewById(R.id.input_login_password)).setText("secret12");
            login.findViewById(R.id.sign_in_btn).performClick();
            // The outlet was seeded only on the second server, so reaching the next screen proves
            // the sign-in went there.
            assertEquals(LoadWebPageActivity.class, Backend.next(login).getClass());
        } finally {
            other.server.stop();
        }
    }
}
