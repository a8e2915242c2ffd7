package com.dorbevio.vendor.kits;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

/** What the kit tests do on the app's screens, as a user's finger would. */
public final class Kits {

    private Kits() {
    }

    /** The dashboard's centre button: the issue-kit screen it opens. */
    public static Activity issueScreen(Activity dashboard) {
        find((ViewGroup) dashboard.findViewById(R.id.bottom_navigation_container), FloatingActionButton.class).performClick();
        return Backend.next(dashboard);
    }

    /** The form's consumer and product: the model picked from the outlet's products the search finds. */
    static void fill(Activity form, String name, String mobile, String model) {
        Backend.type(form, R.id.customer_name_edittext, name);
        Backend.type(form, R.id.customer_mobile_number_edittext, mobile);
        Backend.type(form, R.id.select_model_edittext, model);
        Backend.touch(form.findViewById(R.id.select_model_edittext));
        Backend.click(form, model + " - Acme");
        closed(form);
    }

    /** Waits until the screen's dialog has gone (its closing animation run), as a user does before the next tap. */
    static void closed(Activity screen) {
        Backend.await(() -> screen.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null);
    }

    /** The dashboard's kits card: the reports screen. */
    static Activity reports(Activity dashboard) {
        dashboard.findViewById(R.id.dks_issued_cv).performClick();
        return Backend.next(dashboard);
    }

    /** The kit's details, from the consumer's row in the reports, once its model shows. */
    static Activity details(Activity reports, String consumer, String model) {
        Backend.click(reports, consumer);
        Activity details = Backend.next(reports);
        Backend.await(() -> model.contentEquals(((TextView) details.findViewById(R.id.model_name_tv)).getText()));
        return details;
    }

    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }

    /**
     * A kit issued with the stand-in's own kit call (12 months' warranty, bought today), with a warranty
     * photo when given: the stored kit.
     */
    static JsonObject kit(Backend backend, String consumer, String mobile, String model, byte[] photo) {
        JsonObject kit = new JsonObject();
        kit.addProperty("consumerName", consumer);
        kit.addProperty("consumerMobileNumber", mobile);
        kit.addProperty("isdCode", "91");
        kit.addProperty("productModelNumber", model);
        kit.addProperty("manufacturerName", "Acme");
        kit.addProperty("purchaseDate", System.currentTimeMillis());
        kit.addProperty("warrantyPeriod", 12);
        kit.addProperty("amount", 1500);
        if (photo != null) {
            JsonObject document = new JsonObject();
            document.addProperty("documentName", "Warranty");
            document.addProperty("documentExtention", "jpg");
            document.add("documentTypes", JsonParser.parseString("[3]"));
            document.addProperty("documentStatus", 1);
            document.addProperty("documentData", Base64.getEncoder().encodeToString(photo));
            JsonArray documents = new JsonArray();
            documents.add(document);
            kit.add("documentModel", documents);
        }
        return backend.post("/digitalKit", backend.token, kit.toString()).getAsJsonObject("message");
    }

    /** A product of the outlet, made with the stand-in's own product call: its guid. */
    static String product(Backend backend, String model, String maker, int warrantyMonths) {
        return backend.post("/product", backend.token, "{\"model\":\"" + model + "\",\"manufacturerName\":\"" + maker
                + "\",\"warrantyPeriod\":" + warrantyMonths + "}").getAsJsonObject("message").get("guid").getAsString();
    }
}
