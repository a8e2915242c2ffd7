/*
 * Shows a dashboard of six square tiles, each opening a report screen. Five tiles start their
 * activity directly; the digital kit tile first clears the local DigitalKitDataTable on a
 * background task and only then opens DkReportsActivity. Each tile also gets a one-shot layout
 * listener that derives a width value from its measured height, stored in one shared minWidth
 * field.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DigitalKitDataTable;
import com.dorbevio.vendor.datasets.ProductTable;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.ui.custom.SquareLayout;

public class ReportsDashBoardActivity extends BaseFragmentActivity {

    private SquareLayout dkReportsLayout, dkPurchaseReportsLayout, feedbackCampaignReportsLayout, pushNotificationsReportsLayout, couponRedemptionReportsLayout, subuscritionReportReportsLayout;
    /**
     * One field shared by all six tiles; each call of setLayoutHeightAccordingToWidth zeroes it
     * and each tile's listener later overwrites it with that tile's value.
     */
    private int minWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_dashboard);
        setUpNavigationDrawer(getString(R.string.nav_item_reports), null, null, false);

        initViews();
        // Called once per tile, in the same order the tiles are found in initViews.
        setLayoutHeightAccordingToWidth(dkReportsLayout);
        setLayoutHeightAccordingToWidth(dkPurchaseReportsLayout);
        setLayoutHeightAccordingToWidth(feedbackCampaignReportsLayout);
        setLayoutHeightAccordingToWidth(pushNotificationsReportsLayout);
        setLayoutHeightAccordingToWidth(couponRedemptionReportsLayout);
        setLayoutHeightAccordingToWidth(subuscritionReportReportsLayout);

        dkReportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task instance is created on each click, as an AsyncTask can only be
                // executed once.
                new DeleteDKTableStoredRecords().execute();
            }
        });

        dkPurchaseReportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportsDashBoardActivity.this, DkPurchaseReportsActivity.class);
                startActivity(intent);
            }
        });

        feedbackCampaignReportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportsDashBoardActivity.this, FeedbackReportsActivity.class);
                startActivity(intent);
            }
        });

        pushNotificationsReportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportsDashBoardActivity.this, PushNotificationsReportsActivity.class);
                startActivity(intent);
            }
        });

        couponRedemptionReportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportsDashBoardActivity.this, CouponRedemptionReportsActivity.class);
                startActivity(intent);
            }
        });

        subuscritionReportReportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportsDashBoardActivity.this, SubscriptionReportActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        dkReportsLayout = (SquareLayout) findViewById(R.id.dk_reports_layout);
        dkPurchaseReportsLayout = (SquareLayout) findViewById(R.id.dk_purchase_reports_layout);
        feedbackCampaignReportsLayout = (SquareLayout) findViewById(R.id.feedback_campaign_reports_layout);
        pushNotificationsReportsLayout = (SquareLayout) findViewById(R.id.push_notifications_reports_layout);
        couponRedemptionReportsLayout = (SquareLayout) findViewById(R.id.copoun_redemption_reports_layout);
        subuscritionReportReportsLayout = (SquareLayout) findViewById(R.id.subscription_reports_layout);
    }

    /**
     * Registers a listener that computes two thirds of the tile's measured height once layout has
     * happened, then sets the tile's minimum width from minWidth.
     */
    private void setLayoutHeightAccordingToWidth(final SquareLayout layout) {
        minWidth = 0;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the calculation runs once per
                // tile and not on every later layout pass.
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The stored value is two thirds of the measured height, e.g. a height of 300
                // gives 100 and then minWidth = 200.
                int thirdOfHeight = layout.getMeasuredHeight()/3;
                LOG.d("x", thirdOfHeight + "");

                minWidth = thirdOfHeight*2;
                LOG.d("y", minWidth + "");
            }
        });
        // Runs at registration, before the listener above has fired, so it applies the value
        // minWidth holds at that moment, which is the 0 set at the start of this method.
        layout.setMinimumWidth(minWidth);
    }

    /**
     * Clears the local ProductTable off the UI thread, then opens
     * ProductManagementReportsActivity; the progress dialog covers the wait.
     */
    class DeleteProductTableStoredRecords extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(ReportsDashBoardActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The reset runs in doInBackground, keeping the database work off the UI thread;
            // onPostExecute then runs back on the UI thread.
            ProductTable.reset(DorbevioApplication.applicationDataBase.getDatabase());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            Intent intent = new Intent(ReportsDashBoardActivity.this, ProductManagementReportsActivity.class);
            startActivity(intent);
        }
    }

    class DeleteDKTableStoredRecords extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(ReportsDashBoardActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The stored digital kit records are cleared before the report screen opens, so that
            // screen starts from an empty local table.
            DigitalKitDataTable.reset(DorbevioApplication.applicationDataBase.getDatabase());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            Intent intent = new Intent(ReportsDashBoardActivity.this, DkReportsActivity.class);
            // Passes showOnlyAccessed as false to the report screen.
            intent.putExtra("showOnlyAccessed", false);
            startActivity(intent);
        }
    }
}
