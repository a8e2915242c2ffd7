/*
 * Collects a mobile number and country dial code, checks them, and posts them to the backend's
 * outlet-manager sign-up endpoint to request a one-time password, then offers to open the OTP
 * verification screen. onCreate builds the views through initViews and wires the country picker
 * dialog, the request button and the keyboard Go action; the button and Go action both lead to
 * validateAndProceed. validateAndProceed checks the network and isMobileNumberValid, then
 * setDataToModelAndProceed fills a UserModel, picks the backend URL from the dial code and calls
 * registerMobileAndRequestOtp. The field countryIsdCode is shared along this path: initViews sets
 * it, a country pick replaces it, and submission reads it. The field myOTP is filled by onEvent
 * from EventBus SMS events while the screen is registered, and is handed to the next screen when
 * the success dialog's OK button is pressed.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.SmsModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.CountriesAdap;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * Screen to validate user mobile number and country code
 */
public class MobileVerificationActivity extends BaseFragmentActivity implements DorbevioActionListener {
    /**
     * Fully qualified class name, used as the tag for this screen's debug log lines.
     */
    public static final String TAG = MobileVerificationActivity.class.getName();
    private RelativeLayout mainLayout;

    /**
     * Step indicator views, one unfilled and one filled view for each of three steps, looked up in
     * initViews.
     */
    private View unfilledCircle1;
    private View filledCircle1;
    private View unfilledCircle2;
    private View filledCircle2;
    private View unfilledCircle3;
    private View filledCircle3;
    private EventBus bus;               // Event bus
    private LinearLayout countryCodeLay;
    /**
     * OTP taken from the latest SmsModel event. It is null until such an event arrives, and
     * uiChangesOnRequestOtpSuccess passes it on as it stands, null included.
     */
    private String myOTP;

    private TextInputLayout inputLayMobileNumber;
    private TextInputEditText inputMobileNumber;
    private AppCompatTextView signInTv1;
    private AppCompatTextView signInTv2;
    private AppCompatButton requestOTPButton;

    // dialog interfaces & services
    private DialogPlus countriesDialog;
    /**
     * Fixed-size list built from the R.array.CountryCodes resource, handed to every CountriesAdap
     * the picker creates.
     */
    private List<String> countryCodesList;
    private CountriesAdap adapter;
    private AppCompatTextView countryFlagTv;
    private AppCompatImageView countryFlagIv;
    private AppCompatTextView countryISDCodeTv;
    /**
     * Dial code that goes into the request. It starts empty, is set from getCountryDialCode in
     * initViews, and is replaced on each country pick. setDataToModelAndProceed parses it as an
     * int.
     */
    private String countryIsdCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        // create eventbus instance to catch SMS and keep the OTP if it is received
        bus = EventBus.getDefault();
        // Registration happens here and again in onResume, and onPause removes it. The guard
        // keeps a repeated registration from registering twice.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        // initViews must run after setContentView, because every findViewById needs the inflated
        // layout. It must also run before the listeners below, which read the fields it fills.
        initViews();

        // clear cursor from EditText
        clearEditTextsFocus();

        // A caller may prefill the number through the "MOBILE_NO" extra. Without that extra the
        // field keeps whatever the layout gives it.
        String mobileNo = getIntent().getStringExtra("MOBILE_NO");
        if (mobileNo != null)
            inputMobileNumber.setText(mobileNo);
        // Click listener for country code layout
        countryCodeLay.setOnClickListener(new View.OnClickListener() {
            // Each click builds a new dialog and a new adapter and overwrites countriesDialog and
            // adapter, so onBackPressed always works on the dialog opened most recently.
            @Override
            public void onClick(View v) {
                // hide soft keyboard
                hideSoftKeyPad();
                // set dialog params
                countriesDialog = DialogPlus.newDialog(MobileVerificationActivity.this)
                        .setExpanded(false)
                        .setGravity(Gravity.TOP)
                        .setContentHolder(new ViewHolder(R.layout.country_list_lay))
                        .setCancelable(true)
                        .setContentBackgroundResource(R.color.transparent)
                        .setOnBackPressListener(new OnBackPressListener() {
                            @Override
                            public void onBackPressed(DialogPlus dialogPlus) {
                                dialogPlus.dismiss();
                            }
                        })
                        .create();
                // show dialog
                countriesDialog.show();

                // init and bind view elements from dialog view
                View view = countriesDialog.getHolderView();
                // These views are found in the dialog's holder view, not in the activity layout,
                // so they are looked up only after the dialog is created and shown.
                AppCompatEditText countryNameSearchEt = (AppCompatEditText) view.findViewById(R.id.searchable_et);
                AppCompatTextView noResultTv = (AppCompatTextView) view.findViewById(R.id.no_result_tv);
                RecyclerView countriesListView = (RecyclerView) view.findViewById(R.id.country_lv);

                // initialize and set countries list adapter
                adapter = new CountriesAdap(MobileVerificationActivity.this,
                        countryCodesList, countryNameSearchEt, noResultTv, countriesDialog);
                countriesListView.setAdapter(adapter);
                countriesListView.setLayoutManager(new LinearLayoutManager(MobileVerificationActivity.this));

                // listen to country click event to obtain country flag and mobile country iso code
                adapter.setOnItemClickListener(new CountriesAdap.CountryClickListener() {
                    @Override
                    public void onCountryClick(View view, int position, String[] countryDetails) {
                        // set flag code and load flag based on the code
                        AppCompatTextView countryFlagTvTemp = view.findViewById(R.id.flag_tv);
                        AppCompatTextView countryNameTv = view.findViewById(R.id.country_name_tv);
                        countryFlagTv.setText(countryFlagTvTemp.getText());

                        // load the flag drawable with Glide
                        String countryName = countryDetails[1].trim().toLowerCase();
                        // getIdentifier returns 0 when no drawable has that name. The id is
                        // applied directly here and then loaded again through Glide for the
                        // circular crop.
                        int resourceId = getResources().getIdentifier("drawable/" + countryName, null, getPackageName());
                        countryFlagIv.setImageResource(resourceId);
                        Glide.with(MobileVerificationActivity.this)
                                .load(getResources().getIdentifier("drawable/" + countryName, null, getPackageName()))
                                .apply(RequestOptions.noTransformation()
                                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                        .skipMemoryCache(true)
                                        .dontTransform()
                                        .centerCrop()
                                        .circleCrop()
                                )
                                .into(countryFlagIv);

                        // show the selected country in the code view and keep its dial code
                        String countryISDCode = countryDetails[0];
                        LOG.d("CountryISOCode", "" + countryISDCode);
                        // The code label shows the lower-cased country name. The dial code itself
                        // is kept only in countryIsdCode, which is what the request uses.
                        countryISDCodeTv.setText("");
                        countryISDCodeTv.setText(countryName);
                        countryIsdCode = countryISDCode;
                        countryISDCodeTv.invalidate();

                        // hide keyboard
                        hideSoftKeyPad();

                        // dismiss dialog
                        countriesDialog.dismiss();
                    }
                });
            }
        });

        // Sign in click listener
        signInTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moveToLogin asks for confirmation first; the screen closes only if the user
                // presses the positive button.
                moveToLogin();
            }
        });

        // Proceed
        requestOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide soft keyboard
                hideSoftKeyPad();

                // validate and submit data
                validateAndProceed();
            }
        });
        // The keyboard's Go action takes the same path as the request button.
        inputMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Go action. Any other action returns false, so the
                // default editor handling still runs for it.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // hide soft keyboard
                    hideSoftKeyPad();

                    // validate and submit data
                    validateAndProceed();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Method to clear edit view focus when activity launches so that view initialize on top of layout
     */
    private void clearEditTextsFocus() {
        // Making the root layout focusable, including in touch mode, and requesting focus for it
        // draws focus away from the number field, so the cursor does not appear in the field at
        // launch.
        mainLayout.setFocusable(true);
        mainLayout.setFocusableInTouchMode(true);
        mainLayout.setClickable(true);
        mainLayout.requestFocus();
    }


    /**
     * Method to initialize views
     */
    private void initViews() {
        // All lookups assume the ids exist in activity_mobile_verification, and the casts assume
        // the matching widget types.
        mainLayout = (RelativeLayout) findViewById(R.id.main_lay);

        // progress view
        unfilledCircle1 = findViewById(R.id.unfill_circle1);
        filledCircle1 = findViewById(R.id.filled_circle1);
        unfilledCircle2 = findViewById(R.id.unfill_circle2);
        filledCircle2 = findViewById(R.id.filled_circle2);
        unfilledCircle3 = findViewById(R.id.unfill_circle3);
        filledCircle3 = findViewById(R.id.filled_circle3);

        // initialization of countries code list
        countryCodesList = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));

        // country details views
        countryCodeLay = (LinearLayout) findViewById(R.id.country_lay);
        countryFlagTv = (AppCompatTextView) findViewById(R.id.flag_tv);
        countryFlagIv = (AppCompatImageView) findViewById(R.id.flag_iv);
        countryISDCodeTv = (AppCompatTextView) findViewById(R.id.country_mobile_code_tv);

        // get country details
        String countryCode = getCountryID();
        // load flag based on country name
        Glide.with(this)
                .load(getResources().getIdentifier("drawable/" + countryCode, null, getPackageName()))
                .apply(RequestOptions.noTransformation()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .skipMemoryCache(true)
                        .dontTransform()
                        .centerCrop()
                        .circleCrop()
                )
                .into(countryFlagIv);
        countryISDCodeTv.setText(countryCode);
        // The dial code comes from its own call, separate from the country value shown on the
        // label.
        countryIsdCode = getCountryDialCode();

        // Mobile number views
        inputLayMobileNumber = (TextInputLayout) findViewById(R.id.input_lay_mobile_no);
        inputMobileNumber = (TextInputEditText) findViewById(R.id.input_mobile_no);
        // The phone keyboard also offers symbols such as "+", "#" and "*", so isMobileNumberValid
        // still checks the text is numeric.
        inputMobileNumber.setInputType(InputType.TYPE_CLASS_PHONE);

        // sign in views
        signInTv1 = (AppCompatTextView) findViewById(R.id.sign_up_tv1);
        signInTv2 = (AppCompatTextView) findViewById(R.id.sign_up_tv2);

        // proceed button
        requestOTPButton = (AppCompatButton) findViewById(R.id.req_otp_bttn);
    }

    /**
     * Method to validate mobile number
     * @return true if every thing valid
     */
    private boolean isMobileNumberValid() {
        // The checks run in a fixed order, and the first one that fails shows its own alert and
        // returns false. For example, "0712345678" is numeric and has no "@" or "."; if its length
        // of 10 lies within the two integer resources, it still fails at the leading-zero check.
        boolean valid = false;

        // validation for Mobile Number
        if (EditTextUtils.getText(inputMobileNumber).length() == 0) {
            AlertUtil.showAlert(this, R.string.sign_up_label,
                    getResources().getString(R.string.mobile_number_empty_error),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
            return valid;
        } else {
            if (EditTextUtils.getText(inputMobileNumber).length() > 0) {
                // "@" and "." are checked on their own in addition to EditTextUtils.isNumeric, and
                // any of the three conditions is enough to reject the input.
                if (!EditTextUtils.isNumeric(EditTextUtils.getText(inputMobileNumber)) ||
                        EditTextUtils.getText(inputMobileNumber).contains("@") ||
                        EditTextUtils.getText(inputMobileNumber).contains(".")) {

                    AlertUtil.showAlert(this, R.string.sign_up_label,
                            getResources().getString(R.string.invalid_mobile_number),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return valid;
                }
                // Both bounds are inclusive, so a number whose length equals MIN_MOBILE_NO_LENGTH
                // or MOBILE_NO_LENGTH passes these two checks.
                if (EditTextUtils.getText(inputMobileNumber).length() < getResources().getInteger(R.integer.MIN_MOBILE_NO_LENGTH)) {
                    AlertUtil.showAlert(this, R.string.sign_up_label,
                            getResources().getString(R.string.mobile_number_min_count),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return valid;
                }
                if (EditTextUtils.getText(inputMobileNumber).length() > getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
                    AlertUtil.showAlert(this, R.string.sign_up_label,
                            getResources().getString(R.string.mobile_number_should_not_more_than_10),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return valid;
                } else if (EditTextUtils.getText(inputMobileNumber).startsWith("0")) {
                    AlertUtil.showAlert(this, R.string.sign_up_label,
                            getResources().getString(R.string.invalid_mobile_number_starts_with_zero),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return valid;
                }
            }
        }
        // This is reached only after every check above has passed.
        return true;
    }

    /**
     * Method to validate mobile number and do registration process for proceeding further with OTP
     */
    private void validateAndProceed() {
        // The catch below handles any exception thrown during checking or submission, including a
        // NumberFormatException from parsing the dial code. It dismisses the progress dialog and
        // shows the exception's message.
        try {
            // Check for Network Access
            if (mSystemService.getActiveNetworkInfo() == null) {
                AlertUtil.showAlert(this, R.string.no_network_title, R.string.no_network_message,
                        DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                // return if no network
                return;
            }

            // Validate Mobile Number along with country code
            if (!isMobileNumberValid()) {
                LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                return;
            }
            // set data to model
            setDataToModelAndProceed();

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            AlertUtil.showAlert(MobileVerificationActivity.this, R.string.sign_up_label, e.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
            LOG.d("testmsg", e.getMessage());
        }
    }

    /**
     * Method to set mobile number and other parameters to user model
     */
    private void setDataToModelAndProceed() {
        // if all validations are success
        String mobileNumber = EditTextUtils.getText(inputMobileNumber);
        // The number and dial code are stored on the shared Application instance before the
        // request is sent, whatever its outcome.
        Application appInstance = Application.getInstance();
        appInstance.setMobileNumber(mobileNumber);

        UserModel registerModel = new UserModel();
        String countryISDCode = countryIsdCode;
        appInstance.setIsdCode(countryISDCode);
        // Integer.parseInt throws NumberFormatException for an empty code or one with non-digits
        // such as "+91". That is not a DorbevioException, so it skips the catch below and reaches
        // validateAndProceed's catch.
        registerModel.setIsdCode(Integer.parseInt(countryISDCode));
        registerModel.setOs("Android");
        registerModel.setMobile(mobileNumber);

        // The backend URL has to be chosen from the dial code before registerMobileAndRequestOtp,
        // because that method builds the endpoint from getBackendUrl.
        DorbevioApplication.getApplication().setBackendUrlOnRequest(countryISDCode);
        try {
            registerMobileAndRequestOtp(registerModel);
        } catch (DorbevioException e) {
            e.printStackTrace();
            dismissProgressDialog();
            AlertUtil.showAlert(MobileVerificationActivity.this, R.string.sign_up_label, e.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
            LOG.d("testmsg", e.getMessage());
        }
    }

    /**
     * Method for registering moble number and request OTP for further process
     *
     * @param registerModel model carrying the mobile number and ISD code
     * @throws DorbevioException
     */
    private void registerMobileAndRequestOtp(UserModel registerModel) throws DorbevioException {
        // start sms listener to catch OTP if received
        startSMSListener(this);

        // The request type is set on the outgoing model. The success branch below also sets the
        // same type on the parsed response.
        registerModel.setRequestType(RequestTypes.OTP_REQ); // since this is Register request type set 1
        // create rest call to pass mobile number & get OTP
        RestCall restCall = new RestCall();

        // The listener is attached before post, so both callbacks are in place when the response
        // comes back.
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers transport errors, where no server response was parsed, and
                // shows the IOException message.
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(MobileVerificationActivity.this,
                        getResources().getString(R.string.sign_up_label),
                        e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            @Override
            public void onResponse(RestCall.Result result, String message, List<ErrorMessage> errorMessages, String errorText) {
                // FAILED and EXCEPTION results are handled the same way: the alert shows the
                // description of the first ErrorMessage.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    // show alert about failure response
                    AlertUtil.showAlert(MobileVerificationActivity.this,
                            getResources().getString(R.string.sign_up_label),
                            errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);

                } else {
                    try {
                        dismissProgressDialog();
                        // map json response message to UserModelResponse
                        LOG.d(TAG, "" + message);
                        // The response is parsed only to set its request type. Any parse or
                        // mapping error falls into the catch below and shows its message instead
                        // of the success dialog.
                        UserModelResponse response = JSONAdaptor.fromJSON(message, UserModelResponse.class);
                        response.getMessage().setRequestType(RequestTypes.OTP_REQ);
                        // show alert about success response and then proceed to next screen
                        showSuccessDialog();
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(MobileVerificationActivity.this,
                                getResources().getString(R.string.sign_up_label),
                                e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                }
            }
        });

        try {
            // The common parameters have to be added before JSONAdaptor.toJSON serializes the
            // model, or they would be left out of the body.
            new UserManagementAction().addCommonRequestParameters(registerModel);
            // The endpoint is the current backend URL followed by "/customer/signUpForOutletMgr".
            // Every callback path and every catch here calls dismissProgressDialog, to match the
            // wait message passed to post.
            restCall.post(this, true, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/customer" +
                            "/signUpForOutletMgr", JSONAdaptor.toJSON(registerModel));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(MobileVerificationActivity.this,
                    getResources().getString(R.string.sign_up_label),
                    e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);

        } catch (DorbevioException ne) {
            // A DorbevioException from adding the parameters or from post is shown the same way as
            // an IOException.
            dismissProgressDialog();
            ne.printStackTrace();
            AlertUtil.showAlert(MobileVerificationActivity.this,
                    getResources().getString(R.string.sign_up_label),
                    ne.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }
    }

    /**
     * Method to show success alert and proceed to next screen
     */
    private void showSuccessDialog() {
        // Only the positive button acts. Any other view id in the dialog is ignored and the dialog
        // stays open.
        OnClickListener viewClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        // on success dismiss dialog and go to OTP verification screen
                        dialog.dismiss();
                        // The dialog is dismissed before the next screen starts. This activity is
                        // not finished, so going back returns here.
                        uiChangesOnRequestOtpSuccess();
                        break;
                    default:
                        break;
                }
            }
        };

        // create success alert
        AlertUtil.showAlert(this, getResources().getString(R.string.sign_up_label),
                getResources().getString(R.string.registration_successful),
                getResources().getString(R.string.ok), viewClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
    }

    /**
     * Method to go to Signup request otp action success state
     */
    private void uiChangesOnRequestOtpSuccess() {
        // myOTP is null if no SMS event has arrived yet.
        Intent intent = new Intent(this, OTPVerificationActivity.class);
        intent.putExtra("otp", myOTP);
        startActivity(intent);
    }

    /**
     * Receives the OTP caught from SMS and keeps it for the OTP verification screen
     *
     * @param smsModel model containing OTP
     */
    @Subscribe
    public void onEvent(SmsModel smsModel) {
        // Called by EventBus only while this activity is registered, that is, from onCreate or
        // onResume until onPause. A later event overwrites the earlier OTP.
        myOTP = smsModel.getOTP();
    }

    // DorbevioActionListener callbacks
    @Override
    public void onActionResult(final ActionResult actionResult, final String message) {
        // The work is posted to the UI thread because it dismisses and shows dialogs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissProgressDialog();
                    //get requestType from the request
                    MessageModel messageModel = null;
                    try {
                        messageModel = DorbevioApplication.getModelToTakeActions();
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                    if (actionResult == ActionResult.SUCCESS) {
                        // Only results for OTP_REQ requests get an alert. For any other request
                        // type the progress dialog is dismissed and nothing else happens.
                        if (messageModel.getRequestType() == RequestTypes.OTP_REQ) {
                            OnClickListener viewClickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialog, View view) {
                                    switch (view.getId()) {
                                        case R.id.positive_btn:
                                            // on success dismiss dialog and go to OTP verification screen
                                            dialog.dismiss();
                                            uiChangesOnRequestOtpSuccess();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            // show registration success alert
                            AlertUtil.showAlert(MobileVerificationActivity.this,
                                    getResources().getString(R.string.sign_up_label),
                                    getResources().getString(R.string.registration_successful),
                                    getResources().getString(R.string.ok), viewClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());

                        }
                    } else if (actionResult == ActionResult.FAILED) {
                        if (messageModel.getRequestType() == RequestTypes.OTP_REQ) {
                            // show failure alert
                            AlertUtil.showAlert(MobileVerificationActivity.this,
                                    getResources().getString(R.string.sign_up_label),
                                    message != null ? message : getResources().getString(R.string.failed_to_fetch_or_update_details),
                                    DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AlertUtil.showAlert(MobileVerificationActivity.this,
                            getResources().getString(R.string.sign_up_label), ex.getLocalizedMessage(),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onActionResult(final ActionResult actionResult, final Exception exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissProgressDialog();
                    // Only EXCEPTION results show an alert, and it uses the exception's localized
                    // message.
                    if (actionResult == ActionResult.EXCEPTION) {
                        AlertUtil.showAlert(MobileVerificationActivity.this,
                                getResources().getString(R.string.sign_up_label), exception.getLocalizedMessage(),
                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(MobileVerificationActivity.this,
                            getResources().getString(R.string.sign_up_label), e.getLocalizedMessage(),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onActionResult(final ActionResult actionResult, final Object o) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissProgressDialog();
                    // Only a FAILED result with a non-empty list shows an alert, and only the
                    // first entry's description is used. An entry that is not an ErrorMessage
                    // throws ClassCastException at get(0), which the catch below reports.
                    if (actionResult == ActionResult.FAILED) {
                        if (o != null) {
                            if (o instanceof List<?>) {
                                List<ErrorMessage> messages = (List<ErrorMessage>) o;
                                if (messages != null && messages.size() > 0) {
                                    ErrorMessage error = messages.get(0);
                                    AlertUtil.showAlert(MobileVerificationActivity.this,
                                            getResources().getString(R.string.sign_up_label), error.getMessageDescription(),
                                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AlertUtil.showAlert(MobileVerificationActivity.this,
                            getResources().getString(R.string.sign_up_label), ex.getLocalizedMessage(),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Bundle results are ignored on this screen.
     */
    @Override
    public void onActionResult(ActionResult actionResult, Bundle bundle) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // register event bus again after a pause
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    /**
     * Unregistering on pause means SMS events that arrive while another screen is in front are not
     * delivered, so myOTP is not updated during that time.
     */
    @Override
    public void onPause() {
        // unregister event bus
        bus.unregister(this);
        super.onPause();
    }

    /**
     * Method to dismiss alert and move to SignIn screen
     */
    public void moveToLogin() {
        // The positive button finishes this screen. The negative button only closes the
        // confirmation and leaves the form as it was.
        OnClickListener viewlick = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        // On Quit dismiss dialog and close sign up screen to go to signin screen
                        dialog.dismiss();
                        finish();
                        break;
                    case R.id.negative_btn:
                        // On Cancel dismiss confirmation dialog alone
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        // show exit alert
        AlertUtil.showAlert(this, R.string.sign_up_label, getResources().getString(R.string.quit_sign_up_msg),
                getResources().getString(R.string.yes_button), getResources().getString(R.string.no_button),
                viewlick, DialogIconCodes.DIALOG_WANT_2_GO_BACK.getIconCode());
    }

    /**
     * Dismiss the countries dialog if it is showing, otherwise use the default back behaviour
     */
    @Override
    public void onBackPressed() {
        // countriesDialog stays null until the picker is first opened. While the dialog is
        // showing, back only closes it; otherwise back uses the default behaviour.
        if (countriesDialog != null) {
            if (countriesDialog.isShowing()) {
                countriesDialog.dismiss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Left empty because this screen shows no progress text updates.
     */
    @Override
    public void updateProgressMesage(String message) {
        // method override since we are not using it
    }
}
