/*
 * Opens a report detail screen from an intent: the report arrives as JSON under DK_REPORT and is
 * parsed with Gson into a UserModel, and the list position arrives under ITEM_POSITION. The detail
 * card starts hidden in initViews. It is made visible only in updateUIWithDetails, which onCreate
 * calls when a model was parsed, so a missing report leaves a screen with just the navigation
 * drawer.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.UserModel;

public class SubscriptionReportDetailActivity extends BaseFragmentActivity {

    /**
     * Intent extra keys that a caller must use when starting this screen; DK_REPORT holds a JSON
     * string and ITEM_POSITION an int.
     */
    public static final String ITEM_POSITION = "dk_item_position";
    public static final String DK_REPORT = "dk_report";

    private AppCompatTextView date_label_tv;
    private AppCompatTextView billing_plan_label_tv;
    private AppCompatTextView rate_label_tv;
    private AppCompatTextView tax_label_tv;
    private AppCompatTextView amount_lbl_tv;
    private AppCompatTextView address1LabelTv;
    private AppCompatTextView address2LabelTv;

    private AppCompatTextView date_tv;
    private AppCompatTextView billing_plan_tv;
    private AppCompatTextView rate_tv;
    private AppCompatTextView tax_tv;
    private AppCompatTextView amount_tv;
    private AppCompatTextView net_amount_tv;
    private CardView warrantyCardView;
    private CardView invoiceCardView;
    private AppCompatTextView invoiceLabelTv;

    private CardView mainCardLayout;
    private UserModel userModel;
    private int dkPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_report_details_row);
        if(getIntent() != null) {
            Gson gson = new Gson();
            String reportsJson = getIntent().getStringExtra(DK_REPORT);
            if (reportsJson != null) {
                // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here
                // and ends onCreate.
                this.userModel = gson.fromJson(reportsJson, UserModel.class);
            }
            // Defaults to -1 when the extra is absent.
            this.dkPosition = getIntent().getIntExtra(ITEM_POSITION, -1);
        }
        setUpNavigationDrawer(getString(R.string.subscription_summary), null, null, false);
        // Must run after setContentView, since findViewById looks up views in the row layout set
        // above.
        initViews();
        if (userModel != null) {
            updateUIWithDetails(String.valueOf(dkPosition), userModel);
        }
    }

    /**
     * Init the UI Components
     */
    private void initViews(){

        mainCardLayout = (CardView) findViewById(R.id.item_card_lay);
        // Hidden until a model is known, so a screen without a report shows no empty card.
        mainCardLayout.setVisibility(View.GONE);

        date_label_tv = (AppCompatTextView) findViewById(R.id.user_name_label_tv);
        billing_plan_label_tv = (AppCompatTextView) findViewById(R.id.mobile_no_label_tv);
        rate_label_tv = (AppCompatTextView) findViewById(R.id.email_id_label_tv);
        tax_label_tv = (AppCompatTextView) findViewById(R.id.date_of_birth_label_tv);
        amount_lbl_tv = (AppCompatTextView) findViewById(R.id.address_label_tv);
        address1LabelTv = (AppCompatTextView) findViewById(R.id.address1_label_tv);
        address2LabelTv = (AppCompatTextView) findViewById(R.id.address2_label_tv);

        date_tv = (AppCompatTextView) findViewById(R.id.user_name_tv);
        billing_plan_tv = (AppCompatTextView) findViewById(R.id.mobile_no_tv);
        rate_tv = (AppCompatTextView) findViewById(R.id.email_id_tv);
        tax_tv = (AppCompatTextView) findViewById(R.id.date_of_birth_tv);
        amount_tv = (AppCompatTextView) findViewById(R.id.address_tv);
        net_amount_tv = (AppCompatTextView) findViewById(R.id.address1_tv);

    }

    /**
     * Shows the details card
     * */
    private void updateUIWithDetails(String itemsCount, UserModel userModel){
        // onCreate calls this on the UI thread, where runOnUiThread runs the body at once; only
        // the card's visibility changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainCardLayout.setVisibility(View.VISIBLE);
            }
        });
    }

}
