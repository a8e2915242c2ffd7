/*
 * Part of the backend stand-in (see BackendServer): the outlet's notifications. The message
 * centre's sync of what changed since its last sync, the read and deleted logs the app reports
 * (kept in campaignLogs for the campaign statistics), and two admin calls: one stands in for the
 * backend's own senders by adding a notification to an outlet, the other for the consumers' app,
 * which reports a campaign's notification read or deleted.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class NotificationCalls {

    static final String NOTIFICATIONS = "notifications";
    static final String CAMPAIGN_LOGS = "campaignLogs";

    private NotificationCalls() {
    }

    static void register(BackendServer server) {
        server.route("POST", API + "/sync/syncNotification", NotificationCalls::sync);
        server.route("POST", API + "/campaign/updateCampaignLogs", NotificationCalls::updateLogs);
        server.open("POST", API + "/admin/notification", NotificationCalls::add);
        server.open("POST", API + "/admin/campaignLog", NotificationCalls::consumerLog);
    }

    /** The outlet's own notifications changed after lastSyncTime, deleted ones left out. */
    private static JsonElement sync(ApiCall call) {
        long since = call.body.has("lastSyncTime") && !call.body.get("lastSyncTime").isJsonNull()
                ? call.body.get("lastSyncTime").getAsLong() : 0L;
        long now = System.currentTimeMillis();
        List<JsonObject> changed = call.store.ofTenant(NOTIFICATIONS, call.tenantId());
        changed.removeIf(n -> n.get("updatedDate").getAsLong() < since
                || Integer.valueOf(Store.STATUS_DELETED).equals(Store.integer(n, "notificationStatus")));
        JsonObject reply = BackendServer.results(changed);
        reply.addProperty("lastSyncTime", now);
        return reply;
    }

    /** Each of the caller's notifications named takes the log status (READ or DELETED), and the log is kept. */
    private static JsonElement updateLogs(ApiCall call) {
        Integer status = Store.integer(call.body, "logStatus");
        JsonArray ids = Store.array(call.body, "notificationIds");
        for (JsonElement id : ids) {
            if (call.owned(NOTIFICATIONS, id.getAsString()) == null) {
                return BackendServer.notFound("notification");
            }
        }
        for (JsonElement id : ids) {
            log(call.store, id.getAsString(), status);
        }
        JsonObject echo = new JsonObject();
        echo.add("notificationIds", ids);
        echo.addProperty("logStatus", status);
        return BackendServer.message(echo);
    }

    /**
     * Admin: the consumers' app reports a notification (a campaign's, which has no outlet) read
     * (10) or deleted (4): {notificationId, logStatus}. It is kept as the outlet's own read and delete logs are.
     */
    private static JsonElement consumerLog(ApiCall call) {
        if (call.store.get(NOTIFICATIONS, call.str("notificationId")) == null) {
            return BackendServer.notFound("notification");
        }
        log(call.store, call.str("notificationId"), Store.integer(call.body, "logStatus"));
        return BackendServer.ok();
    }

    /** The notification takes the log status, and the log is kept with its campaign's code. */
    private static void log(Store store, String notificationId, Integer status) {
        JsonObject changes = new JsonObject();
        changes.addProperty("notificationStatus", status);
        JsonObject notification = store.update(NOTIFICATIONS, notificationId, changes);
        JsonObject log = new JsonObject();
        log.addProperty("notificationId", notificationId);
        log.addProperty("logStatus", status);
        log.addProperty("campaignCode", str(notification, "notificationCode"));
        store.insert(CAMPAIGN_LOGS, log);
    }

    /**
     * Admin: a notification for the outlet named by tenantId (a NotificationModel: title, message,
     * action, ...). It gets its guid, a notificationCode when it has none, the UNREAD status and
     * its creation time; the answer is the stored notification, as a push would carry it.
     */
    private static JsonElement add(ApiCall call) {
        if (call.store.get(Store.TENANTS, call.str("tenantId")) == null) {
            return BackendServer.notFound("outlet");
        }
        JsonObject notification = call.body.deepCopy();
        notification.remove("guid");
        if (str(notification, "notificationCode") == null) {
            notification.addProperty("notificationCode", "NTF" + call.store.next());
        }
        notification.addProperty("notificationStatus", Store.STATUS_UNREAD);
        notification.addProperty("notificationCreatedDate", System.currentTimeMillis());
        return BackendServer.message(call.store.insert(NOTIFICATIONS, notification));
    }
}
