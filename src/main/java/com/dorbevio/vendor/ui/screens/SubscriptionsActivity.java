/*
 * Lets a vendor pick a prepaid subscription plan and pay for it through a payment web page. On
 * creation it loads the business profile, builds the views, and posts to the backend for prepaid
 * plans; the plans that come back are shown in a list, with one preselected. Pay now builds a
 * payment request from the selected plan and the stored user data, then asks the backend for a
 * transaction reference and page content. The response is kept in responsePaymentPGModel so that
 * onActivityResult can read its amount after the payment page returns. A successful purchase sets
 * the static SUBSCRIPTION_BOUGHT flag and closes the screen.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PaymentPGModel;
import com.dorbevio.vendor.model.newapis.PaymentPGModelResponse;
import com.dorbevio.vendor.model.newapis.PlanModel;
import com.dorbevio.vendor.model.newapis.PlanModelFindResponse;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.SubscriptionsAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.PermissionsUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.URLFileInfo;
import com.dorbevio.vendor.ui.util.UserPermissionDeniedCallBack;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsActivity extends BaseFragmentActivity {
    private AppCompatTextView totalAmountTv;
    private LinearLayout totalAmountLabelLayout;
    private AppCompatButton applyCouponButton, payNowButton;
    private TextInputEditText couponInputEditText;
    private TextInputLayout couponInputLayout;
    /**
     * razorPayRb is bound to the payU_rb view and paytmRG to the paytm_rb view.
     */
    private AppCompatRadioButton razorPayRb, paytmRG;
    private RadioGroup paymnetModeRG;
    /**
     * Gateway names sent as paymentGatewayName; RAZOR_PAY is also the value used when no choice
     * has been recorded.
     */
    private final String RAZOR_PAY = "Razorpay", PAYTM = "PAYTM";
    /**
     * Stays null until the user changes the radio selection, because the default button is checked
     * before the listener is attached.
     */
    private String selectedPaymentType;
    private AppCompatImageView closeActivityButton;
    private ScrollView mainLayout;
    private RecyclerView subscriptionsRv;
    /**
     * Set by the transaction-reference response and read later in onActivityResult to fill the
     * purchase amount.
     */
    private PaymentPGModel responsePaymentPGModel;
    /**
     * Static, so it keeps its value after this activity finishes and can be read by other classes;
     * only set to true here, never reset.
     */
    public static boolean SUBSCRIPTION_BOUGHT = false;
    /**
     * Null until setSubscriptions preselects a plan or the user taps one; Pay now shows an alert
     * while it is null.
     */
    private PlanModel selectedPlanModel;
    private SyncModel businessProfileDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        try {
            // A lookup failure is only printed, leaving businessProfileDetails null.
            businessProfileDetails = new UserManagementAction().getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());
        } catch (DorbevioException ex) {
            ex.printStackTrace();
        }
        // initViews must run first: fetchPrepaidPlans and the lines below use the view fields it
        // assigns.
        initViews();
        fetchPrepaidPlans();
        // Checked before the listener is set, so no callback fires and selectedPaymentType stays
        // null; proceedWithPayment then falls back to RAZOR_PAY.
        razorPayRb.setChecked(true);
        paymnetModeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any id other than paytm_rb, including payU_rb, maps to RAZOR_PAY.
                switch (i) {
                    case R.id.paytm_rb: {
                        selectedPaymentType = PAYTM;
                        break;
                    }
                    case R.id.payU_rb: {
                        selectedPaymentType = RAZOR_PAY;
                        break;
                    }
                    default: {
                        selectedPaymentType = RAZOR_PAY;
                        break;
                    }
                }
            }
        });
        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPlanModel != null) {
                    proceedWithPayment(selectedPlanModel, selectedPaymentType);
                }
                else {
                    AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.renew_subscription_label),
                            getResources().getString(R.string.please_select_subscription), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    private void initViews() {
        closeActivityButton = (AppCompatImageView) findViewById(R.id.close_button);
        closeActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mainLayout = (ScrollView) findViewById(R.id.scroll_view_layout);
        subscriptionsRv = (RecyclerView) findViewById(R.id.subscriptions_rv);
        // Vertical scrolling is switched off so the list lays out all its rows inside the
        // enclosing ScrollView instead of scrolling on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        subscriptionsRv.setLayoutManager(linearLayoutManager);
        // The list height follows the number of plans, which is only known after the backend
        // answers.
        subscriptionsRv.setHasFixedSize(false);
        subscriptionsRv.setNestedScrollingEnabled(false);
        subscriptionsRv.setItemAnimator(new DefaultItemAnimator());
        // Adds 6 dp, converted to pixels, of vertical spacing between plan rows.
        subscriptionsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(Util.convertDpToPx(6)));
        couponInputLayout = (TextInputLayout) findViewById(R.id.input_lay_coupon);
        couponInputEditText = (TextInputEditText) findViewById(R.id.coupon_et);
        applyCouponButton = (AppCompatButton) findViewById(R.id.apply_button);
        // The coupon input and its apply button are hidden and never shown again here.
        couponInputLayout.setVisibility(View.GONE);
        applyCouponButton.setVisibility(View.GONE);
        paymnetModeRG = (RadioGroup) findViewById(R.id.payment_mode_rg);
        razorPayRb = (AppCompatRadioButton) findViewById(R.id.payU_rb);
        paytmRG = (AppCompatRadioButton) findViewById(R.id.paytm_rb);
        // State sets are matched in order: the first entry matches any unchecked state and the
        // second the checked state, giving a grey-style tint when off and the primary color when
        // on.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        getResources().getColor(R.color.radio_button_not_selected),
                        getResources().getColor(R.color.colorPrimary)
                }
        );
        razorPayRb.setSupportButtonTintList(colorStateList);
        paytmRG.setSupportButtonTintList(colorStateList);
        totalAmountLabelLayout = (LinearLayout) findViewById(R.id.total_amount_layout);
        totalAmountTv = (AppCompatTextView) findViewById(R.id.total_amount_tv);
        payNowButton = (AppCompatButton) findViewById(R.id.pay_now_button);
        // The total stays hidden until showTotalPrice receives a plan with a price.
        totalAmountLabelLayout.setVisibility(View.GONE);
        // The plan area and Pay now stay hidden until setSubscriptions gets a non-empty plan list.
        showViews(false);
    }


    private void fetchPrepaidPlans() {
        // Every exit path below dismisses this dialog, whether the call succeeds, fails, or
        // throws.
        showProgressDialog(this, getResources().getString(R.string.fetching_prepaid_plans));
        // The request body starts as an empty PlanModel; addCommonRequestParameters fills it
        // before it is serialized.
        PlanModel planModel = new PlanModel();
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.renew_subscription_label), e.getMessage(),
                        DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String s, List<ErrorMessage> list, String messageDescription) {
                // Any result other than FAILED or EXCEPTION is treated as success and its body
                // parsed as a PlanModelFindResponse.
                if ((result != RestCall.Result.FAILED) && (result != RestCall.Result.EXCEPTION)) {
                    try {
                        LOG.d(TAG, "" + s);
                        PlanModelFindResponse planModelFindResponse = JSONAdaptor.fromJSON(s, PlanModelFindResponse.class);
                        List<PlanModel> planModelList = planModelFindResponse.getResults();
                        final List<PlanModel> subscriptionPlanModels = new ArrayList<>();
                        // Only plans with both an interval unit and an interval are kept; if none
                        // pass, setSubscriptions gets an empty list and the plan area stays
                        // hidden.
                        for (PlanModel subscriptionModel : planModelList) {
                            if (subscriptionModel.getIntervalUnit() != null && subscriptionModel.getInterval() != null)
                                subscriptionPlanModels.add(subscriptionModel);
                        }
                        // setSubscriptions changes views, so it is posted through runOnUiThread.
                        SubscriptionsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setSubscriptions(subscriptionPlanModels);
                            }
                        });
                        dismissProgressDialog();
                    } catch (Exception ex) {
                        dismissProgressDialog();
                        ex.printStackTrace();
                        AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.renew_subscription_label), ex.getMessage(),
                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {
                    // On FAILED or EXCEPTION the alert shows the description of the first error in
                    // the list.
                    dismissProgressDialog();
                    AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.renew_subscription_label), list.get(0).
                                    getMessageDescription(),
                            DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                }
            }
        });
        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(planModel);
            // Posts the serialized request to the backend's /plan/getPrepaidPlans path; the
            // listener above handles the reply.
            restCall.post(this, false, getResources().getString(R.string.fetching_prepaid_plans), DorbevioApplication.getApplication().getBackendUrl() + "/plan/getPrepaidPlans", JSONAdaptor.toJSON(planModel));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.renew_subscription_label), e.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());

        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.renew_subscription_label), e.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }


    /**
     * Preselects a plan, then shows the list; this does nothing for a null or empty list, so the
     * views stay hidden.
     */
    private void setSubscriptions(List<PlanModel> planModelList) {
        if (planModelList != null && planModelList.size() > 0) {
            String purchasedPlanCode = null;
            try {
                // Reads the code of the plan already bought by the current user; a lookup failure
                // leaves it null and falls through to the first-plan default.
                purchasedPlanCode = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_PLAN_CODE, UserProfileTable.COLUMN_USER_ID_OR_GUID,
                        Application.getInstance().getUserProfileUserIdOrGuid());
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            // With a stored plan code, each plan with an equal code is marked selected and the
            // last such plan becomes selectedPlanModel; if none match, nothing is preselected and
            // Pay now will show the select-a-plan alert.
            if (purchasedPlanCode != null && purchasedPlanCode.length() > 0) {
                for (PlanModel plan : planModelList) {
                    if (plan.getPlanCode().equals(purchasedPlanCode)) {
                        plan.setSelected(true);
                        selectedPlanModel = plan;
                        showTotalPrice(plan);
                    }
                }
            } else {
                // With no stored plan code, the first plan in list order is preselected and its
                // price shown.
                PlanModel firstItem = planModelList.get(0);
                firstItem.setSelected(true);
                selectedPlanModel = firstItem;
                showTotalPrice(firstItem);
            }
            showViews(true);
            // The adapter also receives the purchased plan code, which may be null.
            SubscriptionsAdapter subscriptionsAdapter = new SubscriptionsAdapter(this, planModelList, "", purchasedPlanCode);
            subscriptionsRv.setAdapter(subscriptionsAdapter);
            subscriptionsAdapter.setSubscriptionListener(new SubscriptionsAdapter.SubscriptionListener() {
                @Override
                public void onSubscriptionSelected(int pos, PlanModel subscriptionPlanModel) {
                    selectedPlanModel = subscriptionPlanModel;
                    showTotalPrice(subscriptionPlanModel);
                }
            });
        }
    }

    private void showViews(boolean show) {
        if (show) {
            mainLayout.setVisibility(View.VISIBLE);
            payNowButton.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
            payNowButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null price hides the total row and clears its text rather than showing a zero amount.
     */
    private void showTotalPrice(PlanModel planModel) {
        if (planModel.getPrice() != null) {
            totalAmountLabelLayout.setVisibility(View.VISIBLE);
            totalAmountTv.setText(Util.getFormattedAmountWithCurrencySymbol(planModel.getPrice()));
        } else {
            totalAmountLabelLayout.setVisibility(View.GONE);
            totalAmountTv.setText("");
        }
    }

    /**
     * Builds the gateway request from the plan and the stored user profile; plans with a null or
     * non-positive price are skipped without any message.
     */
    private void proceedWithPayment(PlanModel selectedPlan, String paymentGateWay) {
        PaymentPGModel requestPaymentPGModel = new PaymentPGModel();
        if (selectedPlan.getPrice() != null && selectedPlan.getPrice() > 0) {
            String businessName = "";
            try {
                // If the business name cannot be read it stays an empty string and is sent as the
                // first name.
                businessName = BusinessProfileTable.getStringColumnValue(BusinessProfileTable.COLUMN_BUSINESS_NAME);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            requestPaymentPGModel.setAmount(selectedPlan.getPrice());
            // The plan code goes into refDesc, so the backend can tell which plan is being paid
            // for.
            requestPaymentPGModel.setRefDesc(selectedPlan.getPlanCode());
            Application application = Application.getInstance();
            requestPaymentPGModel.setEmail(application.getEmailId());
            requestPaymentPGModel.setUserId(application.getUserProfileUserIdOrGuid());
            // The ISD code and mobile number are joined directly, with no separator.
            requestPaymentPGModel.setMobile(application.getIsdCode() + application.getMobileNumber());
            requestPaymentPGModel.setTenantId(Application.getInstance().getTenantId());
            requestPaymentPGModel.setApplicationType(application.getApplicationType());
            requestPaymentPGModel.setFirstName(businessName);
            requestPaymentPGModel.setDefaultLocale("en_US");
            // A null or empty gateway name, which is the case until the radio selection changes,
            // becomes RAZOR_PAY.
            if (paymentGateWay != null && paymentGateWay.length() > 0) {
                requestPaymentPGModel.setPaymentGatewayName(paymentGateWay);
            } else {
                requestPaymentPGModel.setPaymentGatewayName(RAZOR_PAY);
            }
            getServerSideHashForPayUMoney(requestPaymentPGModel);
        }
    }


    /**
     * Sends the payment request to get a transaction reference and payment page, then opens the
     * page once storage permission is granted; it always returns null, and the outcome arrives
     * only through the listener.
     */
    protected String getServerSideHashForPayUMoney(PaymentPGModel requestPaymentModel) {
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label), e.getMessage(),
                        DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            @Override
            public void onResponse(RestCall.Result result, final String s, List<ErrorMessage> list, String s2) {
                // Like the plan fetch, any result other than FAILED or EXCEPTION counts as
                // success.
                if ((result != RestCall.Result.FAILED) && (result != RestCall.Result.EXCEPTION)) {
                    LOG.d(TAG, s);
                    try {
                        final PaymentPGModelResponse paymentPGModelResponse = JSONAdaptor.fromJSON(s, PaymentPGModelResponse.class);
                        // The response's message replaces the fresh object at once; the field is
                        // kept for the amount read in onActivityResult.
                        responsePaymentPGModel = new PaymentPGModel();
                        responsePaymentPGModel = paymentPGModelResponse.getMessage();
                        final String pageContent = responsePaymentPGModel.getTxnPGResponseMessage();
                        // The page is opened only when the host URL is non-empty, URLFileInfo
                        // accepts its format, and the page content is non-null; a failed check
                        // shows the unable-to-process alert.
                        if (responsePaymentPGModel.getHostBaseUrl() != null) {
                            if (responsePaymentPGModel.getHostBaseUrl().length() > 0) {
                                final String paymentHostBaseUrl = responsePaymentPGModel.getHostBaseUrl();
                                if (paymentHostBaseUrl.length() > 0) {
                                    if (URLFileInfo.isValidURLFormat(paymentHostBaseUrl)) {
                                        if (pageContent != null) {
                                            SubscriptionsActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The TedPermission library asks for the storage
                                                    // permissions in
                                                    // PermissionsUtils.PERMISSIONS_STORAGE before the
                                                    // payment page is launched.
                                                    new TedPermission(SubscriptionsActivity.this).setPermissionListener(new PermissionListener() {
                                                        @Override
                                                        public void onPermissionGranted() {
                                                            // The page content is handed over through
                                                            // preferences under page_content, while the host URL
                                                            // travels as an intent extra.
                                                            AccessPreferences.put(DorbevioApplication.getContext(),
                                                                    "page_content",
                                                                    pageContent);
                                                            Intent intent = new Intent(SubscriptionsActivity.this, PaymentWebPageActivity.class);
                                                            intent.putExtra("hostBaseUrl", paymentHostBaseUrl);
                                                            // Request code 100 is the one onActivityResult
                                                            // checks for the payment page's result.
                                                            startActivityForResult(intent, 100);
                                                        }

                                                        @Override
                                                        public void onPermissionDenied(ArrayList<String> arrayList) {
                                                            // Denial handling runs only on API 23 and above; on
                                                            // older versions a denial does nothing.
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                PermissionsUtils.onPermissionDenied(new UserPermissionDeniedCallBack() {
                                                                    @Override
                                                                    public void takeActionOnCheckedDontAskAndPermissionDenied() {
                                                                        // When the user has chosen not to be asked again,
                                                                        // this opens this app's system settings page so the
                                                                        // permission can be granted there.
                                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                        Uri uri = Uri.fromParts("package", SubscriptionsActivity.this.getPackageName(), null);
                                                                        intent.setData(uri);
                                                                        startActivity(intent);
                                                                    }

                                                                    @Override
                                                                    public void takeActionOnOnlyPermissionDenied() {
                                                                        // no action
                                                                    }

                                                                    @Override
                                                                    public void noAction() {
                                                                        // no action
                                                                    }
                                                                }, SubscriptionsActivity.this, arrayList, null);
                                                            }
                                                        }
                                                    }).setPermissions(PermissionsUtils.PERMISSIONS_STORAGE).check();
                                                }
                                            });
                                        } else {
                                            AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                                                    getResources().getString(R.string.unable_to_process_request),
                                                    DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                                        }
                                    } else {
                                        AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                                                getResources().getString(R.string.unable_to_process_request),
                                                DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                                    }
                                } else {
                                    AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                                            getResources().getString(R.string.unable_to_process_request),
                                            DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                                }
                            } else {
                                AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                                        getResources().getString(R.string.unable_to_process_request),
                                        DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                            }
                        }
                    } catch (DorbevioException ex) {
                        ex.printStackTrace();
                        AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                                getResources().getString(R.string.unable_to_process_request),
                                DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                    }
                } else {
                    // Shows the first error's description, or the generic unable-to-process text
                    // when that description is null.
                    AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label), list.get(0).
                                    getMessageDescription() != null ? list.get(0).getMessageDescription() :
                                    getResources().getString(R.string.unable_to_process_request),
                            DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                }
            }
        });
        try {
            // Exceptions from serializing or posting are only printed, so the user sees no alert
            // in that case.
            restCall.post(this, true, getResources().getString(R.string.fetching_required_parameters), DorbevioApplication.getApplication().getBackendUrl()
                    + "/payment/getTxnReferenceForPG", JSONAdaptor.
                    toJSON(requestPaymentModel));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * Handles the result of the payment web page and of the purchase confirmation page.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used to launch PaymentWebPageActivity.
        if (requestCode == 100) {
            // Defaults remain if parsing fails; a missing key sets the matching field to an empty
            // string instead.
            String paymentId = "0000000",
                    payUStatus = "", payUTxnId = "",
                    error_code = "", unmapped_status = "",
                    error_msg = "", amount = "";
            // With a response string, the outcome comes from its JSON status; without one,
            // resultCode decides.
            if (data != null && data.getStringExtra("payu_response") != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("payu_response"));
                    LOG.d("PAYU_RESPONSE", jsonObject.toString());
                    if (jsonObject.has("mihpayid")) {
                        payUTxnId = jsonObject.getString("mihpayid");
                    } else {
                        payUTxnId = "";
                    }
                    if (jsonObject.has("status")) {
                        payUStatus = jsonObject.getString("status");
                    } else {
                        payUStatus = "";
                    }
                    if (jsonObject.has("unmappedstatus")) {
                        unmapped_status = jsonObject.getString("unmappedstatus");
                    } else {
                        unmapped_status = "";
                    }
                    if (jsonObject.has("txnid")) {
                        paymentId = jsonObject.getString("txnid");
                    } else {
                        paymentId = "";
                    }
                    // Error code and message are read only when the status is failure and are
                    // cleared otherwise.
                    if (payUStatus.trim().equalsIgnoreCase("failure")) {
                        if (jsonObject.has("error_code")) {
                            error_code = jsonObject.getString("error_code");
                        } else {
                            error_code = "";
                        }
                        if (jsonObject.has("Error_Message")) {
                            error_msg = jsonObject.getString("Error_Message");
                        } else {
                            error_msg = "";
                        }
                    } else {
                        error_code = "";
                        error_msg = "";
                    }
                    LOG.d("PAYU_RESPONSE_DATA", "paymentId : " + paymentId + "\n" +
                            "payUStatus : " + payUStatus + "\n" +
                            "payUTxnId : " + payUTxnId + "\n" +
                            "error_code : " + error_code + "\n" +
                            "error_msg : " + error_msg + "\n" +
                            "amount : " + "\n");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                LOG.d(TAG, "responsePayUmoney : " + payUStatus);
                if (paymentId != null) {
                    LOG.d(TAG, "Payment ID : " + paymentId);
                }
                //Intent for Purchase Confirmation page.
                if (payUStatus.trim().equalsIgnoreCase("success")) {
                    Intent txnReferenceIntent = new Intent(SubscriptionsActivity.this, PurchaseConfirmationActivity.class);
                    txnReferenceIntent.putExtra("txnReferenceNo", paymentId);
                    // The amount comes from the stored gateway response when available; otherwise
                    // amount is sent, which is always an empty string here.
                    txnReferenceIntent.putExtra("PurchaseAmount", (responsePaymentPGModel != null && responsePaymentPGModel.getAmount() != null) ?
                            String.valueOf(
                                    responsePaymentPGModel.getAmount()) : amount);
                    // The confirmation page uses the BACK_FROM_PURCHASE_PREVIEW code, handled by
                    // the second branch of this method.
                    startActivityForResult(txnReferenceIntent, DashboardActivity.BACK_FROM_PURCHASE_PREVIEW.intValue());
                } else if (payUStatus.trim().equalsIgnoreCase("failure") && unmapped_status.trim().equalsIgnoreCase("userCancelled")) {
                    LOG.d(TAG, "failure - RESULT_CANCELED");
                    String msg1 = payUStatus + " - " +
                            "Error code - " + error_code + " " +
                            "Error Msg - " + error_msg;
                    AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                            getResources().getString(R.string.txn_failed_due_to_cancel_button_press), DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else if (payUStatus.trim().equalsIgnoreCase("failure") && !unmapped_status.trim().equalsIgnoreCase("userCancelled")) {
                    LOG.d(TAG, "failure - RESULT_FAILED");
                    String msg1 = payUStatus + " - " +
                            "Error code - " + error_code + " " +
                            "Error Msg - " + error_msg;
                    AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                            getResources().getString(R.string.transaction_failed), DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    LOG.d(TAG, "No Data Received From PayUmoney.");
                    AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                            getResources().getString(R.string.unable_to_process_request), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                }
            } else if (resultCode == RESULT_OK) {
                // Purchase Success, finish activity
                SUBSCRIPTION_BOUGHT = true;
                SubscriptionsActivity.this.finish();
            } else if (resultCode == RESULT_CANCELED) {
                AlertUtil.showAlert(SubscriptionsActivity.this, getResources().getString(R.string.confirm_payment_label),
                        getResources().getString(R.string.transaction_failed), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        } else if (requestCode == DashboardActivity.BACK_FROM_PURCHASE_PREVIEW.intValue()) {
            // Any return from the confirmation page, whatever its result code, marks the
            // subscription bought and closes this screen.
            SUBSCRIPTION_BOUGHT = true;
            SubscriptionsActivity.this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Enables the error area before recoloring it, so the color applies to the error text shown
     * later; any exception is printed and ignored.
     */
    public static void setErrorTextColor(TextInputLayout textInputLayout, int color) {
        try {
            // recolors the error text through the public API of TextInputLayout
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setErrorTextColor(ColorStateList.valueOf(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds number radio buttons, all with the same id and text, directly to the plan list view;
     * zero or a negative number adds none.
     */
    public void addSubscriptionRadioButtons(int number, String id, String text) {

        for (int i = 1; i <= number; i++) {
            RadioButton rb = new RadioButton(this); // dynamically creating RadioButton and adding it to the list.
            // id must be a decimal integer string, otherwise Integer.parseInt throws
            // NumberFormatException.
            rb.setId(Integer.parseInt(id));
            rb.setText(text);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            subscriptionsRv.addView(rb, layoutParams);
        }

    }
}
