/*
 * Shows the merchant's earnings: payment records from the backend's findMerchantEarnings path,
 * plus totals for all time, for the current week and for distinct customers. onCreate binds the
 * views and calls fetchMerchantEarnings, whose RestCall listener parses the reply and passes the
 * result list to populateUIWithData. Every failure path goes through showServerError: a transport
 * error, an error result, missing results or a thrown exception. showServerError dismisses the
 * progress dialog and offers a retry that calls fetchMerchantEarnings again, or a go-back that
 * finishes the activity.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PaymentPGModel;
import com.dorbevio.vendor.model.newapis.PaymentPGModelFindResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.MerchantEarningsAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MerchantEarningsActivity extends BaseFragmentActivity {

    private AppCompatTextView weekEarningsTv, totalEarningsTv,totalCustomersTv;
    private RecyclerView earningsRv;
    public static final String TAG = MerchantEarningsActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_earnings);
        setUpNavigationDrawer(getString(R.string.daily_earnings),null,null,false);
        initViews();
        fetchMerchantEarnings();
    }

    private void initViews() {
        weekEarningsTv = findViewById(R.id.total_week_earnings_tv);
        totalEarningsTv = findViewById(R.id.total_earnings_tv);
        totalCustomersTv = findViewById(R.id.total_customers_tv);
        earningsRv = findViewById(R.id.earnings_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),RecyclerView.VERTICAL,false);
        earningsRv.setLayoutManager(linearLayoutManager);
        earningsRv.setHasFixedSize(true);
        earningsRv.setNestedScrollingEnabled(true);
        earningsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(25));
    }


    private void fetchMerchantEarnings(){
        RestCall call = new RestCall();
        call.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showServerError(e.getMessage(),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String message, List<ErrorMessage> errorMessages, String requestIdentifier) {
                // Error results show only the first server error message, through the same retry
                // dialog as the other failures.
                if(result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION){
                    showServerError(errorMessages.get(0).getMessageDescription(),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    return;
                }
                try {
                    LOG.d(TAG,""+message);
                    PaymentPGModelFindResponse paymentPGModelFindResponse = JSONAdaptor.fromJSON(message,PaymentPGModelFindResponse.class);
                    List<PaymentPGModel> paymentPGModels = paymentPGModelFindResponse.getResults();
                    // A reply without a results list is treated as an error and shows the
                    // connection error string. An empty list passes through and leaves the screen
                    // unchanged, since populateUIWithData does nothing for it.
                    if(paymentPGModels != null){
                        populateUIWithData(paymentPGModels);
                    }else{
                        showServerError(getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showServerError(e.getMessage(),DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
        try {
            // A fresh PaymentPGModel serves as the request body. addCommonRequestParameters is
            // applied to it before it is serialised and posted.
            PaymentPGModel pojoObject = new PaymentPGModel();
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(pojoObject);
            String url = DorbevioApplication.getApplication().getBackendUrl() + "/purchase/findMerchantEarnings";
            call.post(MerchantEarningsActivity.this, true, getResources().getString(R.string.please_wait), url,
                    JSONAdaptor.toJSON(pojoObject));
        }  catch (IOException e) {
            e.printStackTrace();
            showServerError(e.getMessage(),DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            e.printStackTrace();
            showServerError(e.getMessage(),DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }


    private void populateUIWithData(final List<PaymentPGModel> paymentPGModelList){

        // All of this runs inside runOnUiThread, so the view updates happen on the UI thread
        // whichever thread the RestCall listener calls from.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty result list skips this block, so the totals, the customer count and the
                // list keep their layout defaults.
                if(paymentPGModelList.size() > 0){
                    List<String> customerIds = new ArrayList<>();
                    double totalEarnings = 0.0;
                    double totalWeekEarnings = 0.0;
                    for(PaymentPGModel paymentPGModel : paymentPGModelList){
                        // Records with a null amount add nothing to either total but still count
                        // as customers. For example, take amounts of 100 dated this week and 50
                        // dated earlier, both for one mobile, plus a null-amount record for
                        // another mobile. They give a total of 150, a week total of 100 and 2
                        // customers.
                        if(paymentPGModel .getAmount()!= null){
                            totalEarnings = totalEarnings + paymentPGModel.getAmount();
                            // The week check uses the created date's millisecond time. It is
                            // evaluated only for records that have an amount.
                            if(DateUtil.isGivenDateInThisWeek(paymentPGModel.getCreatedDate().getTime())){
                                totalWeekEarnings = totalWeekEarnings + paymentPGModel.getAmount();
                            }
                        }
                        // Customers are told apart by mobile number using a list lookup, so
                        // repeated payments from the same mobile count once.
                        if(!customerIds.contains(paymentPGModel.getMobile())){
                            customerIds.add(paymentPGModel.getMobile());
                        }
                    }
                    if(customerIds.size() > 0){
                        totalCustomersTv.setText(""+customerIds.size());
                    }
                    // The currency symbol and a trailing space prefix both totals and are also
                    // passed to the adapter, so the rows and the totals share one prefix.
                    String currencySymbol = Util.getCurrencySymbolFromUniCode(Application.getInstance().getCurrencyCode()) + " ";
                    weekEarningsTv.setText(currencySymbol + Util.getFormattedAmount(totalWeekEarnings));
                    totalEarningsTv.setText(currencySymbol + Util.getFormattedAmount(totalEarnings));
                    MerchantEarningsAdapter merchantEarningsAdapter = new MerchantEarningsAdapter(MerchantEarningsActivity.this,paymentPGModelList,currencySymbol);
                    earningsRv.setAdapter(merchantEarningsAdapter);
                }
            }
        });
    }



    private void showServerError(final String errorMessage,final String errorCode){
        try {
            // The half-second pause comes before the progress dialog is dismissed. The alert
            // itself is built and shown on the UI thread.
            Thread.sleep(500);
            dismissProgressDialog();
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            // The negative button closes the dialog and finishes the screen. The
                            // positive button closes it and schedules a new fetch 500 ms later
                            // through a Handler, so each retry starts a fresh RestCall with its
                            // own listener.
                            switch (view.getId()){
                                case R.id.negative_btn:
                                    dialog.dismiss();
                                    MerchantEarningsActivity.this.finish();
                                    break;
                                case R.id.positive_btn:
                                    dialog.dismiss();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchMerchantEarnings();
                                        }
                                    },500);
                                    break;
                            }
                        }
                    };
                    // The retry and go-back labels are passed together with the listener above,
                    // which tells the two buttons apart only by their view ids.
                    AlertUtil.showAlert(MerchantEarningsActivity.this,getResources().getString(R.string.daily_earnings),errorMessage,
                            getResources().getString(R.string.intercom_retry),getResources().getString(R.string.go_back),
                            onClickListener, errorCode);
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
