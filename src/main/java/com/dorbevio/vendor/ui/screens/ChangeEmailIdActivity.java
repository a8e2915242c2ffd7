/*
 * Runs a two-step change of the signed-in user's email address. The email card reads and checks a
 * new address, then posts it to the backend's initiateChangeEmail endpoint. A response that
 * carries a message swaps to the OTP card, which posts the same address plus the entered code to
 * validateChangeEmail. The field newEmailID links both requests, so a successful initiate must
 * come before any verify. After verification, either the success dialog's OK or an onPause without
 * that tap logs the user out and deregisters the device.
 */
package com.dorbevio.vendor.ui.screens;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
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
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Takes connectivity changes once registered in onResume, and OTP entry callbacks from OtpTextView
 * once registered in initViews. The DorbevioActionListener callbacks at the end have empty bodies.
 */
public class ChangeEmailIdActivity extends BaseFragmentActivity implements
        NetworkConnectivityReceiver.ConnectivityReceiverListener, OTPListener, DorbevioActionListener {

    /**
     * Views of the email card, which collects the new address; its visibility is switched by
     * showOTPLayout.
     */
    private CardView emailCardLayout;
    private AppCompatEditText inputEmailId;
    private TextInputLayout inputLaEmaild;
    private AppCompatButton requestOTPButton;
    private AppCompatButton cancelButton;

    /**
     * Views of the OTP card, shown only after initiateChangeEmailId gets a response that carries a
     * message.
     */
    private CardView otpCardLayout;
    private AppCompatTextView newEmailIdTv;
    private OtpTextView otpEt;
    private AppCompatTextView otpErrorTV;
    private AppCompatTextView resendOTPButton;
    private AppCompatButton verifyOTPButton;
    private AppCompatButton cancelOTPButton;
    private AppCompatImageView newEmailIdEditIv;

    /**
     * Set from the input field in validateEmailAndProceed. It is read by initiateChangeEmailId
     * (including resend), verifyOTP and showOTPLayout. It starts empty, so a resend before any
     * request just falls back to the email card.
     */
    private String newEmailID = "";
    /**
     * Holds the last code that passed isValidateOtpDataValid; verifyOTP builds its request from
     * otpEt itself.
     */
    private String OTP = "";
    /**
     * Becomes true only when a validateChangeEmail response carries a message; onPause reads it to
     * decide on logout.
     */
    private boolean isOTPVerified = false;
    /**
     * Set by the success dialog's OK before that button logs out, so the onPause that follows does
     * not run the logout a second time.
     */
    private boolean doesUserTakeAction = false;

    @Override
    public void onPause() {
        // The change is verified but OK has not been tapped, for example when the app goes to the
        // background while the success dialog is showing. The same logout the OK button performs
        // runs here.
        if (isOTPVerified && !doesUserTakeAction) {
            logoutWithDeRegisteringDevice(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume so that onNetworkConnectionChanged reaches this screen
        // while it is in front.
        DorbevioApplication.getApplication().setConnectivityListener(this);
    }

    /**
     * Created by playAlertSound; released before it is replaced and again in onDestroy.
     */
    private MediaPlayer mp;
    /**
     * Stays null if loading the profile threw, and then the same-as-current-email check in
     * validateEmailAndProceed is skipped.
     */
    private SyncModel customerProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email_id);
        Application application = Application.getInstance();
        try {
            // The profile is loaded once per creation. validateEmailAndProceed compares against
            // its contact email. A DorbevioException is only printed.
            customerProfile = new UserManagementAction().getBusinessProfileWithDoc(application.getUserProfileUserIdOrGuid());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        // Must run before the listeners below are attached, because it assigns every view they
        // use; it also leaves the screen on the email card.
        initViews();

        requestOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                // Validation may stop at an inline error; only input that passes reaches the
                // network request.
                validateEmailAndProceed();
            }
        });
        // The edit icon returns to the email card and clears the OTP entry; newEmailID keeps its
        // value until the next request.
        newEmailIdEditIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                showOTPLayout(false);
            }
        });
        resendOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend clears the code and every error, then re-posts initiateChangeEmailId with
                // the stored newEmailID. It does not re-read the input field.
                hideSoftKeyPad();
                otpEt.setOTP("");
                otpEt.resetState();
                inputLaEmaild.setError(null);
                inputLaEmaild.setErrorEnabled(false);
                setOTPError(false, "");
                initiateChangeEmailId();
            }
        });
        verifyOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                // The length check runs before any network call, so a short or empty code only
                // shows an error under the OTP view.
                if (!isValidateOtpDataValid()) {
                    LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                    return;
                }
                verifyOTP();
            }
        });
        // Cancel on the OTP card behaves like the edit icon: back to the email card with the entry
        // cleared.
        cancelOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                showOTPLayout(false);
            }
        });
    }

    /**
     * Binds every view, wires the email-card cancel button and the OTP listener, and starts on the
     * email card.
     */
    private void initViews() {
        emailCardLayout = findViewById(R.id.mobile_num_layout);
        inputLaEmaild = findViewById(R.id.input_lay_email_id);
        inputEmailId = findViewById(R.id.input_email_id);
        requestOTPButton = findViewById(R.id.request_otp_bttn);
        cancelButton = findViewById(R.id.cancel_button);
        // This button closes the screen directly, without the confirmation that onBackPressed
        // shows when the field has text.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyPad();
                finish();
            }
        });

        otpCardLayout = findViewById(R.id.otp_layout);
        newEmailIdTv = findViewById(R.id.login_pricipal);
        newEmailIdEditIv = findViewById(R.id.email_edit_iv);
        otpEt = findViewById(R.id.otp_et);
        otpEt.setOtpListener(this);
        otpErrorTV = findViewById(R.id.error_tv);
        resendOTPButton = findViewById(R.id.resend_bttn);
        verifyOTPButton = findViewById(R.id.verify_otp_bttn);
        cancelOTPButton = findViewById(R.id.otp_cancel_button);

        showOTPLayout(false);
        inputEmailId.addTextChangedListener(new TextWatcher() {
            // The error is cleared in beforeTextChanged, so the first keystroke removes any
            // earlier inline error on the email field.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputLaEmaild.setError(null);
                inputLaEmaild.setErrorEnabled(false);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * true shows the OTP card with focus and the pending address. false shows the email card,
     * empties and resets the OTP view and hides its error text.
     */
    private void showOTPLayout(boolean shouldShow) {
        if (shouldShow) {
            otpEt.requestFocus();
            emailCardLayout.setVisibility(View.GONE);
            otpCardLayout.setVisibility(View.VISIBLE);


            // With an empty newEmailID the label keeps whatever text it showed before.
            if (newEmailID != null && newEmailID.length() > 0) {
                newEmailIdTv.setText(newEmailID);
            }
        } else {
            emailCardLayout.setVisibility(View.VISIBLE);
            otpCardLayout.setVisibility(View.GONE);
            otpEt.setOTP("");
            otpEt.resetState();
            // INVISIBLE keeps the error line's space in the layout, the same as setOTPError does.
            otpErrorTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs three checks in order: blank, bad format, and same as the profile's current contact
     * email. Each failure sets an error on the input layout and returns without a request.
     */
    private void validateEmailAndProceed() {
        // The field is stored before it is checked, so newEmailID can hold a rejected value until
        // the next successful entry.
        newEmailID = EditTextUtils.getText(inputEmailId);
        if (Validator.isEmpty(newEmailID)) {
            inputLaEmaild.setError(getResources().getString(R.string.email_id_blank_error));
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        }

        if (!Validator.isValidEmail(newEmailID)) {
            inputLaEmaild.setError(getResources().getString(R.string.please_enter_valid_email_id));
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        }
        if (customerProfile != null && newEmailID.equalsIgnoreCase(customerProfile.getContact().getEmail())) {
            inputLaEmaild.setError(getResources().getString(R.string.new_email_is_same_as_old));
            return;
        }
        initiateChangeEmailId();
    }

    /**
     * Builds a UserModel from the user id and newEmailID, adds the common request parameters, and
     * posts it as JSON. The listener below decides between showing the OTP card and showing an
     * alert.
     */
    private void initiateChangeEmailId() {
        // With no pending address there is nothing to send, so the email card is shown instead.
        if (newEmailID == null || newEmailID.length() == 0) {
            showOTPLayout(false);
            return;
        }
        UserModel userModel = new UserModel();
        userModel.setUserId(Application.getInstance().getUserProfileUserIdOrGuid());
        userModel.setEmail(newEmailID);
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                        e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);

            }

            @Override
            public void onResponse(RestCall.Result result, String stringResult, List<ErrorMessage> errorMessage, String errorText) {

                // Server-side failures show the description of the first error message returned.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                            errorMessage.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                } else {
                    try {
                        LOG.d(TAG, "" + stringResult);
                        // A parsed response with no message leaves the email card in place and
                        // shows no alert.
                        UserModelResponse response = JSONAdaptor.fromJSON(stringResult, UserModelResponse.class);
                        if (response.getMessage() != null) {
                            UserModel message = response.getMessage();
                            // The callback can arrive off the main thread, so the card switch is
                            // posted with runOnUiThread.
                            ChangeEmailIdActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOTPLayout(true);
                                }
                            });

                        }
                    } catch (Exception e) {
                        // A parse failure goes to the same failure alert as a failed request.
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                                e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                }
            }
        });
        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            // This call can throw DorbevioException and toJSON can throw IOException; both are
            // caught below and shown as alerts.
            userManagementAction.addCommonRequestParameters(userModel);
            restCall.post(ChangeEmailIdActivity.this, true, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/user/initiateChangeEmail", JSONAdaptor.toJSON(userModel));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                    e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                    e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);

        }
    }

    /**
     * Posts the user id, newEmailID and the code currently in otpEt to validateChangeEmail. It is
     * called only after isValidateOtpDataValid has passed.
     */
    private void verifyOTP() {
        UserModel userModel = new UserModel();
        userModel.setUserId(Application.getInstance().getUserProfileUserIdOrGuid());
        userModel.setEmail(newEmailID);
        userModel.setOtp(otpEt.getOtp());
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                        e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);

            }

            @Override
            public void onResponse(RestCall.Result result, String stringResult, List<ErrorMessage> errorMessage, String errorText) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                            errorMessage.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                } else {
                    try {
                        LOG.d(TAG, "" + stringResult);
                        UserModelResponse response = JSONAdaptor.fromJSON(stringResult, UserModelResponse.class);
                        if (response.getMessage() != null) {
                            UserModel message = response.getMessage();
                            // This is set on the callback thread before the dialog is posted, so a
                            // pause from here on triggers the logout in onPause.
                            isOTPVerified = true;
                            ChangeEmailIdActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEmailIdChangedSuccessfulDialog();
                                }
                            });
                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                                e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                }
            }
        });
        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(userModel);
            restCall.post(ChangeEmailIdActivity.this, true, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/user/validateChangeEmail", JSONAdaptor.toJSON(userModel));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                    e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                    e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);

        }
    }

    /**
     * Sends the given profile to outletManagerUpdateProfile as an UPDATE_BUSINESS_PROFILE_REQ. On
     * success it saves the returned profile locally and starts a master-data sync. A failed sync
     * is only printed and does not undo the stored profile.
     */
    private void updateBusinessProfile(SyncModel customer) throws DorbevioException {
        customer.setRequestType(RequestTypes.UPDATE_BUSINESS_PROFILE_REQ);
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                        e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String stringResult, List<ErrorMessage> errorMessage, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                            errorMessage.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                } else {
                    try {
                        LOG.d(TAG, "" + stringResult);
                        // The returned profile gets the request type set again before it is
                        // stored.
                        SyncModelReponse response = JSONAdaptor.fromJSON(stringResult, SyncModelReponse.class);
                        SyncModel bp = response.getMessage();
                        bp.setRequestType(RequestTypes.UPDATE_BUSINESS_PROFILE_REQ);
                        // Local establishment-image and customer-logo documents are removed before
                        // the returned profile is stored.
                        DocumentTable.removeAllDocsByType(DocumentType.ESTABLISHMENT_IMAGE.getCode());
                        DocumentTable.removeAllDocsByType(DocumentType.CUSTOMER_LOGO.getCode());
                        UserManagementAction userManagementAction = new UserManagementAction(ChangeEmailIdActivity.this);
                        userManagementAction.storeOrUpdateBusinessProfileDetails(bp);
                        try {
                            MasterDataAction masterDataAction = new MasterDataAction();
                            masterDataAction.performSyncMaster(null);
                        } catch (DorbevioException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                                e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });
        try {
            // The contact is read before addCommonRequestParameters and set back afterwards, so
            // the request carries the same ContactModel object the caller passed in.
            ContactModel contactModel = customer.getContact();
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(customer);
            customer.setContact(contactModel);
            // Unlike the two OTP requests, this post passes false and the "updating.." text.
            restCall.post(ChangeEmailIdActivity.this, false, "updating..",
                    DorbevioApplication.getApplication().getBackendUrl() + "/sync/outletManagerUpdateProfile/", JSONAdaptor.toJSON(customer));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                    e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(ChangeEmailIdActivity.this, getResources().getString(R.string.business_profile_screen_title),
                    e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Only the positive button is handled. It dismisses the dialog, marks that the user acted, and
     * then logs out with device deregistration.
     */
    private void showEmailIdChangedSuccessfulDialog() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialogPlus, View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        dialogPlus.dismiss();
                        doesUserTakeAction = true;
                        logoutWithDeRegisteringDevice(ChangeEmailIdActivity.this);
                        break;
                }
            }
        };
        AlertUtil.showAlert(this, R.string.business_profile_screen_title,
                getResources().getString(R.string.email_changed_successfully),
                getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
    }

    /**
     * Trims the entered code and sorts it into three cases. An empty code gives the "enter OTP"
     * error. A code one character shorter than R.integer.OTP_LENGTH gives the incomplete error.
     * Anything at least that long clears the error, is stored in OTP, and passes.
     */
    private boolean isValidateOtpDataValid() {
        int otpEnteredSize = otpEt.getOtp().toString().trim().length();
        boolean validateOtpDataValid = true;
        if (otpEnteredSize == 0) {
            validateOtpDataValid = false;
            setOTPError(true, getResources().getString(R.string.please_enter_otp));
        } else if (otpEt.getOtp().toString().trim().length() > 0 &&
                otpEt.getOtp().toString().trim().length() <
                        getResources().getInteger(R.integer.OTP_LENGTH)) {
            validateOtpDataValid = false;
            setOTPError(true, getResources().getString(R.string.incoomplete_otp));
        } else {
            setOTPError(false, "");
            OTP = otpEt.getOtp();
        }
        return validateOtpDataValid;
    }

    /**
     * Visibility is changed only when isShown differs from the wanted state. The text is set in
     * both cases, so passing an empty message also clears the old text.
     */
    private void setOTPError(boolean shouldShow, String errorMsg) {
        if (otpErrorTV != null) {
            if (shouldShow) {
                if (!otpErrorTV.isShown())
                    otpErrorTV.setVisibility(View.VISIBLE);
            } else {
                if (otpErrorTV.isShown())
                    otpErrorTV.setVisibility(View.INVISIBLE);
            }
            otpErrorTV.setText(errorMsg);
        }
    }

    /**
     * Raw resource id of the sound last played by playAlertSound.
     */
    private int resId;

    /**
     * Routes the volume keys to the music stream. It releases any earlier player before creating a
     * new one, so this screen holds at most one MediaPlayer.
     */
    private void playAlertSound() {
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
        // Releases the last player so its native resources do not outlive the activity.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // When the connection returns and the OTP view holds exactly 6 characters, verification is
        // retried through the same check used by the verify button.
        if (isConnected) {
            if (otpEt.getOtp().length() == 6) {
                hideSoftKeyPad();
                if (!isValidateOtpDataValid()) {
                    LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                    return;
                }
                verifyOTP();
            }
        }
    }

    /**
     * Progress text updates are ignored here.
     */
    @Override
    public void updateProgressMesage(String message) {

    }

    @Override
    public void onBackPressed() {
        if (otpCardLayout != null && otpCardLayout.isShown()) {
            showOTPLayout(false);
        } else if (emailCardLayout != null && emailCardLayout.isShown()) {
            showActivityExitDialog();
        }
    }

    private void showActivityExitDialog() {
        // Confirmation is asked only when the email field has text. OK finishes the screen and
        // Cancel only closes the dialog; an empty field takes the default back action.
        if (inputEmailId != null && EditTextUtils.getText(inputEmailId).length() > 0) {
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    switch (view.getId()) {
                        case R.id.negative_btn:
                            dialog.dismiss();
                            break;
                        case R.id.positive_btn:
                            dialog.dismiss();
                            finish();
                            break;
                    }
                }
            };
            AlertUtil.showAlert(this, R.string.business_profile_screen_title,
                    getResources().getString(R.string.do_you_wish_to_cancel_update_email_update),
                    getResources().getString(R.string.ok), getResources().getString(R.string.cancel),
                    onClickListener,
                    DialogIconCodes.DIALOG_WANT_2_GO_BACK.getIconCode());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onOTPComplete(String otp) {
        hideSoftKeyPad();
        if (!isValidateOtpDataValid()) {
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        }
        verifyOTP();
    }

    @Override
    public void onInteractionListener() {

    }

    @Override
    public void onActionResult(ActionResult result, String value) {

    }

    @Override
    public void onActionResult(ActionResult result, Exception exception) {

    }

    @Override
    public void onActionResult(ActionResult result, Bundle jsonData) {

    }

    @Override
    public void onActionResult(ActionResult result, Object dataModel) {

    }
}
