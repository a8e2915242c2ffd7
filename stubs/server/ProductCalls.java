/*
 * Part of the backend stand-in (see BackendServer): the outlet's products, its master-data
 * mappings (which sub-categories of the seed's categories it deals in, and with which
 * manufacturers) and the seed's service types.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ProductCalls {

    /** One per mapped sub-category: tenantId, productCategory, productSubCategory, manufacturers[]. */
    static final String PC_PSC_MAPPINGS = "pcPscMappings";

    private ProductCalls() {
    }

    static void register(BackendServer server) {
        server.crud(API + "/product", Store.PRODUCTS, "product", ProductCalls::save);
        Map<String, String> aliases = new HashMap<>();
        aliases.put("isAccessories", null);
        BackendServer.Handler search = call -> Store.search(call.store.ofTenant(Store.PRODUCTS, call.tenantId()), call.body, aliases);
        server.route("POST", API + "/product/products", search);
        server.route("POST", API + "/product/searchModelNo", search);
        // The outlet's models, keyed by product guid
        server.route("POST", API + "/product/getProducts", call -> {
            List<JsonObject> items = new ArrayList<>();
            Set<String> models = new LinkedHashSet<>();
            for (JsonObject product : call.store.ofTenant(Store.PRODUCTS, call.tenantId())) {
                if (str(product, "model") != null && models.add(str(product, "model"))) {
                    items.add(BackendServer.item(str(product, "guid"), str(product, "model")));
                }
            }
            return BackendServer.results(items);
        });
        // The mapped categories, or the mapped sub-categories of the given category
        server.route("POST", API + "/product/loadPcPscMappings", call -> {
            String category = call.str("productCategory");
            Set<String> values = new LinkedHashSet<>();
            for (JsonObject mapping : mappings(call)) {
                if (category == null || category.isEmpty()) {
                    values.add(str(mapping, "productCategory"));
                } else if (category.equals(str(mapping, "productCategory"))) {
                    values.add(str(mapping, "productSubCategory"));
                }
            }
            return items(values);
        });
        // The manufacturers mapped to the category and sub-category
        server.route("POST", API + "/product/findManufacturers", call -> {
            Set<String> values = new LinkedHashSet<>();
            for (JsonObject mapping : mappings(call)) {
                if (String.valueOf(call.str("productCategory")).equals(str(mapping, "productCategory"))
                        && String.valueOf(call.str("productSubCatName")).equals(str(mapping, "productSubCategory"))) {
                    mapping.getAsJsonArray("manufacturers").forEach(m -> values.add(m.getAsString()));
                }
            }
            return items(values);
        });
        server.route("POST", API + "/product/findPcPscMappings", call -> BackendServer.results(mappings(call)));
        server.route("POST", API + "/product/viewPcPscMapping", call ->
                Store.search(mappings(call), call.body, new HashMap<>()));
        server.route("POST", API + "/product/configureProductMasterData", ProductCalls::configure);
        // The seed's sub-categories of the category that the outlet has not mapped yet
        server.route("POST", API + "/product/findUnmappedPSCListByTenantNPc", call -> {
            Set<String> values = new LinkedHashSet<>(seedList(call, "productCategories", call.str("productCategory")));
            mappings(call).forEach(m -> values.remove(str(m, "productSubCategory")));
            return items(values);
        });
        // The seed's categories or manufacturers, as the search criterion names
        server.route("POST", API + "/masterdata/masterdatas", call -> {
            Set<String> values = new LinkedHashSet<>();
            for (JsonElement criterion : Store.array(call.body, "searchCriteriaList")) {
                String name = str(criterion.getAsJsonObject(), "propertyName");
                if ("ProductCategory".equals(name)) {
                    values.addAll(call.server.seed.getAsJsonObject("productCategories").keySet());
                } else if ("Manufacturer".equals(name)) {
                    values.addAll(seedList(call, "manufacturers", null));
                }
            }
            return items(values);
        });
        // The service types a product can be given, keyed by guid; and those a new product starts with
        server.route("POST", API + "/masterdata/findProductServiceTypeByIndustry", call -> {
            List<JsonObject> items = new ArrayList<>();
            call.server.seedObjects("serviceTypes").forEach(t -> items.add(BackendServer.item(str(t, "guid"), str(t, "name"))));
            return BackendServer.results(items);
        });
        server.route("POST", API + "/masterdata/findProductServiceTypeDefault", call -> {
            JsonObject defaults = new JsonObject();
            defaults.add("productServiceTypeModels", call.server.seed.getAsJsonArray("serviceTypes").deepCopy());
            return BackendServer.message(defaults);
        });
    }

    /** A product's model is the outlet's only one of that name from its manufacturer. */
    private static JsonObject save(ApiCall call, JsonObject product, boolean created) {
        String guid = created ? null : call.param("guid");
        JsonObject stored = created ? product : call.store.get(Store.PRODUCTS, guid);
        String model = product.has("model") ? str(product, "model") : str(stored, "model");
        String manufacturer = product.has("manufacturerName") ? str(product, "manufacturerName") : str(stored, "manufacturerName");
        for (JsonObject other : call.store.ofTenant(Store.PRODUCTS, call.tenantId())) {
            if (model != null && model.equalsIgnoreCase(str(other, "model"))
                    && String.valueOf(manufacturer).equalsIgnoreCase(str(other, "manufacturerName")) && !str(other, "guid").equals(guid)) {
                return BackendServer.error("product_exists", "The product " + model + " of " + manufacturer + " already exists.");
            }
        }
        return null;
    }

    /** One mapping per sub-category of the seed's category, each with the manufacturers chosen. */
    private static JsonElement configure(ApiCall call) {
        String category = call.str("productCategory");
        List<String> subCategories = strings(call.body.get("productSubCategories"));
        List<String> manufacturers = strings(call.body.get("manufacturers"));
        List<String> known = seedList(call, "productCategories", category);
        if (known.isEmpty() || subCategories.isEmpty() || manufacturers.isEmpty()
                || !known.containsAll(subCategories) || !seedList(call, "manufacturers", null).containsAll(manufacturers)) {
            return BackendServer.error("invalid_mapping", "Choose a category, its sub-categories and manufacturers from the master data.");
        }
        for (JsonObject mapping : mappings(call)) {
            if (subCategories.contains(str(mapping, "productSubCategory"))) {
                return BackendServer.error("already_mapped", str(mapping, "productSubCategory") + " is already mapped.");
            }
        }
        for (String subCategory : subCategories) {
            JsonObject mapping = new JsonObject();
            mapping.addProperty("tenantId", call.tenantId());
            mapping.addProperty("productCategory", category);
            mapping.addProperty("productSubCategory", subCategory);
            mapping.add("manufacturers", BackendServer.GSON.toJsonTree(manufacturers));
            call.store.insert(PC_PSC_MAPPINGS, mapping);
        }
        return BackendServer.ok();
    }

    private static List<JsonObject> mappings(ApiCall call) {
        return call.store.ofTenant(PC_PSC_MAPPINGS, call.tenantId());
    }

    /** A seed list: the top-level one named, or, with a key, that entry of the named object. */
    private static List<String> seedList(ApiCall call, String name, String key) {
        JsonElement list = call.server.seed.get(name);
        if (key != null) {
            list = list.getAsJsonObject().get(key);
        }
        return strings(list);
    }

    /** The trimmed strings of a JSON array; none when it is not one. */
    private static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            array.getAsJsonArray().forEach(v -> values.add(v.getAsString().trim()));
        }
        return values;
    }

    /** An ItemList answer: each value is its own key. */
    private static JsonObject items(Collection<String> values) {
        List<JsonObject> items = new ArrayList<>();
        values.forEach(v -> items.add(BackendServer.item(v, v)));
        return BackendServer.results(items);
    }
}
