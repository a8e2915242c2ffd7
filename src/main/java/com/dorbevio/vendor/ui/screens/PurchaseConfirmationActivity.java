/*
 * Shows a confirmation after a purchase: transaction reference, amount with currency symbol, and
 * the time the screen opened. The reference and amount come from intent extras. The currency comes
 * from the Application instance, or from the DigitalKitCreditStatusTable column when that is null.
 * Both the dashboard button and back set the BACK_FROM_PURCHASE_PREVIEW result and finish.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.datasets.DigitalKitCreditStatusTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;

import java.util.Calendar;

/**
 * The Activity to show Purchase confirmation to user
 */
public class PurchaseConfirmationActivity extends BaseFragmentActivity {
    public static final String TXN_REFERENCE_NO = "txnReferenceNo";
    private AppCompatTextView thankYouLabelTv;
    private AppCompatTextView orderReceivedLabelTv;
    private AppCompatTextView dateTImeTv;
    private AppCompatTextView amountTV;
    private String txnReferenceNo;
    private AppCompatTextView txnReferenceNoTv;
    /**
     * Static, so it is shared by all instances and outlives the activity. It is read and written
     * only through the accessors below, and onCreate takes its currency from Application instead.
     */
    private static String currencyCode = "";
    private AppCompatTextView orderConfirmationMsgLabelTv;
    private AppCompatButton goToDashboardButton;
    private String amount;

    public static String getCurrencyCode() {
        return currencyCode;
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_confirmation);
        setUpNavigationDrawer(getResources().getString(R.string.purchase_confirmation_label),
                null,
                null,false);

        txnReferenceNo = getIntent().getStringExtra(TXN_REFERENCE_NO);
        // Read under a literal key rather than a constant. It is shown as given, after the
        // currency symbol.
        amount = getIntent().getStringExtra("PurchaseAmount");
        //Initialize views..
        initViews();

        // Shows the device's current time when the screen opens, formatted like "05-03-2024
        // 14:07:09".
        dateTImeTv.setText(DateUtil.convertTimeInMillisToDateStr(Calendar.getInstance().getTimeInMillis(),
                "dd-MM-yyyy HH:mm:ss"));

        try {
            // The application currency wins when non-null. Otherwise the table column is read, and
            // if that read throws, the amount view is left unset.
            String currency = Application.getInstance().getCurrencyCode() == null ? DigitalKitCreditStatusTable.getStringColumnValue(DigitalKitCreditStatusTable.COLUMN_CURRENCY_CODE) : Application.getInstance().getCurrencyCode();
            String amt = Util.convertUnicodeToString(currency) + " " + amount;
            amountTV.setText(amt);
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        // The reference is shown after a "Txn Id : " prefix.
        txnReferenceNoTv.setText("Txn Id : " + txnReferenceNo);

    }

    /**
     * Used to initialize the views..
     */
    private void initViews(){
        thankYouLabelTv = (AppCompatTextView) findViewById(R.id.thank_you_tv);
        orderReceivedLabelTv = (AppCompatTextView) findViewById(R.id.order_received_label_tv);
        dateTImeTv = (AppCompatTextView) findViewById(R.id.date_time_tv);
        txnReferenceNoTv = (AppCompatTextView) findViewById(R.id.txn_ref);
        amountTV = (AppCompatTextView) findViewById(R.id.amount_tv);
        goToDashboardButton = (AppCompatButton) findViewById(R.id.go_to_dashboard_button);
        goToDashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // Gives DashboardActivity a result code it can match in its result handling.
                PurchaseConfirmationActivity.this.setResult(DashboardActivity.BACK_FROM_PURCHASE_PREVIEW, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back sets the same result code as the dashboard button.
        Intent returnIntent = new Intent();
        PurchaseConfirmationActivity.this.setResult(DashboardActivity.BACK_FROM_PURCHASE_PREVIEW, returnIntent);
        finish();
        super.onBackPressed();
    }
}
