/*
 * Part of the backend stand-in (see BackendServer): the outlet's service engineers, users with
 * the role ROLE_SERVICE_ENGINEER and the outlet's tenantId, and the addresses added to a
 * consumer's address book.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

final class EngineerCalls {

    static final String ROLE_SERVICE_ENGINEER = "ROLE_SERVICE_ENGINEER";

    private EngineerCalls() {
    }

    static void register(BackendServer server) {
        server.route("POST", API + "/user/addAddress", EngineerCalls::addAddress);
        server.route("POST", API + "/user/signup", call -> save(call, null));
        server.route("PUT", API + "/user/{guid}", call -> {
            JsonObject engineer = engineer(call, call.param("guid"));
            return engineer == null ? BackendServer.notFound("service engineer") : save(call, engineer);
        });
        server.route("GET", API + "/user/{guid}", call -> {
            JsonObject engineer = engineer(call, call.param("guid"));
            return engineer == null ? BackendServer.notFound("service engineer") : BackendServer.message(AccountCalls.visible(engineer));
        });
        server.route("DELETE", API + "/user/{guid}", call -> {
            JsonObject engineer = engineer(call, call.param("guid"));
            return engineer == null ? BackendServer.notFound("service engineer")
                    : BackendServer.message(AccountCalls.visible(call.store.remove(Store.USERS, call.param("guid"))));
        });
        server.route("POST", API + "/user/updateUserStatus", call -> {
            JsonObject engineer = engineer(call, call.str("guid"));
            if (engineer == null) {
                return BackendServer.notFound("service engineer");
            }
            engineer.add("userStatus", call.body.get("userStatus"));
            return BackendServer.message(AccountCalls.visible(engineer));
        });
        // The outlet's engineers, searched
        server.route("POST", API + "/user/users", call -> Store.search(visible(engineers(call)), call.body, Collections.emptyMap()));
        // The active ones, to be assigned to a request, each named "name(mobile)" as the pickers read it
        server.route("POST", API + "/user/findUserListWithImgDoc", call -> {
            List<JsonObject> active = new ArrayList<>();
            for (JsonObject engineer : engineers(call)) {
                if (!Integer.valueOf(Store.STATUS_INACTIVE).equals(Store.integer(engineer, "userStatus"))) {
                    JsonObject shown = AccountCalls.visible(engineer);
                    shown.addProperty("firstName", str(engineer, "firstName") + "(" + str(engineer, "mobile") + ")");
                    active.add(shown);
                }
            }
            return BackendServer.results(active);
        });
    }

    /** The caller outlet's service engineers. */
    static List<JsonObject> engineers(ApiCall call) {
        List<JsonObject> engineers = call.store.ofTenant(Store.USERS, call.tenantId());
        engineers.removeIf(u -> !AccountCalls.hasRole(u, ROLE_SERVICE_ENGINEER));
        return engineers;
    }

    /** One of the caller outlet's engineers, or null. */
    static JsonObject engineer(ApiCall call, String guid) {
        JsonObject user = call.owned(Store.USERS, guid);
        return user != null && AccountCalls.hasRole(user, ROLE_SERVICE_ENGINEER) ? user : null;
    }

    private static List<JsonObject> visible(List<JsonObject> users) {
        return users.stream().map(AccountCalls::visible).collect(Collectors.toList());
    }

    /** A new engineer of the outlet (active), or the changes to one; a mobile number or e-mail id of another user is refused. */
    private static JsonElement save(ApiCall call, JsonObject engineer) throws Exception {
        for (String principal : new String[] {call.str("mobile"), call.str("email")}) {
            JsonObject other = AccountCalls.findUser(call.store, principal);
            if (other != null && other != engineer) {
                return BackendServer.error("user_exists", principal + " is already registered.");
            }
        }
        JsonObject saved = engineer != null ? engineer : AccountCalls.newUser(ROLE_SERVICE_ENGINEER);
        for (String field : new String[] {"firstName", "lastName", "isdCode", "mobile", "email", "userProfileImage"}) {
            if (call.body.has(field)) {
                saved.add(field, call.saveDocuments(call.body.get(field).deepCopy()));
            }
        }
        if (engineer == null) {
            saved.addProperty("tenantId", call.tenantId());
            saved.addProperty("userStatus", Store.STATUS_ACTIVE);
            call.store.insert(Store.USERS, saved);
        }
        return BackendServer.message(AccountCalls.visible(saved));
    }

    /** An address for a user (a consumer's address book). */
    private static JsonElement addAddress(ApiCall call) {
        if (call.store.get(Store.USERS, call.str("userId")) == null) {
            return BackendServer.notFound("user");
        }
        JsonObject address = new JsonObject();
        for (String field : new String[] {"addressType", "name", "lineOne", "lineTwo", "city", "district", "state", "country", "pinCode",
                "latitude", "longitude", "userId"}) {
            if (call.body.has(field)) {
                address.add(field, call.body.get(field));
            }
        }
        return BackendServer.message(call.store.insert(DigitalKitCalls.ADDRESSES, address));
    }
}
