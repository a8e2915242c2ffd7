/*
 * Part of the backend stand-in (see BackendServer): one call of the app, as a route sees it.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class ApiCall {

    public final BackendServer server;
    public final Store store;
    /** The {name} parts of the route's path. */
    private final Map<String, String> params;
    /** The JSON body, or an empty object when the body is not JSON. */
    public final JsonObject body;
    /** The body as sent (the token endpoint's form). */
    public final String raw;
    /** The stored user the bearer token belongs to, or null on an open route called without one. */
    public final JsonObject user;
    /** http://host:port as the app called it, for the documentPath of saved files. */
    public final String baseUrl;

    ApiCall(BackendServer server, Map<String, String> params, JsonObject body, String raw, JsonObject user, String baseUrl) {
        this.server = server;
        this.store = server.store;
        this.params = params;
        this.body = body;
        this.raw = raw;
        this.user = user;
        this.baseUrl = baseUrl;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** A string field of the body, or null when it is absent or JSON null. */
    public String str(String name) {
        return Store.str(body, name);
    }

    public String userGuid() {
        return user == null ? null : Store.str(user, "guid");
    }

    /** The caller's outlet (tenant) guid. */
    public String tenantId() {
        return user == null ? null : Store.str(user, "tenantId");
    }

    /** The caller's outlet record. */
    public JsonObject tenant() {
        return tenantId() == null ? null : store.get(Store.TENANTS, tenantId());
    }

    /** The object of the collection with this guid when it belongs to the caller's outlet, else null. */
    public JsonObject owned(String collection, String guid) {
        JsonObject stored = store.get(collection, guid);
        return stored != null && tenantId() != null && tenantId().equals(Store.str(stored, "tenantId")) ? stored : null;
    }

    /** The body as a new object of the caller's outlet: a copy without a guid, its documents saved as files. */
    public JsonObject newObject() throws Exception {
        JsonObject object = saveDocuments(body.deepCopy());
        object.remove("guid");
        object.addProperty("tenantId", tenantId());
        return object;
    }

    /** Saves every Base64 document inside the element as a file served under /files/. */
    public <T extends JsonElement> T saveDocuments(T element) throws Exception {
        store.saveDocuments(element, baseUrl);
        return element;
    }
}
