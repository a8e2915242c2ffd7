/*
 * Robolectric tests of the message centre. Notifications are added through the server's admin
 * call, then the tests open the centre from the dashboard's inbox menu item and check the unread
 * badge, each row, and the notification status that the server records after a read or a
 * swipe-delete. Another test feeds a push through the listener service and checks the system
 * notification and the analytics event sent when it is dismissed. The last test checks that an
 * unread count which arrives before the screen becomes visible still reaches the badge.
 */
package com.dorbevio.vendor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.custom.badgenotifications.TabBadgeNotifications;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.ui.action.NotificationAction;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.PushNotificationsActivity;
import com.dorbevio.vendor.service.gcm.PushListenerService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Rule
    public final Backend backend = new Backend();

    /** A notification for the outlet, added through the stand-in's admin call as the backend's senders would. */
    static JsonObject notify(Backend backend, String tenantId, String title, String action) {
        // The body is built by joining strings, so the tenant id and title must not contain
        // quotes. The message text is the title plus " today". The reply's "message" object
        // carries the guid and notificationCode that later checks use.
        return backend.post("/admin/notification", null, "{\"tenantId\":\"" + tenantId + "\",\"title\":\"" + title
                + "\",\"message\":\"" + title + " today\",\"action\":\"" + action + "\"}").getAsJsonObject("message");
    }

    static Activity messageCentre(DashboardActivity dashboard) {
        // Clicks the inbox action item and returns the activity that this click started.
        shadowOf(dashboard).clickMenuItem(R.id.action_inbox);
        return Backend.next(dashboard);
    }

    /** The count on the message centre's notifications tab. */
    static String badge(Activity centre) {
        TabBadgeNotifications tabs = centre.findViewById(R.id.tabs);
        // The first tab's custom view is a LinearLayout whose second child is the count's
        // TextView.
        return ((TextView) ((LinearLayout) tabs.getTabAt(0).getCustomView()).getChildAt(1)).getText().toString();
    }

    /** The list's row that shows the text. */
    static View row(Activity centre, String text) {
        RecyclerView list = centre.findViewById(R.id.notifications_rv);
        // Polls until a laid-out row's title matches. Only child views currently attached to the
        // list are searched, and null means keep waiting.
        return Backend.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows without a title view are skipped rather than dereferenced.
                if (((TextView) list.getChildAt(i).findViewById(R.id.title_tv) != null)
                        && text.equals(((TextView) list.getChildAt(i).findViewById(R.id.title_tv)).getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }

    static String status(Backend backend, JsonObject notification) {
        // Looks the notification up in the store by its guid and returns its notificationStatus.
        return Store.str(backend.server.store.get("notifications", Store.str(notification, "guid")), "notificationStatus");
    }

    @Test
    public void messageCentreSyncsCountsReadsAndDeletes() {
        DashboardActivity dashboard = backend.dashboard("9811100021", "Das Opticals");
        String tenant = backend.tenant("9811100021");
        JsonObject stock = notify(backend, tenant, "Stock arrived", "NOTIFY_CAMPAIGN");
        JsonObject rejected = notify(backend, tenant, "Kit rejected", "NOTIFY_DK_REJECT");
        Activity centre = messageCentre(dashboard);
        assertNotNull(row(centre, "Stock arrived"));
        assertNotNull(row(centre, "Kit rejected"));
        Backend.await(() -> badge(centre).equals("2"));

        // Opening a row must lower the badge by one, set the stored status to "10", and write a
        // campaign log entry that points at the notification and carries its code as campaignCode.
        row(centre, "Stock arrived").performClick();
        Backend.await(() -> badge(centre).equals("1"));
        assertEquals("10", status(backend, stock));
        JsonObject log = backend.server.store.first("campaignLogs", l -> Store.str(stock, "guid").equals(Store.str(l, "notificationId")));
        assertEquals(Store.str(stock, "notificationCode"), Store.str(log, "campaignCode"));

        // A left swipe on the row must set the stored status to "4".
        swipe(centre.findViewById(R.id.notifications_rv), row(centre, "Kit rejected"));
        Backend.await(() -> "4".equals(status(backend, rejected)));

        // The notification is added while the old centre is still open, so only the reopened
        // centre can list it. The swiped one must be gone from that list.
        notify(backend, tenant, "Plan renewed", "NOTIFY_CAMPAIGN");
        centre.finish();
        Activity again = messageCentre(dashboard);
        assertNotNull(row(again, "Plan renewed"));
        assertNotNull(row(again, "Stock arrived"));
        assertFalse(Backend.shows(again, "Kit rejected"));
    }

    @Test
    public void pushedNotificationIsShownListedAndItsDismissalReported() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9811100022", "Paul Mobiles");
        Activity centre = messageCentre(dashboard);
        JsonObject pushed = notify(backend, backend.tenant("9811100022"), "Offer ends today", "NOTIFY_CAMPAIGN");
        Bundle data = new Bundle();
        // Each top-level field is copied into the bundle as a string. Gson's getAsString throws
        // for a nested object or array, so the message must be flat.
        for (Map.Entry<String, JsonElement> field : pushed.entrySet()) {
            data.putString(field.getKey(), field.getValue().getAsString());
        }
        // The service is set up by Robolectric and its onMessageReceived is called directly, with
        // a sender id and the bundle.
        Robolectric.setupService(PushListenerService.class).onMessageReceived("backend", data);

        NotificationManager manager = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the notification manager holds a notification and returns the first one.
        Notification shown = Backend.await(() -> shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(0));
        assertEquals("Offer ends today", shadowOf(shown).getContentTitle());
        assertNotNull(row(centre, "Offer ends today"));
        Backend.await(() -> badge(centre).equals("1"));

        // Sending the delete intent acts as if the user dismissed the notification. The test then
        // waits for a "Dismissed" event whose NotificationCode matches the pushed notification.
        shown.deleteIntent.send();
        MixpanelAPI analytics = MixpanelAPI.getInstance(dashboard, "");
        Backend.await(() -> analytics.getTrackedEvents().stream().anyMatch(e -> e.name.equals("Dismissed")
                && Store.str(pushed, "notificationCode").equals(e.properties.optString("NotificationCode"))));
    }

    /** The unread count is shown when the sync answers before the screen is on view. */
    @Test
    public void badgeCountsASyncThatAnswersBeforeTheScreenIsShown() throws Exception {
        // The dashboard sign-in is only needed for its side effects, and the notification exists
        // before the centre is built.
        backend.dashboard("9811100023", "Das Opticals");
        notify(backend, backend.tenant("9811100023"), "Stock arrived", "NOTIFY_CAMPAIGN");
        // The centre is resumed but not yet visible, so its sync can answer before the screen is
        // on view.
        ActivityController<PushNotificationsActivity> centre =
                Robolectric.buildActivity(PushNotificationsActivity.class).create().start().resume();
        Backend.await(() -> {
            try {
                // An exception counts as not yet synced, so polling goes on.
                return new NotificationAction(null).getUnreadPushNotificationsCount() == 1;
            } catch (DorbevioException e) {
                return false;
            }
        });
        // The sleep and the one-second looper idle let the sync's answer be delivered before
        // visible() is called.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        centre.visible();
        Backend.await(() -> badge(centre.get()).equals("1"));
        // The activity is torn down in lifecycle order so that no work is left running after the
        // test.
        centre.pause().stop().destroy();
    }

    /** Swipes the list's row away to the left, as a finger would. */
    static void swipe(RecyclerView list, View row) {
        // The swipe starts 10 px inside the right edge at the row's vertical middle. It makes 10
        // moves of a tenth of the width each at 20 ms steps, so for a width of 1000 the x values
        // run 990, 890, … down to -10. It lifts at x = 0 at t + 220 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 0, y, 0));
    }
}
