/*
 * Part of the backend stand-in (see BackendServer): the data it keeps, in memory, one collection
 * of JSON objects per kind keyed by guid, with the saved documents as files, and the one search
 * that every EntitySearchRequest of the app goes through.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class Store {

    public static final String USERS = "users";
    public static final String TENANTS = "tenants";
    public static final String DIGITAL_KITS = "digitalKits";
    public static final String PRODUCTS = "products";
    public static final String SERVICE_REQUESTS = "serviceRequests";
    public static final String CRASH_LOGS = "crashLogs";
    /** PaymentPGModel records: txnDorbevioId, refDesc (the plan code), amount, txnPGStatus PENDING until paid. */
    public static final String PAYMENTS = "payments";
    /**
     * The app's Status codes (model/newapis/enums/Status) that the stand-in itself sets or counts.
     * A kit is GENERATED when issued and DOWNLOADED once its consumer opens it.
     */
    public static final int STATUS_ACTIVE = 2, STATUS_INACTIVE = 3, STATUS_DELETED = 4, STATUS_GENERATED = 6, STATUS_DOWNLOADED = 7,
            STATUS_READ = 10, STATUS_UNREAD = 11;
    /** The app's ServiceRequestStageEnum codes. */
    public static final int SR_NEW = 1, SR_UNDER_PROGRESS = 2, SR_RESOLVED = 4, SR_REOPEN = 5, SR_CLOSED = 6;

    private final Map<String, Map<String, JsonObject>> collections = new LinkedHashMap<>();
    private final Path files;
    private final AtomicLong sequence = new AtomicLong(1000);

    Store(Path files) {
        this.files = files;
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** A number that no other call got: the root of kit codes, request numbers and the like. */
    public long next() {
        return sequence.incrementAndGet();
    }

    private Map<String, JsonObject> collection(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Stores the object under its guid (a new one when it has none), with its created and updated dates. */
    public synchronized JsonObject insert(String collection, JsonObject object) {
        if (str(object, "guid") == null) {
            object.addProperty("guid", newGuid());
        }
        long now = System.currentTimeMillis();
        object.addProperty("createdDate", now);
        object.addProperty("updatedDate", now);
        collection(collection).put(str(object, "guid"), object);
        return object;
    }

    public synchronized JsonObject get(String collection, String guid) {
        return guid == null ? null : collection(collection).get(guid);
    }

    /** Writes the given fields over the stored object's (guid and createdDate stay), or null when there is none. */
    public synchronized JsonObject update(String collection, String guid, JsonObject changes) {
        JsonObject stored = get(collection, guid);
        if (stored == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> field : changes.entrySet()) {
            if (!field.getKey().equals("guid") && !field.getKey().equals("createdDate")) {
                stored.add(field.getKey(), field.getValue());
            }
        }
        stored.addProperty("updatedDate", System.currentTimeMillis());
        return stored;
    }

    public synchronized JsonObject remove(String collection, String guid) {
        return guid == null ? null : collection(collection).remove(guid);
    }

    /** The stored objects that pass the filter, in the order they were stored. */
    public synchronized List<JsonObject> list(String collection, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject object : collection(collection).values()) {
            if (filter.test(object)) {
                list.add(object);
            }
        }
        return list;
    }

    /** The objects of one outlet (their tenantId). */
    public List<JsonObject> ofTenant(String collection, String tenantId) {
        return list(collection, o -> tenantId != null && tenantId.equals(str(o, "tenantId")));
    }

    public JsonObject first(String collection, Predicate<JsonObject> filter) {
        List<JsonObject> found = list(collection, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    // ---- documents ----

    /**
     * Every object inside the element that carries Base64 documentData is saved as a file: the
     * data is dropped from it, and it gets a guid, a documentId (a number: the app reads a Long)
     * and the documentPath it is served under.
     */
    void saveDocuments(JsonElement element, String baseUrl) throws Exception {
        if (element instanceof JsonArray) {
            for (JsonElement item : (JsonArray) element) {
                saveDocuments(item, baseUrl);
            }
        } else if (element instanceof JsonObject) {
            JsonObject object = (JsonObject) element;
            String data = str(object, "documentData");
            if (data != null && !data.isEmpty()) {
                String guid = newGuid();
                String extension = str(object, "documentExtention");
                String name = guid + (extension == null || extension.isEmpty() ? "" : "." + extension.replaceFirst("^\\.", ""));
                Files.write(files.resolve(name), Base64.getMimeDecoder().decode(data));
                object.remove("documentData");
                object.addProperty("guid", guid);
                object.addProperty("documentId", next());
                object.addProperty("documentPath", baseUrl + "/files/" + name);
            }
            for (Map.Entry<String, JsonElement> field : object.entrySet()) {
                if (field.getValue().isJsonObject() || field.getValue().isJsonArray()) {
                    saveDocuments(field.getValue(), baseUrl);
                }
            }
        }
    }

    /** A saved file by its name, or null. */
    Path file(String name) {
        Path file = files.resolve(name).normalize();
        return file.startsWith(files) && Files.isRegularFile(file) ? file : null;
    }

    // ---- search ----

    /**
     * The app's EntitySearchRequest over the given objects: each of its searchCriteriaList entries
     * narrows them (a string field contains the value, ignoring case; a number or flag equals it;
     * a list value means any of its entries; an empty value narrows nothing; a day as onDay says),
     * newest first, then the page asked for (pageNumber from 1, pageSize) unless skipPagination.
     * The reply carries the count of all matches. Aliases name the field a criterion is read from,
     * where the app's property name is not the stored field's; an alias to null ignores that
     * criterion.
     */
    public static JsonObject search(List<JsonObject> objects, JsonObject request, Map<String, String> aliases) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject object : objects) {
            boolean match = true;
            for (JsonElement criterion : array(request, "searchCriteriaList")) {
                String property = str(criterion.getAsJsonObject(), "propertyName");
                JsonElement value = criterion.getAsJsonObject().get("propertyValue");
                if (property == null || aliases.containsKey(property) && aliases.get(property) == null) {
                    continue;
                }
                String day = str(criterion.getAsJsonObject(), "propertyValue");
                match &= property.matches("createdDate|dob|createdFromDate|createdToDate") && day != null && day.matches("\\d+")
                        ? onDay(object, property, Long.parseLong(day)) : matches(object.get(aliases.getOrDefault(property, property)), value);
            }
            if (match) {
                matches.add(object);
            }
        }
        matches.sort(Comparator.comparingLong((JsonObject o) -> o.has("createdDate") ? o.get("createdDate").getAsLong() : 0).reversed());
        List<JsonObject> page = matches;
        Integer size = integer(request, "pageSize");
        if (!Boolean.TRUE.equals(request.has("skipPagination") && request.get("skipPagination").getAsBoolean())
                && size != null && size > 0) {
            int from = Math.max(0, (integer(request, "pageNumber") == null ? 1 : integer(request, "pageNumber")) - 1) * size;
            page = matches.subList(Math.min(from, matches.size()), Math.min(from + size, matches.size()));
        }
        JsonObject reply = BackendServer.results(page);
        reply.addProperty("count", matches.size());
        return reply;
    }

    /**
     * A criterion naming a day (the start of the day in ms): the object's createdDate or dob falls
     * on that day; createdFromDate and createdToDate are the ends of a range of createdDate.
     */
    private static boolean onDay(JsonObject object, String property, long day) {
        String time = str(object, property.equals("dob") ? "dob" : "createdDate");
        if (time == null || !time.matches("\\d+")) {
            return false;
        }
        long at = Long.parseLong(time);
        return (property.equals("createdToDate") || at >= day) && (property.equals("createdFromDate") || at < day + 24 * 60 * 60 * 1000L);
    }

    private static boolean matches(JsonElement field, JsonElement value) {
        if (value == null || value.isJsonNull() || value.isJsonPrimitive() && value.getAsString().isEmpty()) {
            return true;
        }
        if (value.isJsonArray()) {
            for (JsonElement one : value.getAsJsonArray()) {
                if (matches(field, one) && !one.getAsString().isEmpty()) {
                    return true;
                }
            }
            return value.getAsJsonArray().size() == 0;
        }
        if (field == null || !field.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = field.getAsJsonPrimitive();
        String wanted = value.getAsString().trim();
        return primitive.isString() ? primitive.getAsString().toLowerCase().contains(wanted.toLowerCase())
                : primitive.getAsString().equals(wanted) || primitive.isNumber() && wanted.matches("-?\\d+(\\.\\d+)?")
                && primitive.getAsDouble() == Double.parseDouble(wanted);
    }

    // ---- JSON access ----

    /** A string field, or null when it is absent or JSON null. */
    public static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** An array field, or a new empty array when it is absent or not an array. */
    public static JsonArray array(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** An object field, or a new empty object when it is absent or not an object. */
    public static JsonObject object(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    /** A number field as an int (a fraction is cut off), or null when it is absent, JSON null or empty. */
    public static Integer integer(JsonObject object, String name) {
        String value = str(object, name);
        return value == null || value.isEmpty() ? null : (int) Double.parseDouble(value);
    }
}
