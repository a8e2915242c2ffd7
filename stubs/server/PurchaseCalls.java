/*
 * Part of the backend stand-in (see BackendServer): the outlet's purchase plans (accessories and
 * extended warranties), the partner services they are made for, the configurations of what the
 * outlet sells to its customers, and the customers' purchase logs with their tracking history
 * (the statuses the app offers for it are the seed's canned responses). The purchases are made in
 * the customers' app, which the admin call POST /b2c/v3/admin/purchaseLog stands in for.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Map;

final class PurchaseCalls {

    static final String PURCHASE_PLANS = "purchasePlans";
    static final String SELL_CONFIGURATIONS = "sellConfigurations";
    /** PurchaseLogModel fields with tenantId; paid when paymentStatus is "PAID". */
    static final String PURCHASE_LOGS = "purchaseLogs";

    private PurchaseCalls() {
    }

    static void register(BackendServer server) {
        Map<String, String> planAliases = Collections.singletonMap("productSubCategory", "psc");
        server.route("POST", API + "/purchase/plans", call ->
                Store.search(call.store.ofTenant(PURCHASE_PLANS, call.tenantId()), call.body, planAliases));
        server.crud(API + "/purchase", PURCHASE_PLANS, "purchase plan", PurchaseCalls::savePlan);
        server.route("POST", API + "/partner/getPartnerServiceOffered", call ->
                BackendServer.results(call.server.seedObjects("partnerServices")));
        server.route("POST", API + "/masterdata/findAllCannedResponse", call ->
                BackendServer.results(call.server.seedObjects("cannedResponses")));
        server.route("POST", API + "/purchase/sellConfiguration", call ->
                BackendServer.message(call.store.insert(SELL_CONFIGURATIONS, call.newObject())));
        server.route("POST", API + "/purchase/viewPurchaseLog", call ->
                Store.search(call.store.ofTenant(PURCHASE_LOGS, call.tenantId()), call.body, Collections.emptyMap()));
        server.route("GET", API + "/purchase/purchaseLog/{guid}", call -> {
            JsonObject log = call.owned(PURCHASE_LOGS, call.param("guid"));
            return log == null ? BackendServer.notFound("purchase log") : BackendServer.message(log);
        });
        server.route("PUT", API + "/purchase/purchaseLog/{guid}", PurchaseCalls::reply);
        server.open("POST", API + "/admin/purchaseLog", PurchaseCalls::addLog);
    }

    /** A plan's image document keeps its type in the documentTypes list, as every stored document does. */
    private static JsonObject savePlan(ApiCall call, JsonObject plan, boolean created) {
        JsonElement document = plan.get("documentModel");
        if (document != null && document.isJsonObject() && document.getAsJsonObject().has("documentType")
                && !document.getAsJsonObject().has("documentTypes")) {
            JsonArray types = new JsonArray();
            types.add(document.getAsJsonObject().get("documentType"));
            document.getAsJsonObject().add("documentTypes", types);
        }
        return null;
    }

    /** Each reply joins the log's tracking history, and its status becomes the log's current one. */
    private static JsonElement reply(ApiCall call) {
        JsonObject log = call.owned(PURCHASE_LOGS, call.param("guid"));
        if (log == null) {
            return BackendServer.notFound("purchase log");
        }
        for (JsonElement element : Store.array(call.body, "purchaseTrackingModels")) {
            JsonObject reply = element.getAsJsonObject();
            track(log, str(reply, "responseStatus"), str(reply, "responseMessage"), System.currentTimeMillis());
        }
        return BackendServer.message(call.store.update(PURCHASE_LOGS, str(log, "guid"), new JsonObject()));
    }

    /** A status joins the log's tracking history and becomes its current status. */
    private static void track(JsonObject log, String status, String message, long time) {
        JsonObject entry = new JsonObject();
        entry.addProperty("guid", Store.newGuid());
        entry.addProperty("responseStatus", status);
        entry.addProperty("responseMessage", message);
        entry.addProperty("createdTime", time);
        JsonArray history = Store.array(log, "purchaseTrackingModels");
        history.add(entry);
        log.add("purchaseTrackingModels", history);
        log.addProperty("currentStatus", status);
    }

    /**
     * Admin: a customer's purchase, made in the customers' app, logged for an outlet (its tenantId,
     * or its manager's outletMobile). It gets its guid, the manager as its user, a transaction
     * reference, the purchase date (now when not given) with its year and month, and "Ordered" as
     * its first status.
     */
    private static JsonElement addLog(ApiCall call) {
        String tenantId = call.str("tenantId");
        String mobile = call.str("outletMobile");
        JsonObject manager = call.store.first(Store.USERS, u -> str(u, "tenantId") != null
                && AccountCalls.hasRole(u, AccountCalls.ROLE_OUTLET_MANAGER)
                && (str(u, "tenantId").equals(tenantId) || mobile != null && mobile.equals(str(u, "mobile"))));
        if (manager == null) {
            return BackendServer.notFound("outlet");
        }
        JsonObject log = call.body.deepCopy();
        log.remove("outletMobile");
        log.remove("guid");
        log.addProperty("tenantId", str(manager, "tenantId"));
        log.addProperty("userId", str(manager, "guid"));
        if (str(log, "txnReferenceNumber") == null) {
            log.addProperty("txnReferenceNumber", "TXN" + call.store.next());
        }
        long date = log.has("purchaseDate") ? log.get("purchaseDate").getAsLong() : System.currentTimeMillis();
        ZonedDateTime day = Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault());
        log.addProperty("purchaseDate", date);
        log.addProperty("year", day.getYear());
        log.addProperty("month", day.getMonthValue());
        log.remove("purchaseTrackingModels");
        track(log, "Ordered", str(log, "planName"), date);
        return BackendServer.message(call.store.insert(PURCHASE_LOGS, log));
    }
}
