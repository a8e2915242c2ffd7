/*
 * Robolectric tests of what the splash does at start-up for a user who is already signed in. It
 * keeps opening the terms page until the terms are accepted and then goes to the dashboard,
 * syncing on each start. A crash log written in one run is uploaded to the server at the next
 * start.
 */
package com.dorbevio.vendor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.crashlog.DefaultExceptionHandler;
import com.dorbevio.vendor.service.CrashLogUploadService;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoadWebPageActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void splashSyncsAndOpensTermsUntilAcceptedThenDashboard() throws Exception {
        backend.outlet("9855500011", "Pillai Stores", "secret12");
        Backend.signIn("9855500011", "secret12");
        // Signed in but not yet accepting the terms, the next launch of the splash opens the terms
        // page.
        Activity terms = Backend.next(Backend.launch(SplashActivity.class, null));
        assertEquals(LoadWebPageActivity.class, terms.getClass());
        assertEquals("https://vendor-portal.example/mob_TermsOfUse.html",
                shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Accepting through the menu item lets the terms page continue to the dashboard.
        shadowOf(terms).clickMenuItem(R.id.accept_terms_menu);
        assertEquals(DashboardActivity.class, Backend.next(terms).getClass());
        // A kit added on the server after the first sync is counted only if the second launch
        // syncs again.
        backend.kit("Lata", "9000000003", null);
        assertEquals(DashboardActivity.class, Backend.next(Backend.launch(SplashActivity.class, null)).getClass());
        assertEquals(Integer.valueOf(1), new MasterDataAction().getDKCreditDetailsFromDB().getKitsIssued());
    }

    @Test
    public void crashLogOfTheLastRunArrivesAtTheNextStart() throws Exception {
        DorbevioApplication app = DorbevioApplication.getApplication();
        // The handler writes the log of this uncaught exception into the crash-log folder that the
        // app's own handler uses.
        new DefaultExceptionHandler(null, app, app.getExceptionHandler().getFolderPath())
                .uncaughtException(Thread.currentThread(), new IllegalStateException("Stock screen crashed"));
        app.getExceptionHandler().startServiceToUpload();
        // The upload service is only queued as an intent, so it is built from that intent and its
        // start command is run by hand.
        Robolectric.buildService(CrashLogUploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until the server's store holds any crash log.
        JsonObject log = Backend.await(() -> backend.server.store.first(Store.CRASH_LOGS, l -> true));
        assertTrue(Store.str(log, "crashLog").contains("Stock screen crashed"));
    }
}
