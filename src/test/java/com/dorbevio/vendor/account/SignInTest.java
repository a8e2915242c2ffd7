package com.dorbevio.vendor.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoadWebPageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void signInWithMobileAndPassword() {
        backend.outlet("9876543210", "Sharma Electronics", "secret12");
        Activity next = Backend.signIn("9876543210", "secret12");
        assertEquals(LoadWebPageActivity.class, next.getClass());
    }

    @Test
    public void dashboardAfterTerms() {
        DashboardActivity dashboard = backend.dashboard("9876543211", "Gupta Mobiles");
        Backend.await(() -> dashboard.isBillPlanActivated());
    }
}
