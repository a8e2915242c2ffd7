/*
 * Part of the backend stand-in (see BackendServer): the outlet's campaigns (push notifications,
 * offers, feedback), aimed at the consumers of the outlet's digital kits that match the campaign's
 * filters; the notifications and coupons they make, the read counts and feedback statistics of the
 * reports, and coupon redemption. Feedback answers come from the consumers' app, which the admin
 * call POST /b2c/v3/admin/feedbackAnswer stands in for.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class CampaignCalls {

    static final String CAMPAIGNS = "campaigns";
    static final String COUPONS = "coupons";
    static final String FEEDBACK_ANSWERS = "feedbackAnswers";
    /** The app's campaign types. */
    static final int PUSH = 1, PUSH_TRIGGERED = 4, FEEDBACK = 6, OFFERS = 7;
    /** The answer type of a question answered with a star rating. */
    static final Integer RATING = 2;

    private CampaignCalls() {
    }

    static void register(BackendServer server) {
        // A feedback campaign with the average of its answers as a whole number (the app's feedbackAvg is an Integer)
        server.route("POST", API + "/campaign/campaigns", call -> {
            List<JsonObject> campaigns = new ArrayList<>();
            for (JsonObject campaign : call.store.ofTenant(CAMPAIGNS, call.tenantId())) {
                JsonObject answer = campaign.deepCopy();
                if (String.valueOf(FEEDBACK).equals(str(campaign, "campaignType"))) {
                    answer.addProperty("feedbackAvg", (int) average(call.store.list(FEEDBACK_ANSWERS, a ->
                            str(campaign, "guid").equals(str(a, "campaignGuid")))));
                }
                campaigns.add(answer);
            }
            return Store.search(campaigns, call.body, Collections.emptyMap());
        });
        server.route("POST", API + "/adapter/mixpanel/exportNotifySegmentData", CampaignCalls::clicked);
        server.route("POST", API + "/campaign/campaignFeedbackStatistic", CampaignCalls::feedbackStatistics);
        server.route("GET", API + "/campaign/campaignFilterType", call ->
                BackendServer.results(call.server.seedObjects("campaignFilterTypes")));
        server.route("POST", API + "/campaign/fetchCouponsByReference", call -> {
            JsonObject consumer = consumer(call);
            return consumer == null ? noConsumer() : BackendServer.results(call.store.list(COUPONS, c ->
                    coupon(call, consumer, c) && !c.get("redeemed").getAsBoolean() && !expired(c)));
        });
        server.route("POST", API + "/campaign/redeemCoupon", CampaignCalls::redeem);
        server.open("POST", API + "/admin/feedbackAnswer", CampaignCalls::answer);
        // The campaign itself, after the calls above, whose paths GET /campaign/{guid} would also match
        server.crud(API + "/campaign", CAMPAIGNS, "campaign", CampaignCalls::save);
    }

    /**
     * A saved campaign gets its code and the number of consumers it reaches; each question of a
     * feedback campaign gets its guid and answer options. Each newly reached consumer gets the
     * campaign's notification (push) or a coupon of its own (offers).
     */
    private static JsonObject save(ApiCall call, JsonObject changes, boolean created) {
        JsonObject campaign = created ? changes : call.store.get(CAMPAIGNS, call.param("guid")).deepCopy();
        if (created) {
            campaign.addProperty("guid", Store.newGuid());
            campaign.addProperty("campaignCode", "CMP" + call.store.next());
        } else {
            changes.entrySet().forEach(field -> campaign.add(field.getKey(), field.getValue()));
        }
        for (JsonElement question : Store.array(campaign, "feedbackQuestionModels")) {
            question(question.getAsJsonObject(), str(campaign, "guid"));
        }
        if (campaign.has("feedbackQuestionModels")) {
            changes.add("feedbackQuestionModels", campaign.get("feedbackQuestionModels"));
        }
        Set<String> consumers = targets(call, campaign);
        changes.addProperty("totalSent", consumers.size());
        String type = str(campaign, "campaignType");
        boolean push = String.valueOf(PUSH).equals(type) || String.valueOf(PUSH_TRIGGERED).equals(type);
        String code = str(campaign, "campaignCode");
        String collection = push ? NotificationCalls.NOTIFICATIONS : String.valueOf(OFFERS).equals(type) ? COUPONS : null;
        if (collection == null) {
            return null;
        }
        for (String consumerGuid : consumers) {
            if (call.store.first(collection, o -> code.equals(str(o, "campaignCode"))
                    && consumerGuid.equals(str(o, "consumerGuid"))) != null) {
                continue;
            }
            JsonObject made = new JsonObject();
            made.addProperty("consumerGuid", consumerGuid);
            made.addProperty("campaignCode", code);
            if (push) {
                made.addProperty("notificationCode", code);
                made.add("title", campaign.get("campaignTitle"));
                made.add("message", campaign.get("campaignMessage"));
                made.addProperty("brandName", str(call.tenant(), "businessName"));
                made.addProperty("notificationStatus", Store.STATUS_UNREAD);
                made.addProperty("notificationCreatedDate", System.currentTimeMillis());
            } else {
                made.addProperty("couponCode", "CPN" + call.store.next());
                made.add("couponDescription", campaign.get("campaignTitle"));
                made.add("couponExpiry", campaign.get("expiryDate"));
                made.addProperty("tenantId", call.tenantId());
                made.addProperty("redeemed", false);
            }
            call.store.insert(collection, made);
        }
        return null;
    }

    /** A question and its options get their guids; a rating question (answer type 2) sent without options gets 1 to 5 stars. */
    private static void question(JsonObject question, String campaignGuid) {
        if (str(question, "guid") == null) {
            question.addProperty("guid", Store.newGuid());
        }
        question.addProperty("questionGuid", str(question, "guid"));
        question.addProperty("campaignGuid", campaignGuid);
        JsonArray options = Store.array(question, "options");
        if (options.size() == 0 && RATING.equals(Store.integer(question, "answerTypeId"))) {
            for (int stars = 1; stars <= 5; stars++) {
                JsonObject option = new JsonObject();
                option.addProperty("option", String.valueOf(stars));
                options.add(option);
            }
        }
        question.add("options", options);
        for (JsonElement option : options) {
            if (str(option.getAsJsonObject(), "guid") == null) {
                option.getAsJsonObject().addProperty("guid", Store.newGuid());
            }
            option.getAsJsonObject().addProperty("questionGuid", str(question, "guid"));
            option.getAsJsonObject().addProperty("campaignGuid", campaignGuid);
        }
    }

    /**
     * The consumers of the outlet's kits that match the campaign's filters: all of them (audience
     * 1), or those with a kit that passes all filters (predicate ALL) or any (ANY).
     */
    private static Set<String> targets(ApiCall call, JsonObject campaign) {
        JsonArray filters = Integer.valueOf(2).equals(Store.integer(campaign, "targetedAudience"))
                ? Store.array(campaign, "campaignFilterModels") : new JsonArray();
        boolean any = "ANY".equalsIgnoreCase(str(campaign, "predicate"));
        Set<String> consumers = new LinkedHashSet<>();
        for (JsonObject kit : call.store.ofTenant(Store.DIGITAL_KITS, call.tenantId())) {
            boolean match = !any || filters.size() == 0;
            for (JsonElement filter : filters) {
                boolean passes = passes(call.store, kit, filter.getAsJsonObject());
                match = any ? match || passes : match && passes;
            }
            if (match && str(kit, "consumerGuid") != null) {
                consumers.add(str(kit, "consumerGuid"));
            }
        }
        return consumers;
    }

    /** One filter {filterName, operator, filterValue} against one kit, its consumer and the consumer's addresses. */
    private static boolean passes(Store store, JsonObject kit, JsonObject filter) {
        JsonObject consumer = store.get(Store.USERS, str(kit, "consumerGuid"));
        List<String> values = new ArrayList<>();
        String name = String.valueOf(str(filter, "filterName"));
        String wanted = String.valueOf(str(filter, "filterValue")).trim();
        switch (name) {
            case "p_ConsumerName": values.add(str(kit, "consumerName")); break;
            case "p_ConsumerMobile": values.add(str(consumer, "isdCode") + "_" + str(kit, "consumerMobileNumber")); break;
            case "p_ConsumerEmail": values.add(str(consumer, "email")); break;
            case "p_ProductModel": values.add(str(kit, "productModelNumber")); break;
            case "p_ProductCategory": values.add(str(kit, "productCategory")); break;
            case "p_ProductSubCategory": values.add(str(kit, "productSubCategory")); break;
            case "p_Brand": values.add(str(kit, "manufacturerName")); break;
            case "p_City":
            case "p_PinCode":
                for (JsonObject address : DigitalKitCalls.addresses(store, str(kit, "consumerGuid"))) {
                    values.add(str(address, name.equals("p_City") ? "city" : "pinCode"));
                }
                break;
            case "p_PurchaseDate":
                // The value is the start of the chosen day: the kit was bought within that day.
                long day = Long.parseLong(wanted);
                Long bought = kit.has("purchaseDate") ? kit.get("purchaseDate").getAsLong() : null;
                values.add(bought != null && bought >= day && bought < day + 86400000L ? wanted : "");
                break;
            case "warranty_expires":
                // Days from today to the end of the kit's warranty.
                values.add(kit.has("warrantyExpiryDate") ? String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(),
                        day(kit.get("warrantyExpiryDate").getAsLong()))) : "");
                break;
            default:
                return false;
        }
        String operator = String.valueOf(str(filter, "operator")).toUpperCase();
        boolean found = false;
        for (String value : values) {
            String v = value == null ? "" : value.trim().toLowerCase();
            String w = wanted.toLowerCase();
            switch (operator) {
                case "CONTAINS": found |= v.contains(w); break;
                case "STARTS_WITH": found |= v.startsWith(w); break;
                case "IN_THE_FOLLOWING":
                    for (String one : w.split(",")) {
                        found |= !one.isEmpty() && v.replace(" ", "").equals(one);
                    }
                    break;
                default: found |= v.equals(w); break;
            }
        }
        return operator.equals("IS_NOT") ? !found : found;
    }

    /**
     * The campaign's notifications the consumers opened (READ logs of its code, each
     * notification once) between the asked dates, as the analytics export reports them.
     */
    private static JsonElement clicked(ApiCall call) {
        String code = str(Store.object(call.body, "where"), "PROP_NOTIFICATION_CODE");
        if (code == null || call.store.ofTenant(CAMPAIGNS, call.tenantId()).stream().noneMatch(c -> code.equals(str(c, "campaignCode")))) {
            return BackendServer.notFound("campaign");
        }
        LocalDate from = LocalDate.parse(call.str("fromDate"));
        LocalDate to = LocalDate.parse(call.str("toDate"));
        Set<String> read = new LinkedHashSet<>();
        for (JsonObject log : call.store.list(NotificationCalls.CAMPAIGN_LOGS, l -> code.equals(str(l, "campaignCode"))
                && Integer.valueOf(Store.STATUS_READ).equals(Store.integer(l, "logStatus")))) {
            LocalDate day = day(log.get("createdDate").getAsLong());
            if (!day.isBefore(from) && !day.isAfter(to)) {
                read.add(str(log, "notificationId"));
            }
        }
        JsonObject clicked = new JsonObject();
        clicked.addProperty("legend_size", read.size());
        JsonObject map = new JsonObject();
        map.addProperty("Clicked", clicked.toString());
        JsonObject stats = new JsonObject();
        stats.add("jsonRespMap", map);
        return BackendServer.message(stats);
    }

    /**
     * One question's answers: the count of each rating given, their average, how many
     * consumers answered and how many of those reached did not.
     */
    private static JsonElement feedbackStatistics(ApiCall call) {
        JsonObject campaign = call.owned(CAMPAIGNS, call.str("guid"));
        if (campaign == null) {
            return BackendServer.notFound("campaign");
        }
        List<JsonObject> answers = call.store.list(FEEDBACK_ANSWERS, a ->
                String.valueOf(call.str("questionGuid")).equals(str(a, "questionGuid")));
        Map<String, Integer> counts = new TreeMap<>();
        Set<String> participants = new LinkedHashSet<>();
        for (JsonObject answer : answers) {
            // Ratings are counted under "1.0" to "5.0", the keys the report reads.
            counts.merge(String.valueOf(Double.parseDouble(str(answer, "answer"))), 1, Integer::sum);
            participants.add(str(answer, "consumerGuid"));
        }
        JsonArray statCount = new JsonArray();
        counts.forEach((rating, count) -> statCount.add(BackendServer.item(rating, String.valueOf(count))));
        JsonObject stats = new JsonObject();
        stats.addProperty("guid", str(campaign, "guid"));
        stats.add("statCount", statCount);
        stats.addProperty("average", average(answers));
        stats.addProperty("feedbackParticipants", participants.size());
        stats.addProperty("noOfUnAnswered", Math.max(0, Store.integer(campaign, "totalSent") - participants.size()));
        return BackendServer.message(stats);
    }

    /** The average rating of the answers, 0 when there are none (the question's statistics, and each feedback campaign's feedbackAvg). */
    private static double average(List<JsonObject> answers) {
        return answers.stream().mapToDouble(a -> Double.parseDouble(str(a, "answer"))).average().orElse(0);
    }

    /**
     * Admin: a consumer's answer to a feedback question, as the consumers' app sends it:
     * {campaignGuid, questionGuid, consumerGuid, answer} (one of the question's options, e.g. a
     * rating from "1" to "5"). A consumer answers a question once; a new answer replaces the old one.
     */
    private static JsonElement answer(ApiCall call) {
        JsonObject campaign = call.store.get(CAMPAIGNS, call.str("campaignGuid"));
        JsonObject question = null;
        for (JsonElement q : Store.array(campaign, "feedbackQuestionModels")) {
            if (String.valueOf(call.str("questionGuid")).equals(str(q.getAsJsonObject(), "guid"))) {
                question = q.getAsJsonObject();
            }
        }
        boolean valid = false;
        for (JsonElement option : Store.array(question, "options")) {
            valid |= String.valueOf(str(option.getAsJsonObject(), "option")).equals(call.str("answer"));
        }
        if (question == null || call.store.get(Store.USERS, call.str("consumerGuid")) == null || !valid) {
            return BackendServer.error("invalid_answer", "No such question or consumer, or an answer it does not take.");
        }
        call.store.list(FEEDBACK_ANSWERS, a -> str(a, "questionGuid").equals(call.str("questionGuid"))
                && str(a, "consumerGuid").equals(call.str("consumerGuid")))
                .forEach(a -> call.store.remove(FEEDBACK_ANSWERS, str(a, "guid")));
        JsonObject stored = new JsonObject();
        for (String field : new String[] {"campaignGuid", "questionGuid", "consumerGuid", "answer"}) {
            stored.addProperty(field, call.str(field));
        }
        return BackendServer.message(call.store.insert(FEEDBACK_ANSWERS, stored));
    }

    /** The consumer's coupon of this outlet is applied once; a redeemed, expired or unknown one is refused. */
    private static JsonElement redeem(ApiCall call) {
        JsonObject consumer = consumer(call);
        if (consumer == null) {
            return noConsumer();
        }
        String code = String.valueOf(call.str("couponCode")).trim();
        JsonObject coupon = call.store.first(COUPONS, c -> coupon(call, consumer, c)
                && code.equalsIgnoreCase(str(c, "couponCode")));
        JsonObject discount = new JsonObject();
        discount.addProperty("couponApplied", false);
        if (coupon == null) {
            discount.addProperty("couponMessage", "Coupon " + code + " is not one of this customer's coupons.");
        } else if (coupon.get("redeemed").getAsBoolean()) {
            discount.addProperty("couponMessage", "Coupon " + code + " has already been redeemed.");
        } else if (expired(coupon)) {
            discount.addProperty("couponMessage", "Coupon " + code + " has expired.");
        } else {
            coupon.addProperty("redeemed", true);
            discount.addProperty("couponApplied", true);
            discount.addProperty("couponMessage", "Coupon " + code + " applied: " + str(coupon, "couponDescription"));
        }
        return BackendServer.message(discount);
    }

    /** The consumer named by the body's contact mobile number. */
    private static JsonObject consumer(ApiCall call) {
        return DigitalKitCalls.findConsumer(call.store, str(Store.object(call.body, "contact"), "mobile"));
    }

    private static JsonObject noConsumer() {
        return BackendServer.error("consumer_not_found", "No customer has this mobile number.");
    }

    /** A coupon the caller's outlet gave to the consumer. */
    private static boolean coupon(ApiCall call, JsonObject consumer, JsonObject coupon) {
        return str(consumer, "guid").equals(str(coupon, "consumerGuid"))
                && String.valueOf(call.tenantId()).equals(str(coupon, "tenantId"));
    }

    private static boolean expired(JsonObject coupon) {
        return coupon.has("couponExpiry") && !coupon.get("couponExpiry").isJsonNull()
                && coupon.get("couponExpiry").getAsLong() < System.currentTimeMillis();
    }

    /** The day of an epoch-millisecond time on this machine's calendar. */
    private static LocalDate day(long millis) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }
}
