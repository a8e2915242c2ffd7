/*
 * Part of the backend stand-in (see BackendServer): the outlet's business profile, kept in
 * its tenants record, which the master sync copies; and the signed-in user's new mobile
 * number or e-mail id, each confirmed by an OTP sent to the new one.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

final class ProfileCalls {

    /** The profile fields the outlet sets itself; the documents are kept apart, one per type. */
    private static final String[] FIELDS = {"businessName", "businessAddress", "contact", "taxNumber", "taxConfig", "timeZones"};
    /** The app's DocumentType code of the outlet's logo, which the profile keeps apart from its other documents. */
    private static final Integer DOC_CUSTOMER_LOGO = 5;

    private ProfileCalls() {
    }

    static void register(BackendServer server) {
        server.route("POST", API + "/sync/outletManagerUpdateProfile", ProfileCalls::updateProfile);
        server.route("POST", API + "/user/initiateChangeNumber", call -> initiate(call, "mobile"));
        server.route("POST", API + "/user/validateChangeNumber", call -> validate(call, "mobile"));
        server.route("POST", API + "/user/initiateChangeEmail", call -> initiate(call, "email"));
        server.route("POST", API + "/user/validateChangeEmail", call -> validate(call, "email"));
    }

    /**
     * The profile as the outlet edited it. A new document (Base64 data) is saved as a file and
     * replaces the one of its type, a DELETED one removes it; the answer is the stored profile.
     */
    private static JsonElement updateProfile(ApiCall call) throws Exception {
        JsonObject tenant = call.tenant();
        if (tenant == null) {
            return BackendServer.error("not_onboarded", "This account has no outlet yet.");
        }
        String name = call.str("businessName");
        if (name == null || name.trim().isEmpty()) {
            return BackendServer.error("name_required", "Please enter the business name.");
        }
        for (String field : FIELDS) {
            if (call.body.has(field) && !call.body.get(field).isJsonNull()) {
                tenant.add(field, call.body.get(field));
            }
        }
        Map<Integer, JsonObject> documents = new TreeMap<>();
        JsonArray sent = new JsonArray();
        for (String field : new String[]{"docModelList", "businessLogo"}) {
            for (JsonElement doc : list(tenant.get(field))) {
                documents.put(type(doc.getAsJsonObject()), doc.getAsJsonObject());
            }
            sent.addAll(list(call.body.get(field)));
        }
        for (JsonElement element : call.saveDocuments(sent)) {
            JsonObject doc = element.getAsJsonObject();
            Integer type = type(doc);
            if (Integer.valueOf(Store.STATUS_DELETED).equals(Store.integer(doc, "documentStatus"))) {
                documents.remove(type);
            } else if (type != null && doc.has("documentPath")) {
                JsonArray types = new JsonArray();
                types.add(type);
                doc.add("documentTypes", types);
                doc.addProperty("documentStatus", Store.STATUS_ACTIVE);
                documents.put(type, doc);
            }
        }
        JsonArray list = new JsonArray();
        tenant.add("businessLogo", documents.remove(DOC_CUSTOMER_LOGO));
        documents.values().forEach(list::add);
        tenant.add("docModelList", list);
        return BackendServer.message(AccountCalls.outletProfile(call));
    }

    /** A field that holds a list of documents or one: its documents. */
    private static JsonArray list(JsonElement field) {
        JsonArray array = new JsonArray();
        if (field != null && field.isJsonArray()) {
            array.addAll(field.getAsJsonArray());
        } else if (field != null && !field.isJsonNull()) {
            array.add(field);
        }
        return array;
    }

    /** A document's type: the one the app sets on a new document, else the first of its stored types. */
    private static Integer type(JsonObject doc) {
        Integer type = Store.integer(doc, "documentType");
        JsonArray types = Store.array(doc, "documentTypes");
        return type != null ? type : types.size() > 0 ? types.get(0).getAsInt() : null;
    }

    /** An OTP to the new mobile number or e-mail id, when no other account has it. */
    private static JsonElement initiate(ApiCall call, String field) {
        String value = call.str(field);
        if (value == null || value.trim().isEmpty()) {
            return BackendServer.error(field + "_required", "Please enter the new " + noun(field) + ".");
        }
        JsonObject other = AccountCalls.findUser(call.store, value.trim());
        if (other != null && other != call.user) {
            return BackendServer.error(field + "_exists", "This " + noun(field) + " is already registered.");
        }
        call.server.newOtp(value.trim());
        return BackendServer.message(AccountCalls.visible(call.user));
    }

    /**
     * The OTP sent to the new mobile number or e-mail id makes it the user's (and the
     * outlet contact's, where that was the old one). The app then signs out (/auth/logout ends
     * the user's sessions) and the user signs in with the new one.
     */
    private static JsonElement validate(ApiCall call, String field) {
        String value = String.valueOf(call.str(field)).trim();
        if (!call.server.checkOtp(value, call.str("otp"))) {
            return BackendServer.error("invalid_otp", "The OTP is wrong or has expired.");
        }
        String old = str(call.user, field);
        call.user.addProperty(field, value);
        JsonObject contact = Store.object(call.tenant(), "contact");
        if (old != null && old.equalsIgnoreCase(str(contact, field))) {
            contact.addProperty(field, value);
        }
        BackendServer.log(noun(field) + " of " + call.userGuid() + " changed to " + value);
        return BackendServer.message(AccountCalls.visible(call.user));
    }

    private static String noun(String field) {
        return "mobile".equals(field) ? "mobile number" : "e-mail id";
    }
}
