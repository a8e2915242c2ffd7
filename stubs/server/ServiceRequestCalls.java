/*
 * Part of the backend stand-in (see BackendServer): service requests raised by the outlet for
 * its consumers' digital kits, with their request numbers (srn), engineers and history.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

final class ServiceRequestCalls {

    private ServiceRequestCalls() {
    }

    static void register(BackendServer server) {
        server.route("POST", API + "/serviceRequest", ServiceRequestCalls::create);
        // The service types, with their charges, of the kit's product
        server.route("GET", API + "/serviceRequest/getProductServiceTypeMenu/{dkGuid}", call -> {
            JsonObject kit = call.owned(Store.DIGITAL_KITS, call.param("dkGuid"));
            if (kit == null) {
                return BackendServer.notFound("digital kit");
            }
            JsonObject product = call.store.get(Store.PRODUCTS, str(kit, "productGuid"));
            JsonObject menu = new JsonObject();
            menu.add("productServiceTypeMenu", product != null && product.has("serviceConfigs") ? product.get("serviceConfigs") : new JsonArray());
            menu.addProperty("currencyUnicode", str(call.tenant(), "currencyCode"));
            return BackendServer.message(menu);
        });
        // An engineer of the outlet, or none ("")
        server.route("POST", API + "/serviceRequest/assignServiceEngineer", call -> {
            JsonObject request = call.owned(Store.SERVICE_REQUESTS, call.str("guid"));
            String engineerGuid = call.str("serviceEngineerUserId");
            JsonObject engineer = EngineerCalls.engineer(call, engineerGuid);
            if (request == null || engineer == null && engineerGuid != null && !engineerGuid.isEmpty()) {
                return BackendServer.notFound(request == null ? "service request" : "service engineer");
            }
            assign(request, engineer);
            history(call, request, engineer == null ? "The service engineer is unassigned."
                    : str(engineer, "firstName") + " is assigned to this request.", new JsonArray());
            return BackendServer.message(request);
        });
        // A reply (message, documents) and the request's new status
        server.route("POST", API + "/serviceRequest/reply", call -> {
            JsonObject request = call.owned(Store.SERVICE_REQUESTS, call.str("guid"));
            if (request == null) {
                return BackendServer.notFound("service request");
            }
            if (call.body.has("srStatus")) {
                request.add("srStatus", call.body.get("srStatus"));
            }
            request.addProperty("updatedDate", System.currentTimeMillis());
            history(call, request, call.str("message"), Store.array(call.body, "documents"));
            return BackendServer.message(request);
        });
        server.route("POST", API + "/serviceRequest/serviceRequests", call ->
                Store.search(call.store.ofTenant(Store.SERVICE_REQUESTS, call.tenantId()), call.body, Collections.emptyMap()));
        server.route("POST", API + "/serviceRequest/findBySrn", call -> {
            JsonObject request = request(call, "srn", call.str("srn"));
            return request == null ? BackendServer.notFound("service request") : BackendServer.message(request);
        });
    }

    /** The caller outlet's request whose field has the value, or null. */
    private static JsonObject request(ApiCall call, String field, String value) {
        return call.store.first(Store.SERVICE_REQUESTS, r -> value != null && value.equals(str(r, field)) && str(r, "tenantId").equals(call.tenantId()));
    }

    /** The request's engineer (none: "") and the engineer's name. */
    private static void assign(JsonObject request, JsonObject engineer) {
        request.addProperty("serviceEngineerUserId", str(engineer, "guid") == null ? "" : str(engineer, "guid"));
        request.addProperty("serviceEngineerName", str(engineer, "firstName"));
        request.addProperty("updatedDate", System.currentTimeMillis());
    }

    /** Appends a message, the request's status and the documents to its history, as said by the caller. */
    private static void history(ApiCall call, JsonObject request, String message, JsonArray documents) throws Exception {
        JsonObject entry = new JsonObject();
        entry.addProperty("message", message);
        entry.add("srhStatus", request.get("srStatus"));
        entry.addProperty("createdBy", call.userGuid());
        entry.addProperty("createdByName", str(call.user, "firstName") != null ? str(call.user, "firstName") : str(call.tenant(), "businessName"));
        entry.addProperty("createdDate", System.currentTimeMillis());
        entry.add("documents", call.saveDocuments(documents.deepCopy()));
        JsonArray history = Store.array(request, "serviceRequestHistories");
        history.add(entry);
        request.add("serviceRequestHistories", history);
    }

    /**
     * A request for one of the outlet's kits gets its number, the kit's consumer and product,
     * its engineer's name and the first entry of its history.
     */
    private static JsonElement create(ApiCall call) throws Exception {
        JsonObject kit = call.owned(Store.DIGITAL_KITS, call.str("digitalKitGuid"));
        if (kit == null) {
            return BackendServer.notFound("digital kit");
        }
        String engineerGuid = call.str("serviceEngineerUserId");
        JsonObject engineer = EngineerCalls.engineer(call, engineerGuid);
        if (engineer == null && engineerGuid != null && !engineerGuid.isEmpty()) {
            return BackendServer.notFound("service engineer");
        }
        JsonObject request = new JsonObject();
        for (String field : new String[] {"subject", "message", "amount", "addressId", "serviceTypeGuid", "serviceTypeName", "digitalKitGuid"}) {
            if (call.body.has(field)) {
                request.add(field, call.body.get(field));
            }
        }
        request.addProperty("srn", "SR" + call.store.next());
        request.addProperty("srStatus", call.body.has("srStatus") ? Store.integer(call.body, "srStatus") : Store.SR_NEW);
        request.addProperty("tenantId", call.tenantId());
        request.addProperty("consumerGuid", str(kit, "consumerGuid"));
        request.addProperty("consumerName", str(kit, "consumerName"));
        request.addProperty("consumerMobileNumber", str(kit, "consumerMobileNumber"));
        request.addProperty("productName", str(kit, "manufacturerName") + " " + str(kit, "productModelNumber"));
        request.addProperty("createdBy", call.userGuid());
        request.addProperty("createdByName", str(call.user, "firstName"));
        assign(request, engineer);
        history(call, request, call.str("message"), Store.array(call.body, "documents"));
        return BackendServer.message(call.store.insert(Store.SERVICE_REQUESTS, request));
    }
}
