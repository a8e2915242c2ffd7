/*
 * Part of the backend stand-in (see BackendServer): digital kits issued by the outlet, and the
 * consumers they are issued to, with their addresses.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DigitalKitCalls {

    static final String ROLE_CONSUMER = "ROLE_CONSUMER";
    static final String ADDRESSES = "addresses";

    private DigitalKitCalls() {
    }

    static void register(BackendServer server) {
        // D1-D4
        server.crud(API + "/digitalKit", Store.DIGITAL_KITS, "digital kit", DigitalKitCalls::save);
        // D5
        Map<String, String> aliases = new HashMap<>();
        aliases.put("isAccessed", "dkStatus");
        server.route("POST", API + "/digitalKit/digitalKits", call ->
                Store.search(call.store.ofTenant(Store.DIGITAL_KITS, call.tenantId()), call.body, aliases));
        // D6
        server.route("GET", API + "/digitalKit/customer/{tenantId}", call ->
                BackendServer.results(call.store.ofTenant(Store.DIGITAL_KITS, call.tenantId())));
        // U7, U8
        server.route("POST", API + "/user/findConsumer", DigitalKitCalls::findConsumer);
        server.route("POST", API + "/user/findUserAddress", call ->
                BackendServer.results(call.store.list(ADDRESSES, a -> String.valueOf(call.str("userId")).equals(str(a, "userId")))));
    }

    /** A new kit gets its code, its outlet, the consumer it is issued to and its warranty's end. */
    private static JsonObject save(ApiCall call, JsonObject kit, boolean created) {
        if (created) {
            JsonObject tenant = call.tenant();
            kit.addProperty("digitalKitCode", "DK" + call.store.next());
            kit.addProperty("dkStatus", Store.STATUS_NEW);
            kit.addProperty("customerId", call.tenantId());
            kit.addProperty("customerName", str(tenant, "businessName"));
            kit.addProperty("userGuid", call.userGuid());
            kit.addProperty("consumerGuid", str(consumer(call, kit), "guid"));
        }
        if (kit.has("purchaseDate") && kit.has("warrantyPeriod") && !kit.get("purchaseDate").isJsonNull()
                && !kit.get("warrantyPeriod").isJsonNull()) {
            kit.addProperty("warrantyExpiryDate", Instant.ofEpochMilli(kit.get("purchaseDate").getAsLong()).atZone(ZoneOffset.UTC)
                    .plusMonths(kit.get("warrantyPeriod").getAsLong()).toInstant().toEpochMilli());
        }
        return null;
    }

    /** The consumer with the kit's mobile number, made from the kit's consumer details when there is none yet. */
    private static JsonObject consumer(ApiCall call, JsonObject kit) {
        String mobile = str(kit, "consumerMobileNumber");
        JsonObject consumer = findConsumer(call.store, mobile);
        JsonObject details = kit.has("userModelWithDetails") && kit.get("userModelWithDetails").isJsonObject()
                ? kit.getAsJsonObject("userModelWithDetails") : new JsonObject();
        if (consumer == null && mobile != null) {
            consumer = new JsonObject();
            consumer.addProperty("mobile", mobile);
            consumer.addProperty("isdCode", Store.integer(kit, "isdCode"));
            consumer.addProperty("firstName", str(details, "firstName") != null ? str(details, "firstName") : str(kit, "consumerName"));
            for (String field : new String[] {"lastName", "email", "dob"}) {
                if (details.has(field)) {
                    consumer.add(field, details.get(field));
                }
            }
            JsonObject role = new JsonObject();
            role.addProperty("name", ROLE_CONSUMER);
            consumer.add("role", role);
            call.store.insert(Store.USERS, consumer);
        }
        if (consumer != null && details.has("address") && details.get("address").isJsonArray()) {
            for (JsonElement address : details.getAsJsonArray("address")) {
                JsonObject copy = address.getAsJsonObject().deepCopy();
                if (str(copy, "guid") == null) {
                    copy.addProperty("userId", str(consumer, "guid"));
                    call.store.insert(ADDRESSES, copy);
                }
            }
        }
        return consumer;
    }

    static JsonObject findConsumer(Store store, String mobile) {
        return mobile == null ? null : store.first(Store.USERS, u -> mobile.equals(str(u, "mobile"))
                && u.has("role") && ROLE_CONSUMER.equals(str(u.getAsJsonObject("role"), "name")));
    }

    /** U7: a consumer by mobile number (skipUserId) or by guid (userId), with the consumer's addresses. */
    private static JsonElement findConsumer(ApiCall call) {
        JsonObject consumer = call.body.has("skipUserId") && call.body.get("skipUserId").getAsBoolean()
                ? findConsumer(call.store, call.str("mobile")) : call.store.get(Store.USERS, call.str("userId"));
        if (consumer == null) {
            return BackendServer.results(Collections.emptyList());
        }
        JsonObject found = AccountCalls.visible(consumer);
        List<JsonObject> addresses = call.store.list(ADDRESSES, a -> str(consumer, "guid").equals(str(a, "userId")));
        JsonArray array = new JsonArray();
        addresses.forEach(array::add);
        found.add("address", array);
        return BackendServer.results(Collections.singletonList(found));
    }
}
