/*
 * Part of the backend stand-in (see BackendServer): the outlet's products.
 */
package server;

import static server.BackendServer.API;

import java.util.HashMap;
import java.util.Map;

final class ProductCalls {

    private ProductCalls() {
    }

    static void register(BackendServer server) {
        // P1-P4
        server.crud(API + "/product", Store.PRODUCTS, "product", null);
        // P5
        Map<String, String> aliases = new HashMap<>();
        aliases.put("isAccessories", null);
        server.route("POST", API + "/product/products", call ->
                Store.search(call.store.ofTenant(Store.PRODUCTS, call.tenantId()), call.body, aliases));
        // P6: the model search of the issue-kit form
        server.route("POST", API + "/product/searchModelNo", call ->
                Store.search(call.store.ofTenant(Store.PRODUCTS, call.tenantId()), call.body, aliases));
    }
}
