/*
 * Part of the backend stand-in (see BackendServer): the outlet's subscription payments and
 * earnings. The prepaid plans (from seed.json), a transaction for a chosen plan with the payment
 * gateway's page, payment links sent to a customer, and the merchant's earnings from its paid
 * purchase records.
 *
 * The payment gateway is a billing service; its stand-in here answers every transaction unpaid.
 * Only a test's own in-process call (BackendServer.markPaid) reports one paid: no HTTP call, start
 * option or seed does.
 */
package server;

import static server.BackendServer.API;
import static server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class PaymentCalls {

    static final String PAYMENT_LINKS = "paymentLinks";

    private PaymentCalls() {
    }

    static void register(BackendServer server) {
        server.route("POST", API + "/plan/getPrepaidPlans", call -> BackendServer.results(call.server.seedObjects("prepaidPlans")));
        server.route("POST", API + "/payment/getTxnReferenceForPG", PaymentCalls::transaction);
        server.route("POST", API + "/paymentPG/getPaymentLink", PaymentCalls::paymentLink);
        server.route("POST", API + "/purchase/findMerchantEarnings", PaymentCalls::earnings);
        // the gateway's answer for a transaction, which its page asks for
        server.open("GET", "/pg/status/{txn}", PaymentCalls::gatewayStatus);
    }

    /**
     * A PENDING transaction for the plan named by refDesc, at the plan's price, and the
     * gateway's page for it (the app shows it against hostBaseUrl).
     */
    private static JsonElement transaction(ApiCall call) {
        JsonObject plan = call.server.plan(call.str("refDesc"));
        if (plan == null) {
            return BackendServer.error("plan_not_found", "No such plan: " + call.str("refDesc") + ".");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("txnDorbevioId", "TXN" + call.store.next());
        payment.addProperty("refDesc", str(plan, "planCode"));
        payment.add("amount", plan.get("price"));
        payment.addProperty("tenantId", call.tenantId());
        payment.addProperty("txnPGStatus", "PENDING");
        for (String field : new String[] {"paymentGatewayName", "firstName", "email", "mobile"}) {
            payment.addProperty(field, call.str(field));
        }
        call.store.insert(Store.PAYMENTS, payment);
        JsonObject answer = payment.deepCopy();
        answer.addProperty("hostBaseUrl", call.baseUrl + "/pg/");
        answer.addProperty("txnPGResponseMessage", "<html><body><h3>" + str(plan, "planName") + ": " + str(plan, "price")
                + "</h3><button id=\"pay\" onclick=\"pay()\">Pay</button><script>function pay(){fetch('status/"
                + str(payment, "txnDorbevioId") + "').then(function(r){return r.json();}).then(function(a){var s=JSON.stringify(a);"
                + "a.status=='success'?PayU.onSuccess(s):PayU.onFailure(s);});}</script></body></html>");
        return BackendServer.message(answer);
    }

    /** The gateway's answer for a transaction, in the fields the app reads from it: paid only once marked paid. */
    private static JsonElement gatewayStatus(ApiCall call) {
        String txn = call.param("txn");
        JsonObject payment = call.store.first(Store.PAYMENTS, p -> txn.equals(str(p, "txnDorbevioId")));
        JsonObject answer = new JsonObject();
        answer.addProperty("txnid", txn);
        if (payment != null && "SUCCESS".equals(str(payment, "txnPGStatus"))) {
            answer.addProperty("status", "success");
            answer.addProperty("mihpayid", str(payment, "guid"));
            answer.add("amount", payment.get("amount"));
        } else {
            answer.addProperty("status", "failure");
            answer.addProperty("unmappedstatus", payment == null ? "failed" : "unpaid");
            answer.addProperty("error_code", payment == null ? "E404" : "E402");
            answer.addProperty("Error_Message", payment == null ? "No such transaction" : "The payment was not made");
        }
        return answer;
    }

    /** A link for a customer to pay the outlet the amount; the stand-in prints the link it would send. */
    private static JsonElement paymentLink(ApiCall call) {
        Double amount = call.body.has("amount") && !call.body.get("amount").isJsonNull() ? call.body.get("amount").getAsDouble() : null;
        if (amount == null || amount <= 0) {
            return BackendServer.error("amount_required", "Please enter the amount to be paid.");
        }
        // notifyVia 1 is SMS, 2 e-mail, 3 both: an SMS needs a whole mobile number with its country code
        Integer notifyVia = Store.integer(call.body, "notifyVia");
        if (notifyVia != null && (notifyVia & 1) != 0 && !String.valueOf(call.str("mobile")).matches("\\d{10,15}")) {
            return BackendServer.error("invalid_mobile", "The link can't be sent by SMS to " + call.str("mobile") + ".");
        }
        JsonObject link = new JsonObject();
        for (String field : new String[] {"refDesc", "firstName", "mobile", "email", "notifyVia", "customerName"}) {
            link.add(field, call.body.get(field));
        }
        link.addProperty("amount", amount);
        link.addProperty("tenantId", call.tenantId());
        link.addProperty("txnDorbevioId", "LNK" + call.store.next());
        link.addProperty("txnPGStatus", "PENDING");
        call.store.insert(PAYMENT_LINKS, link);
        link.addProperty("link", call.baseUrl + "/pg/link/" + str(link, "txnDorbevioId"));
        BackendServer.log("payment link for " + str(link, "mobile") + " / " + str(link, "email") + " (notifyVia "
                + str(link, "notifyVia") + "): " + str(link, "link"));
        return BackendServer.message(link);
    }

    /** The outlet's paid purchase records (paymentStatus PAID), as the payment records the app lists. */
    private static JsonElement earnings(ApiCall call) {
        List<JsonObject> earnings = new ArrayList<>();
        for (JsonObject log : call.store.ofTenant(PurchaseCalls.PURCHASE_LOGS, call.tenantId())) {
            if ("PAID".equals(str(log, "paymentStatus"))) {
                JsonObject earning = new JsonObject();
                earning.addProperty("guid", str(log, "guid"));
                earning.add("amount", log.get("amount"));
                earning.add("createdDate", str(log, "purchaseDate") != null ? log.get("purchaseDate") : log.get("createdDate"));
                earning.add("firstName", log.get("consumerName"));
                earning.add("mobile", log.get("consumerMobile"));
                earning.add("email", log.get("consumerEmail"));
                earning.add("purchaseType", log.get("purchaseType"));
                earnings.add(earning);
            }
        }
        earnings.sort((a, b) -> Long.compare(b.get("createdDate").getAsLong(), a.get("createdDate").getAsLong()));
        return BackendServer.results(earnings);
    }
}
