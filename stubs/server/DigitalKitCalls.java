/*
 * Part of the backend stand-in (see BackendServer): digital kits issued by the outlet, and the
 * consumers they are issued to, with their addresses; the report of those consumers.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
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
        server.crud(API + "/digitalKit", Store.DIGITAL_KITS, "digital kit", DigitalKitCalls::save);
        Map<String, String> aliases = new HashMap<>();
        aliases.put("isAccessed", "dkStatus");
        server.route("POST", API + "/digitalKit/digitalKits", call ->
                Store.search(call.store.ofTenant(Store.DIGITAL_KITS, call.tenantId()), call.body, aliases));
        server.route("GET", API + "/digitalKit/customer/{tenantId}", call ->
                BackendServer.results(call.store.ofTenant(Store.DIGITAL_KITS, call.tenantId())));
        server.route("POST", API + "/user/findConsumer", DigitalKitCalls::findConsumer);
        server.route("POST", API + "/user/findUserAddress", call ->
                BackendServer.results(addresses(call.store, call.str("userId"))));
        // One row per consumer of the outlet's kits
        server.route("POST", API + "/report/findConsumerDetailsReport", call -> {
            List<JsonObject> consumers = new ArrayList<>();
            call.store.ofTenant(Store.DIGITAL_KITS, call.tenantId()).stream().map(k -> str(k, "consumerGuid")).distinct()
                    .map(guid -> call.store.get(Store.USERS, guid)).filter(u -> u != null).forEach(u -> consumers.add(AccountCalls.visible(u)));
            return Store.search(consumers, call.body, Collections.emptyMap());
        });
    }

    /** A new kit gets its code, its outlet, the consumer it is issued to and its warranty's end. */
    private static JsonObject save(ApiCall call, JsonObject kit, boolean created) {
        if (created) {
            JsonObject tenant = call.tenant();
            kit.addProperty("digitalKitCode", "DK" + call.store.next());
            kit.addProperty("dkStatus", Store.STATUS_GENERATED);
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
        JsonObject details = Store.object(kit, "userModelWithDetails");
        if (consumer == null && mobile != null) {
            consumer = AccountCalls.newUser(ROLE_CONSUMER);
            consumer.addProperty("mobile", mobile);
            consumer.addProperty("isdCode", Store.integer(kit, "isdCode"));
            consumer.addProperty("firstName", str(details, "firstName") != null ? str(details, "firstName") : str(kit, "consumerName"));
            for (String field : new String[] {"lastName", "email", "dob"}) {
                if (details.has(field)) {
                    consumer.add(field, details.get(field));
                }
            }
            call.store.insert(Store.USERS, consumer);
        }
        if (consumer != null) {
            for (JsonElement address : Store.array(details, "address")) {
                JsonObject copy = address.getAsJsonObject().deepCopy();
                if (str(copy, "guid") == null) {
                    copy.addProperty("userId", str(consumer, "guid"));
                    call.store.insert(ADDRESSES, copy);
                }
            }
        }
        return consumer;
    }

    /** A user's addresses (a consumer's address book). */
    static List<JsonObject> addresses(Store store, String userGuid) {
        return store.list(ADDRESSES, a -> userGuid != null && userGuid.equals(str(a, "userId")));
    }

    /** The consumer with this mobile number, or null. */
    static JsonObject findConsumer(Store store, String mobile) {
        return mobile == null ? null
                : store.first(Store.USERS, u -> mobile.equals(str(u, "mobile")) && AccountCalls.hasRole(u, ROLE_CONSUMER));
    }

    /** A consumer by mobile number (skipUserId) or by guid (userId), with the consumer's addresses. */
    private static JsonElement findConsumer(ApiCall call) {
        JsonObject consumer = call.body.has("skipUserId") && call.body.get("skipUserId").getAsBoolean()
                ? findConsumer(call.store, call.str("mobile")) : call.store.get(Store.USERS, call.str("userId"));
        if (consumer == null) {
            return BackendServer.results(Collections.emptyList());
        }
        JsonObject found = AccountCalls.visible(consumer);
        JsonArray array = new JsonArray();
        addresses(call.store, str(consumer, "guid")).forEach(array::add);
        found.add("address", array);
        return BackendServer.results(Collections.singletonList(found));
    }
}
