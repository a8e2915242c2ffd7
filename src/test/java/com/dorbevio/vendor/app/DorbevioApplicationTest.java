/*
 * Robolectric tests of the app's start-up without a test server. They cover the database file,
 * folders and tables the application creates, how the splash routes by the stored login state,
 * upgrading an older database when it is opened, and the crash handler writing its log file.
 * Helpers seed a signed-in user straight into the database and preferences, run the splash past
 * its delay to read which activity it started, and list tables or columns from SQLite's own
 * metadata.
 */
package com.dorbevio.vendor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.dorbevio.vendor.crashlog.ExceptionHandler;
import com.dorbevio.vendor.datasets.ProductTable;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoadWebPageActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;
import com.dorbevio.vendor.util.AccessPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app as the phone starts it: DorbevioApplication from the manifest, then SplashActivity,
 * which routes by the stored login state once its delay has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class DorbevioApplicationTest {

    /**
     * The application instance Robolectric created from the manifest for this test.
     */
    private final DorbevioApplication app = DorbevioApplication.getApplication();

    @Test
    public void freshStartCreatesDatabaseAndFoldersAndOpensSignIn() {
        File folder = new File(app.getExternalFilesDir(null), "DorbevioVendor");
        assertTrue(new File(folder, "NhancevendorDB.db").isFile());
        assertTrue(new File(folder, "CrashLogs").isDirectory());
        // Every table the app creates, sorted by name; tables() leaves out Android's metadata and
        // SQLite's sequence table, so a new table must be added to this list.
        assertEquals(Arrays.asList("Brand", "BrandProductMapping", "BusinessProfile", "CampaignsTable",
                "DataSyncTrack", "DigitalKitCreditStatus", "DigitalKitData", "DigitalKitDynamicLabels", "Document",
                "EntityType", "FeedbackAnswerOptionTable", "FeedbackTable", "IssuedKitDetails", "ModelNumberWithBrand",
                "Notification", "ProductCategory", "ProductScheduleEventTable", "ProductServiceTypeTable",
                "ProductTable", "ProductType", "Purchase_orders", "Purchase_orders_tracking", "ServiceRequestTable",
                "UserProfile"), tables(DorbevioApplication.applicationDataBase.getDatabase()));

        // With no stored user the splash opens sign-in.
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void signedInWithoutNetworkOpensDashboardOnceTermsAreAccepted() throws Exception {
        // Login state 2 with the terms flag set leads to the dashboard; with no active network
        // this also shows that the routing needs no server call.
        signIn(2);
        AccessPreferences.put(app, "privacy_and_policy_status", true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(DashboardActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void signedInUserWhoMustAcceptTermsGetsTheTermsPage() throws Exception {
        // Login state 4 without the terms flag leads to the terms page, even offline.
        signIn(4);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(LoadWebPageActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void olderDatabaseGetsTheUpgradeStepsWhenOpened() {
        // The database the app created is closed and deleted so that a hand-made older one takes
        // its place at the same path.
        String path = DorbevioApplication.applicationDataBase.getDatabase().getPath();
        DorbevioApplication.applicationDataBase.closeDB();
        assertTrue(new File(path).delete());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // These tables get only a few columns, lacking those that the upgrade steps add.
        old.execSQL("CREATE TABLE " + UserProfileTable.USER_PROFILE_TABLE + " (id INTEGER PRIMARY KEY, user_id TEXT)");
        old.execSQL("CREATE TABLE " + ProductTable.PRODUCT_TABLE + " (id INTEGER PRIMARY KEY)");
        // Version 97 is below the version the app opens with, so opening runs the upgrade steps;
        // afterwards the version equals the app's version code.
        old.setVersion(97);
        old.close();

        app.initDorbevioDb();

        SQLiteDatabase upgraded = DorbevioApplication.applicationDataBase.getDatabase();
        assertEquals(DorbevioApplication.getVersionCode(), upgraded.getVersion());
        assertTrue(columns(upgraded, UserProfileTable.USER_PROFILE_TABLE).contains(UserProfileTable.COLUMN_PLAN_CODE));
        assertTrue(columns(upgraded, ProductTable.PRODUCT_TABLE).containsAll(
                Arrays.asList(ProductTable.COLUMN_NOTIFY_TITLE, ProductTable.COLUMN_NOTIFY_RUNS_AT)));
    }

    @Test
    public void crashWritesItsLogIntoTheCrashLogFolder() throws Exception {
        // The handler is process-wide and an earlier test's app installed one: install this app's,
        // as its onCreate does, and let a thread die of an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The default handler is cleared first, and the loop waits until registration has
        // installed one before any thread is made to crash.
        new ExceptionHandler().register(app);
        while (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.sleep(10);
        }
        // The exception is thrown on its own thread so that it reaches the default handler instead
        // of failing the test; join makes sure the handler has finished before the folder is
        // listed.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        File[] logs = new File(new File(app.getExternalFilesDir(null), "DorbevioVendor"), "CrashLogs").listFiles();
        // Exactly one log file is expected in the crash-log folder.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom"));
    }

    /**
     * Inserts a user row with the id "u-1" and stores that id, with the given login state, in the
     * preferences the splash reads.
     */
    private void signIn(int userStatus) throws Exception {
        ContentValues user = new ContentValues();
        user.put(UserProfileTable.COLUMN_USER_ID_OR_GUID, "u-1");
        user.put(UserProfileTable.COLUMN_MOBILE_NO, "9876543210");
        user.put(UserProfileTable.COLUMN_CUSTOMER_ISD_CODE, 91);
        DorbevioApplication.applicationDataBase.insert(UserProfileTable.USER_PROFILE_TABLE, null, user);
        AccessPreferences.put(app, "LOGGED_IN_USER", "u-1");
        AccessPreferences.put(app, "IS_USER_LOGGED_IN", userStatus);
    }

    private static String screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup has already created and resumed the splash; idling the main looper for 3 s runs
        // its delayed routing, and a longer delay would leave no started activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // null when the splash started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static List<String> tables(SQLiteDatabase database) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private static List<String> columns(SQLiteDatabase database, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }
}
