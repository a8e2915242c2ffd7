/*
 * Part of the backend stand-in (see BackendServer): accounts. Sign-up of an outlet manager by
 * mobile number and OTP, the outlet's onboarding, OTP and password calls, the token endpoint
 * (password and refresh_token grants), sign-out (the user's tokens end), the master sync of the
 * signed-in outlet and the crash-log upload.
 */
package server;

import static server.BackendServer.API;
import static server.Store.USERS;
import static server.Store.TENANTS;
import static server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountCalls {

    static final String ROLE_OUTLET_MANAGER = "ROLE_OUTLET_MANAGER";

    private AccountCalls() {
    }

    static void register(BackendServer server) {
        server.open("POST", API + "/customer/signUpForOutletMgr", AccountCalls::signUp);
        server.open("POST", API + "/auth/validateOtpR1", AccountCalls::validateOtp);
        server.open("POST", API + "/auth/createotp", AccountCalls::createOtp);
        server.open("POST", "/oauth/token", AccountCalls::token);
        server.open("POST", API + "/crashLog/upload", AccountCalls::crashLog);
        server.route("POST", API + "/auth/resetpassword", AccountCalls::resetPassword);
        server.route("POST", API + "/auth/changepassword", AccountCalls::changePassword);
        server.route("POST", API + "/customer/selfOnboardOutletCustomer", AccountCalls::onboard);
        server.route("POST", API + "/sync/outletManager", AccountCalls::syncMaster);
        server.route("POST", API + "/auth/logout", call -> {
            call.server.endSessions(call.userGuid());
            return BackendServer.ok();
        });
    }

    /**
     * The account whose mobile number or e-mail id this is, or null. Consumers, whom the outlets'
     * kits record, hold no account here: an outlet manager may have a consumer's number too.
     */
    static JsonObject findUser(Store store, String principal) {
        if (principal == null || principal.isEmpty()) {
            return null;
        }
        return store.first(USERS, u -> !hasRole(u, DigitalKitCalls.ROLE_CONSUMER)
                && (principal.equalsIgnoreCase(str(u, "email")) || principal.equals(str(u, "mobile"))));
    }

    /** A new user with the role (the app's RoleModel: its name). */
    static JsonObject newUser(String role) {
        JsonObject name = new JsonObject();
        name.addProperty("name", role);
        JsonObject user = new JsonObject();
        user.add("role", name);
        return user;
    }

    static boolean hasRole(JsonObject user, String role) {
        return user.has("role") && role.equals(str(user.getAsJsonObject("role"), "name"));
    }

    /** The user without what only the server may see. */
    static JsonObject visible(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.addProperty("userId", str(user, "guid"));
        return copy;
    }

    /** A new outlet manager's mobile number gets an OTP; a number that already has an account is refused. */
    private static JsonElement signUp(ApiCall call) {
        String mobile = call.str("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return BackendServer.error("mobile_required", "Please enter your mobile number.");
        }
        JsonObject user = findUser(call.store, mobile);
        if (user != null && str(user, "password") != null) {
            return BackendServer.error("user_exists", "This mobile number is already registered. Please sign in.");
        }
        if (user == null) {
            user = newUser(ROLE_OUTLET_MANAGER);
            user.addProperty("mobile", mobile);
            user.add("isdCode", call.body.get("isdCode"));
            call.store.insert(USERS, user);
        }
        call.server.newOtp(mobile);
        return BackendServer.message(visible(user));
    }

    /** An OTP for an existing account's mobile number or e-mail id (forgot password). */
    private static JsonElement createOtp(ApiCall call) {
        String principal = call.str("loginPrincipal");
        if (findUser(call.store, principal) == null) {
            return BackendServer.error("user_not_found", "No account is registered with " + principal + ".");
        }
        call.server.newOtp(principal);
        return BackendServer.ok();
    }

    /** The OTP last sent to the principal signs its user in: the answer is a token pair. */
    private static JsonElement validateOtp(ApiCall call) {
        String principal = call.str("loginPrincipal");
        JsonObject user = findUser(call.store, principal);
        if (user == null || !call.server.checkOtp(principal, call.str("otp"))) {
            return BackendServer.error("invalid_otp", "The OTP is wrong or has expired.");
        }
        return call.server.issueTokens(user);
    }

    /** A new password for the caller, or for the principal it names; the answer is the user's profile. */
    private static JsonElement resetPassword(ApiCall call) {
        String principal = call.str("loginPrincipal");
        JsonObject user = principal != null && !principal.isEmpty() ? findUser(call.store, principal) : call.user;
        if (user == null || !str(user, "guid").equals(call.userGuid())) {
            return BackendServer.error("user_not_found", "No account is registered with " + principal + ".");
        }
        String password = call.str("newPassword");
        if (password == null || password.isEmpty()) {
            return BackendServer.error("password_required", "Please enter a new password.");
        }
        user.addProperty("password", password);
        return BackendServer.message(profile(call.store, user, principal));
    }

    /** The old password must be the stored one. */
    private static JsonElement changePassword(ApiCall call) {
        if (!String.valueOf(str(call.user, "password")).equals(call.str("oldPassword"))) {
            return BackendServer.error("wrong_password", "The old password is wrong.");
        }
        call.user.addProperty("password", call.str("newPassword"));
        return BackendServer.ok();
    }

    /** The signed-in user as the app stores it (ChangePasswordModel's and UserAuthModel's fields). */
    static JsonObject profile(Store store, JsonObject user, String principal) {
        JsonObject tenant = store.get(TENANTS, str(user, "tenantId"));
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", str(user, "guid"));
        profile.addProperty("tenantId", str(user, "tenantId"));
        profile.addProperty("tenantName", str(tenant, "businessName"));
        profile.addProperty("firstName", str(user, "firstName"));
        profile.addProperty("userName", str(user, "firstName"));
        profile.addProperty("loginPrincipal", principal != null && !principal.isEmpty() ? principal : str(user, "mobile"));
        JsonObject contact = new JsonObject();
        contact.addProperty("mobile", str(user, "mobile"));
        contact.add("isdCode", user.get("isdCode"));
        contact.addProperty("email", str(user, "email"));
        profile.add("contact", contact);
        return profile;
    }

    /** The outlet of a verified mobile number: business name, contact person and e-mail id. */
    private static JsonElement onboard(ApiCall call) {
        if (call.tenantId() != null) {
            return BackendServer.error("already_onboarded", "This outlet is already registered.");
        }
        String name = call.str("organizationName");
        if (name == null || name.trim().isEmpty()) {
            return BackendServer.error("name_required", "Please enter the business name.");
        }
        String email = call.str("userEmailId");
        JsonObject other = findUser(call.store, email);
        if (other != null && other != call.user) {
            return BackendServer.error("email_exists", "This e-mail id is already registered.");
        }
        JsonObject tenant = new JsonObject();
        tenant.addProperty("businessName", name.trim());
        JsonObject contact = new JsonObject();
        contact.addProperty("mobile", str(call.user, "mobile"));
        contact.add("isdCode", call.user.get("isdCode"));
        contact.addProperty("email", email);
        tenant.add("contact", contact);
        // the currency as the app shows it: the hex code point of its sign (rupee, or dollar for dial code 1)
        tenant.addProperty("currencyCode", Integer.valueOf(1).equals(Store.integer(call.user, "isdCode")) ? "0024" : "20B9");
        tenant.addProperty("myReferralCode", "DV" + call.store.next());
        call.store.insert(TENANTS, tenant);
        call.user.addProperty("tenantId", str(tenant, "guid"));
        call.user.addProperty("firstName", call.str("contactPerson"));
        call.user.addProperty("email", email);
        JsonObject answer = tenant.deepCopy();
        answer.addProperty("organizationName", name.trim());
        return BackendServer.message(answer);
    }

    /**
     * The token endpoint: grant_type=password (username "isd-mobile" or the e-mail id) or
     * refresh_token (both tokens rotate). A refused grant is HTTP 400, so the app's refresh does
     * not try again on it.
     */
    private static JsonElement token(ApiCall call) {
        Map<String, String> form = new HashMap<>();
        for (String pair : call.raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if ("refresh_token".equals(form.get("grant_type"))) {
            JsonObject user = call.server.tokenUser(form.get("refresh_token"), true);
            if (user == null) {
                throw BackendServer.refusal(400, "invalid_grant", "Your session has expired. Please sign in again.");
            }
            call.server.expire(form.get("refresh_token"));
            return call.server.issueTokens(user);
        }
        if (!"password".equals(form.get("grant_type"))) {
            throw BackendServer.refusal(400, "unsupported_grant_type", "Unsupported grant type.");
        }
        String username = form.getOrDefault("username", "");
        String principal = username.matches("\\d+-.*") ? username.substring(username.indexOf('-') + 1) : username;
        JsonObject user = findUser(call.store, principal);
        if (user == null || str(user, "password") == null || !str(user, "password").equals(form.get("password"))) {
            throw BackendServer.refusal(400, "invalid_grant", "The mobile number, e-mail id or password is wrong.");
        }
        JsonObject answer = call.server.issueTokens(user);
        for (Map.Entry<String, JsonElement> field : profile(call.store, user, principal).entrySet()) {
            answer.add(field.getKey(), field.getValue());
        }
        return answer;
    }

    /**
     * The outlet's profile with what is computed from its data: kits issued and accessed,
     * unique consumers, open service requests, the models of its products, and the plan it has
     * paid for; with the field labels of the kit screens (seed data).
     */
    private static JsonElement syncMaster(ApiCall call) {
        JsonObject tenant = call.tenant();
        if (tenant == null) {
            return BackendServer.error("not_onboarded", "This account has no outlet yet.");
        }
        JsonObject sync = outletProfile(call);
        List<JsonObject> kits = call.store.ofTenant(Store.DIGITAL_KITS, call.tenantId());
        sync.addProperty("kitsIssued", kits.size());
        sync.addProperty("kitsAccessed", kits.stream().filter(k -> Integer.valueOf(Store.STATUS_DOWNLOADED).equals(Store.integer(k, "dkStatus"))).count());
        sync.addProperty("uniqueConsumers", kits.stream().map(k -> str(k, "consumerGuid")).filter(g -> g != null).distinct().count());
        sync.addProperty("noOfOpenServiceRequest", call.store.ofTenant(Store.SERVICE_REQUESTS, call.tenantId()).stream()
                .filter(r -> {
                    Integer status = Store.integer(r, "srStatus");
                    return status == null || status != Store.SR_RESOLVED && status != Store.SR_CLOSED;
                }).count());
        Map<String, String> models = new LinkedHashMap<>();
        for (JsonObject product : call.store.ofTenant(Store.PRODUCTS, call.tenantId())) {
            models.put(str(product, "guid"), str(product, "model") + "/" + str(product, "manufacturerName"));
        }
        sync.add("modelList", BackendServer.GSON.toJsonTree(models));
        sync.add("productLabels", call.server.seed.get("productLabels"));
        sync.addProperty("lastSyncTime", System.currentTimeMillis());
        return BackendServer.message(sync);
    }

    /** The outlet's profile as the app stores it (master sync, profile edit): its record without the guid, with the user's id. */
    static JsonObject outletProfile(ApiCall call) {
        JsonObject profile = call.tenant().deepCopy();
        profile.remove("guid");
        profile.addProperty("userId", call.userGuid());
        return profile;
    }

    /** The app's crash logs arrive here and are kept. */
    private static JsonElement crashLog(ApiCall call) {
        call.store.insert(Store.CRASH_LOGS, call.body);
        BackendServer.log("crash log " + call.str("fileName") + " received");
        return BackendServer.ok();
    }
}
