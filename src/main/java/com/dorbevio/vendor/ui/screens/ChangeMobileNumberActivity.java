/*
 * Walks a signed-in user through replacing their mobile number in two steps, with one card for
 * entering the number and another for the OTP. Submitting a valid number posts it to the
 * initiate-change endpoint, and a reply carrying a message swaps the number card for the OTP card.
 * The OTP can arrive as an SMS event on the EventBus or be typed in. Verification is triggered by
 * the verify button, by the OTP view reporting completion, or by the network coming back with six
 * digits entered; it validates the code locally and then posts it to the validate-change endpoint.
 * On success, isOTPVerified is set and a dialog whose OK button logs the user out is shown;
 * onPause also forces that logout if the dialog was never acknowledged.
 */
package com.dorbevio.vendor.ui.screens;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.SmsModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ContactModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.SyncModelReponse;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelResponse;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.receiver.NetworkConnectivityReceiver;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.otpview.OTPListener;
import com.dorbevio.vendor.ui.custom.otpview.OtpTextView;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class ChangeMobileNumberActivity extends BaseFragmentActivity implements NetworkConnectivityReceiver.ConnectivityReceiverListener, OTPListener, DorbevioActionListener {


    /**
     * Assigned in initViews, so initViews must run before any listener in onCreate touches these
     * views.
     */
    private AppCompatEditText inputMobileNumber;
    private AppCompatButton requestOTPButton, cancelButton;
    private TextInputLayout inputLayMobileNumber;

    private CardView mobileNumCardLayout, otpCardLayout;
    /**
     * Filled from the input field by validateMobileAndProceed and sent in both the initiate and
     * validate requests, so both calls carry the same number.
     */
    private String newMobileNumber = "", newEmailID = "";
    private AppCompatTextView newMobileNumberTv;
    private AppCompatTextView countryISDCodeTv;
    private AppCompatImageView countryFlagIv, newMobileNumberEditIv;
    private AppCompatTextView countryFlagTv;
    private LinearLayout countryCodeLay;
    /**
     * Kept so the previous player can be released before a new alert plays, and released again in
     * onDestroy.
     */
    private MediaPlayer mp;
    private int resId;
    private List<String> countryCodesList;
    private AppCompatButton verifyOTPButton;
    private AppCompatButton cancelOTPButton;
    private OtpTextView otpEt;
    private AppCompatTextView resendOTPButton;
    /**
     * Holds the last OTP received by SMS or accepted by isValidateOtpDataValid; verifyOTP reads
     * the OTP view directly, not this field.
     */
    private String OTP = "";
    private AppCompatTextView otpErrorTV;
    /**
     * Loaded once in onCreate and read only by initViews to pick the flag and ISD code; stays null
     * if loading throws.
     */
    private SyncModel customerProfile;
    private EventBus bus;
    /**
     * Always the value from getCountryDialCode; matching the profile's ISD code changes only what
     * is displayed, not this field.
     */
    private String countryIsdCode;
    /**
     * isOTPVerified means the server accepted the OTP and the number has changed;
     * doesUserTakeAction means the user pressed OK on the success dialog. Together they decide
     * whether onPause must log out.
     */
    private boolean isOTPVerified = false, doesUserTakeAction = false;


    @Override
    public void onPause() {
        // Unregistering here and registering in onResume keeps the two calls paired, because
        // EventBus rejects registering a subscriber that is already registered.
        bus.unregister(this);
        // Number already changed but the success dialog was not acknowledged: force logout.
        if (isOTPVerified) {
            if (!doesUserTakeAction) {
                logoutWithDeRegisteringDevice(this);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed on every resume so onNetworkConnectionChanged reaches this screen while it is
        // in the foreground.
        DorbevioApplication.getApplication().setConnectivityListener(this);


        bus = EventBus.getDefault();
        // Register for events
        bus.register(this);
        // Started on every resume, so SMS delivery is set up again whenever the user comes back to
        // this screen.
        startSMSListener(this);
    }

    @Subscribe
    public void onEvent(SmsModel model) {
        // Ignores events with a null or empty OTP, so a stray event cannot wipe what the user has
        // typed.
        if (model.getOTP() != null && model.getOTP().length() > 0) {
            OTP = model.getOTP();
            if (otpErrorTV.isShown()) {
                otpErrorTV.setVisibility(AppCompatTextView.INVISIBLE);
            }
            // The view is cleared and reset before the new code is written, so no earlier digits
            // or error state are left mixed with it.
            otpEt.setOTP("");
            otpEt.resetState();
            otpEt.setOTP(model.getOTP());

            playAlertSound();

            LOG.d("Checking", model.getOTP() + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_number);

        // Each entry is a comma-separated pair with the ISD code first and a country code second,
        // for example "44, GB", which initViews splits to find the flag drawable "gb".
        countryCodesList = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));
        Application application = Application.getInstance();

        try {
            // Must run before initViews, because initViews reads customerProfile to choose the
            // flag; if this throws, the device's country is shown instead.
            customerProfile = new UserManagementAction().getBusinessProfileWithDoc(application.getUserProfileUserIdOrGuid());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        initViews();

        inputMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Clears any validation error as soon as the user starts editing, so an old error
                // does not stay on a corrected number.
                inputLayMobileNumber.setError(null);
                inputLayMobileNumber.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });


        requestOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyPad();
                // The keypad is hidden first so the error text or OTP card that follows is not
                // covered.
                validateMobileAndProceed();
            }
        });

        newMobileNumberEditIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                // Tapping the edit icon next to the shown number returns to the number card, and
                // showOTPLayout(false) also clears the OTP entry.
                showOTPLayout(false);

            }
        });

        resendOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                otpEt.setOTP("");
                otpEt.resetState();
                // Resend reuses the initiate request with the number already stored in
                // newMobileNumber rather than reading the input field again.
                initiateChangeMobileNumber();
            }
        });

        verifyOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyPad();

                boolean isOTPValid = false;
                // Validation fails if the OTP is empty or shorter than the configured length, and
                // it shows the matching error under the OTP view.
                isOTPValid = isValidateOtpDataValid();

                if (!isOTPValid) {
                    LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                    return;
                }

                verifyOTP();
            }
        });

        cancelOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                // Cancelling the OTP step only goes back to the number card; the typed number
                // stays in the field, so the user can correct it and request again.
                showOTPLayout(false);

            }
        });


    }

    private void initViews() {
        mobileNumCardLayout = findViewById(R.id.mobile_num_layout);
        countryCodeLay = findViewById(R.id.country_lay);
        countryFlagTv = findViewById(R.id.flag_tv);
        countryFlagIv = findViewById(R.id.flag_iv);
        countryISDCodeTv = findViewById(R.id.country_mobile_code_tv);

        // The country ID is used directly as a drawable name, so a flag resource must exist under
        // that name; getIdentifier returns 0 when none is found.
        String countryId = getCountryID();


        int imgId = getResources().getIdentifier("drawable/" + countryId, null, getPackageName());

        // The timestamp signature and skipped memory cache make Glide load the flag fresh each
        // time instead of reusing a cached image.
        Glide.with(this)

                .load(imgId)
                .apply(new RequestOptions().noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true).dontTransform().centerCrop().circleCrop())
                .into(countryFlagIv);

        // This text is overwritten two lines later by the dial code, so only the dial code, or the
        // profile's code below, is ever seen.
        countryISDCodeTv.setText(countryId);
        countryIsdCode = getCountryDialCode();

        countryISDCodeTv.setText(countryIsdCode);


        if (customerProfile != null) {
            // Only a positive ISD code stored in the profile overrides the device's country; a
            // null or zero code leaves the defaults in place.
            if (customerProfile.getContact().getIsdCode() != null && customerProfile.getContact().getIsdCode() > 0) {

                String isdCodeOfCustomer = String.valueOf(customerProfile.getContact().getIsdCode());

                for (String countryCodeEntry : countryCodesList
                ) {

                    String[] isdCodeArray = countryCodeEntry.split(",");

                    // Matches the first field of each entry exactly, so "44" matches "44, GB" but
                    // not "440, XX"; the loop stops at the first match.
                    if (isdCodeArray[0].equalsIgnoreCase(isdCodeOfCustomer)) {
                        // The second field is trimmed and lowercased to form the drawable name,
                        // because entries may have a space after the comma.
                        String flagFileName = isdCodeArray[1].trim().toLowerCase();


                        imgId = getResources().getIdentifier("drawable/" + flagFileName, null, getPackageName());

                        Glide.with(this)

                                .load(imgId)
                                .apply(new RequestOptions().noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true).dontTransform().centerCrop().circleCrop())
                                .into(countryFlagIv);

                        LOG.d("CountryISOCode", "" + isdCodeArray[0]);

                        String mobileCode = isdCodeArray[0];
                        countryISDCodeTv.setText("");
                        // Shown as "+code"; countryIsdCode is not changed, so the value later used
                        // to build contact data still comes from getCountryDialCode.
                        countryISDCodeTv.setText("+" + mobileCode);
                        countryISDCodeTv.invalidate();

                        break;
                    }

                }
            }
        }


        inputLayMobileNumber = findViewById(R.id.input_lay_mobile_no);
        inputMobileNumber = findViewById(R.id.input_mobile_no);
        requestOTPButton = findViewById(R.id.request_otp_bttn);

        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                finish();
            }
        });
        otpCardLayout = findViewById(R.id.otp_layout);

        newMobileNumberTv = findViewById(R.id.login_pricipal);
        newMobileNumberEditIv = findViewById(R.id.mobile_edit_iv);
        otpEt = findViewById(R.id.otp_et);
        otpEt.setOtpListener(this);
        otpErrorTV = findViewById(R.id.error_tv);
        resendOTPButton = findViewById(R.id.resend_bttn);
        verifyOTPButton = findViewById(R.id.verify_otp_bttn);
        cancelOTPButton = findViewById(R.id.otp_cancel_button);

        // Starts on the number-entry card with the OTP card hidden and its state reset.
        showOTPLayout(false);

    }

    /**
     * Switches between the two cards; with show set to false it also clears the OTP view and hides
     * its error, so reopening the OTP card starts blank.
     */
    private void showOTPLayout(boolean show) {

        if (show) {
            otpEt.requestFocus();
            mobileNumCardLayout.setVisibility(CardView.GONE);
            otpCardLayout.setVisibility(CardView.VISIBLE);

            if (newMobileNumber != null && newMobileNumber.length() > 0) {
                // The ISD code shown here comes from Application, not from countryIsdCode or the
                // flag row, so it can differ from what that row displays.
                newMobileNumberTv.setText("+" + Application.getInstance().getIsdCode() + " " + this.newMobileNumber);

            }
        } else {
            mobileNumCardLayout.setVisibility(CardView.VISIBLE);
            otpCardLayout.setVisibility(CardView.GONE);
            otpEt.setOTP("");
            otpEt.resetState();
            // INVISIBLE rather than GONE keeps the error row's space, so the layout does not shift
            // when the error appears.
            otpErrorTV.setVisibility(AppCompatTextView.INVISIBLE);

        }
    }


    /**
     * Runs three checks in order: empty, then format, then equal to the current number; the first
     * failure sets an error on the input layout and stops before any request is sent.
     */
    private void validateMobileAndProceed() {
        newMobileNumber = EditTextUtils.getText(inputMobileNumber);

        boolean isMobileValid = false;

        if (Validator.isEmpty(newMobileNumber)) {

            inputLayMobileNumber.setError(getResources().getString(R.string.mobile_number_empty_error));
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        } else {

            isMobileValid = Validator.isMobileNumValid(newMobileNumber, inputLayMobileNumber, this);
            if (!isMobileValid) {

                inputLayMobileNumber.setError(getResources().getString(R.string.invalid_mobile_number));
                LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                return;

            } else if (newMobileNumber.equalsIgnoreCase(Application.getInstance().getMobileNumber())) {
                inputLayMobileNumber.setError(getResources().getString(R.string.new_number_is_same_as_old));
                return;
            }

        }


        initiateChangeMobileNumber();


    }


    /**
     * Shared by the request and resend buttons; an empty number, which can only reach here through
     * resend, sends the user back to the number card instead of posting.
     */
    private void initiateChangeMobileNumber() {

        if (newMobileNumber == null || (newMobileNumber != null && newMobileNumber.length() == 0)) {


            showOTPLayout(false);
        } else {
            UserModel userModel = new UserModel();
            userModel.setUserId(Application.getInstance().getUserProfileUserIdOrGuid());
            userModel.setMobile(newMobileNumber);


            RestCall restCall = new RestCall();
            restCall.setOnRestCallListener(new RestCall.RestCallListener() {


                @Override
                public void onFailure(Call call, IOException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                    AlertUtil.showAlert(ChangeMobileNumberActivity.this,
                            getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                }

                @Override
                public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String errorText) {

                    // On FAILED or EXCEPTION the first entry of errors supplies the alert text, so
                    // those results are expected to carry at least one error.
                    if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                        dismissProgressDialog();
                        AlertUtil.showAlert(ChangeMobileNumberActivity.this,

                                getResources().getString(R.string.business_profile_screen_title), errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    } else {
                        try {
                            LOG.d(TAG, "" + response);

                            UserModelResponse userModelResponse = JSONAdaptor.fromJSON(
                                    response, UserModelResponse.class);


                            // Only a reply carrying a message counts as success; a reply without
                            // one leaves the number card in place and shows no alert.
                            if (userModelResponse.getMessage() != null) {

                                userModelResponse.getMessage();

                                // The card switch goes through runOnUiThread so the views are
                                // changed on the main thread whichever thread delivers this
                                // callback.
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        showOTPLayout(true);

                                    }
                                });


                            }


                        } catch (Exception e) {
                            dismissProgressDialog();
                            e.printStackTrace();
                            AlertUtil.showAlert(ChangeMobileNumberActivity.this,
                                    getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                        }
                    }
                }
            });


            try {
                // Common parameters are added to the model before toJSON so they are part of the
                // posted body.
                new UserManagementAction().addCommonRequestParameters(userModel);
                restCall.post(this, true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/user/initiateChangeNumber", JSONAdaptor.toJSON(userModel));
            } catch (IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(this,
                        getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            } catch (DorbevioException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(this,
                        getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }
        }
    }

    /**
     * Sends the user ID, the pending number and the digits currently in the OTP view; the cached
     * OTP field is not used.
     */
    private void verifyOTP() {


        UserModel userModel = new UserModel();
        userModel.setUserId(Application.getInstance().getUserProfileUserIdOrGuid());
        userModel.setMobile(newMobileNumber);
        userModel.setOtp(otpEt.getOtp());

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {


            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(ChangeMobileNumberActivity.this,
                        getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String message) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(ChangeMobileNumberActivity.this,

                            getResources().getString(R.string.business_profile_screen_title), errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                } else {
                    try {
                        LOG.d(TAG, "" + response);

                        UserModelResponse userModelResponse = JSONAdaptor.fromJSON(
                                response, UserModelResponse.class);


                        if (userModelResponse.getMessage() != null) {

                            userModelResponse.getMessage();
                            // Set before the dialog is posted, so if the screen pauses before OK
                            // is pressed, onPause sees a verified change and logs the user out.
                            isOTPVerified = true;

                            runOnUiThread(new Runnable() {
                                public void run() {

                                    showMobileNumberChangedSuccessfulDialog();

                                }
                            });

                        }


                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(ChangeMobileNumberActivity.this,
                                getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                }
            }
        });


        try {
            new UserManagementAction().addCommonRequestParameters(userModel);
            restCall.post(this, false, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/user/validateChangeNumber", JSONAdaptor.toJSON(userModel));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this,
                    getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this,
                    getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }
    }


    /**
     * Reloads the stored business profile and replaces its contact with a new ContactModel holding
     * the new number and countryIsdCode parsed as an integer. It then sends the profile through
     * updateBusinessProfile. Errors from loading or updating are only printed.
     */
    private void syncBusinessProfile() {

        try {

            SyncModel businessProfile = new UserManagementAction().getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());

            ContactModel contactModel = new ContactModel();
            contactModel.setMobile(this.newMobileNumber);
            contactModel.setIsdCode(Integer.valueOf(countryIsdCode));

            // The new contact starts with no email; the existing email is copied over only when
            // newEmailID is non-empty.
            if (newEmailID != null && newEmailID.length() != 0) {
                contactModel.setEmail(businessProfile.getContact().getEmail());
            }

            businessProfile.setContact(contactModel);


            updateBusinessProfile(businessProfile);


        } catch (DorbevioException e) {
            e.printStackTrace();


        }
    }

    /**
     * Tags the profile as a business-profile update and posts it. On success it replaces the local
     * profile with the server's copy and then runs a master sync.
     */
    private void updateBusinessProfile(SyncModel customerProfile) throws DorbevioException {

        customerProfile.setRequestType(RequestTypes.UPDATE_BUSINESS_PROFILE_REQ);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {

                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(ChangeMobileNumberActivity.this,
                        getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String message) {

                if ((result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION)) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(ChangeMobileNumberActivity.this,

                            getResources().getString(R.string.business_profile_screen_title), errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                } else {

                    try {
                        LOG.d(TAG, "" + response);

                        SyncModelReponse syncModelReponse = JSONAdaptor.fromJSON(
                                response, SyncModelReponse.class);


                        SyncModel customerModel = syncModelReponse.getMessage();
                        customerModel.setRequestType(RequestTypes.UPDATE_BUSINESS_PROFILE_REQ);

                        // Local establishment images and customer logos are removed before the
                        // server profile is stored, so the stored profile's documents are not
                        // mixed with older ones.
                        DocumentTable.removeAllDocsByType(DocumentType.ESTABLISHMENT_IMAGE.getCode());
                        DocumentTable.removeAllDocsByType(DocumentType.CUSTOMER_LOGO.getCode());

                        UserManagementAction userManagementAction = new UserManagementAction(ChangeMobileNumberActivity.this);
                        userManagementAction.storeOrUpdateBusinessProfileDetails(customerModel);

                        try {
                            // A failed master sync is only printed; the stored profile update
                            // above still stands.
                            new MasterDataAction().performSyncMaster(null);
                        } catch (DorbevioException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(ChangeMobileNumberActivity.this,
                                getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });

        try {
            // The contact is saved before addCommonRequestParameters and put back afterwards, so
            // the new number and ISD code are what get serialized whatever that call does to the
            // model.
            ContactModel contactModel = customerProfile.getContact();
            new UserManagementAction().addCommonRequestParameters(customerProfile);
            customerProfile.setContact(contactModel);

            restCall.post(this, false, "updating..", DorbevioApplication.getApplication().getBackendUrl() + "/sync/outletManagerUpdateProfile/", JSONAdaptor.toJSON(customerProfile));
        } catch (IOException e) {
            dismissProgressDialog();

            e.printStackTrace();
            AlertUtil.showAlert(this,
                    getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();

            e.printStackTrace();
            AlertUtil.showAlert(this,
                    getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    private void showMobileNumberChangedSuccessfulDialog() {

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {

                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    // The flag is set before logout so onPause, which runs as the screen goes
                    // away, does not start a second logout.
                    doesUserTakeAction = true;


                    logoutWithDeRegisteringDevice(ChangeMobileNumberActivity.this);

                }
            }

        };

        AlertUtil.showAlert(ChangeMobileNumberActivity.this,
                R.string.business_profile_screen_title, getResources().getString(R.string.mobile_changed_successfully),
                getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
    }

    /**
     * Trims the entry and compares its length with the OTP_LENGTH resource; if that resource were
     * 6, "123" would fail as incomplete and "123456" would pass. Entries longer than the limit are
     * not rejected here.
     */
    private boolean isValidateOtpDataValid() {
        // Check for a otp.


        boolean isValid = false;
        if (otpEt.getOtp().toString().trim().length() == 0) {
            setOTPError(true, getResources().getString(R.string.please_enter_otp));
        } else if (otpEt.getOtp().toString().trim().length() > 0
                && otpEt.getOtp().toString().trim().length() < getResources().getInteger(R.integer.OTP_LENGTH)) {
            setOTPError(true, getResources().getString(R.string.incoomplete_otp));
        } else {
            setOTPError(false, "");
            isValid = true;
            // The accepted value is cached in OTP, replacing any code that arrived earlier by SMS.
            OTP = otpEt.getOtp();
        }

        return isValid;
    }

    /**
     * Always sets the text, so clearing an error also empties the message; the visibility checks
     * avoid redundant changes. A null error view is skipped without effect.
     */
    private void setOTPError(boolean error, String errorMessage) {

        if (otpErrorTV != null) {

            if (error) {
                if (!otpErrorTV.isShown()) {
                    otpErrorTV.setVisibility(AppCompatTextView.VISIBLE);
                }
            } else {
                if (otpErrorTV.isShown()) {
                    otpErrorTV.setVisibility(AppCompatTextView.INVISIBLE);
                }
            }

            otpErrorTV.setText(errorMessage);
        }
    }

    /**
     * These action-listener callbacks are empty; this screen gets its results from the RestCall
     * listeners instead.
     */
    @Override
    public void onInteractionListener() {

    }

    @Override
    public void onActionResult(ActionResult actionResult, Object result) {

    }

    @Override
    public void onActionResult(ActionResult actionResult, Bundle result) {

    }

    @Override
    public void onActionResult(ActionResult actionResult, String result) {

    }

    @Override
    public void onActionResult(ActionResult actionResult, Exception e) {

    }

    @Override
    public void updateProgressMesage(String message) {

    }

    /**
     * Releases any earlier player before creating a new one, so rapid repeated SMS events hold at
     * most one MediaPlayer at a time.
     */
    private void playAlertSound() {
        // Ties the hardware volume keys to the music stream that the alert plays on while this
        // screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (mp != null) {
            mp.release();
        }
        resId = R.raw.alert2;

        mp = MediaPlayer.create(this, resId);

        mp.start();
    }

    @Override
    public void onDestroy() {
        // release the media object.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // On reconnect, a six-digit entry is verified again automatically, so a verification that
        // was interrupted by lost connectivity is retried without another tap.
        if (isConnected) {

            // The check is against a literal 6, not the OTP_LENGTH resource used by
            // isValidateOtpDataValid.
            if (otpEt.getOtp().length() == 6) {
                hideSoftKeyPad();

                boolean isOTPValid = false;
                isOTPValid = isValidateOtpDataValid();

                if (!isOTPValid) {
                    LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                    return;
                }

                verifyOTP();
            }
        }
    }

    @Override
    public void onOTPComplete(String otp) {
        hideSoftKeyPad();

        boolean isOTPValid = false;
        isOTPValid = isValidateOtpDataValid();

        if (!isOTPValid) {
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        }

        verifyOTP();
    }

    @Override
    public void onBackPressed() {

        // Back on the OTP card returns to the number card; back on the number card goes through
        // the exit check. If neither card is shown, back does nothing.
        if (otpCardLayout != null && otpCardLayout.isShown()) {
            showOTPLayout(false);
        } else if (mobileNumCardLayout != null && mobileNumCardLayout.isShown()) {
            showActivityExitDialog();
        }
    }

    private void showActivityExitDialog() {

        // Confirmation is asked only when a number has been typed; with an empty field, back
        // closes the screen directly.
        if (inputMobileNumber != null && EditTextUtils.getText(inputMobileNumber).length() > 0) {
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    switch (view.getId()) {
                        // OK closes the screen and drops the typed number; Cancel only closes the
                        // dialog and keeps the user on the number card.
                        case R.id.positive_btn:
                            dialog.dismiss();
                            finish();

                            break;
                        case R.id.negative_btn:
                            dialog.dismiss();


                            break;
                    }
                }
            };
            AlertUtil.showAlert(ChangeMobileNumberActivity.this,
                    R.string.business_profile_screen_title, getResources().getString(R.string.do_you_wish_to_cancel_update_mobile_number),
                    getResources().getString(R.string.ok), getResources().getString(R.string.cancel), onClickListener, DialogIconCodes.DIALOG_WANT_2_GO_BACK.getIconCode());
        } else {
            super.onBackPressed();
        }


    }


}
