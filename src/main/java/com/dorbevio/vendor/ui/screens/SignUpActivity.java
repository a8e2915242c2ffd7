/*
 * Collects the outlet's business name, contact person and e-mail, and posts them as a
 * CustomerModel together with the mobile number and ISD code read from the Application singleton.
 * A button click checks the network, then isDataValid, and only then calls signUp. RestCall
 * reports back through a listener, and any UI work from it is moved to the main thread with
 * runOnUiThread. On success the name and e-mail go into Application, the user details are stored
 * and the login preferences are written before the success alert. Tapping OK on that alert opens
 * SetPasswordActivity and closes this screen.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.CustomerModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RestConstants;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;
import com.dorbevio.vendor.util.AccessPreferences;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Last step of an outlet's sign-up, after its mobile number is verified by OTP: the business name,
 * the manager's name and e-mail id are sent to /customer/selfOnboardOutletCustomer. The new user
 * is stored and must then set a password (stored status 5), which opens the dashboard.
 */
public class SignUpActivity extends BaseFragmentActivity {

    public static final String TAG = SignUpActivity.class.getName();
    private TextInputLayout businessNameInputLay, contactPersonInputLay, emailInputLay;
    private TextInputEditText businessNameEt, contactPersonEt, emailEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setUpNavigationDrawer(getString(R.string.sign_up_label), null, null, false);
        businessNameInputLay = findViewById(R.id.business_name_input_lay);
        businessNameEt = findViewById(R.id.business_name_et);
        contactPersonInputLay = findViewById(R.id.contact_person_input_lay);
        contactPersonEt = findViewById(R.id.contact_person_et);
        emailInputLay = findViewById(R.id.email_input_lay);
        emailEt = findViewById(R.id.email_et);
        findViewById(R.id.sign_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keypad is hidden first, so it does not cover the alert or the field errors.
                hideSoftKeyPad();
                // With no active network, an alert is shown and nothing is sent.
                if (mSystemService.getActiveNetworkInfo() == null) {
                    AlertUtil.showAlert(SignUpActivity.this, R.string.sign_up_label, R.string.network_error, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                } else if (isDataValid()) {
                    signUp();
                }
            }
        });
    }

    private boolean isDataValid() {
        // Old errors are cleared first, so a field that has been fixed loses its message. The
        // checks stop at the first invalid field, so at most one error shows at a time.
        businessNameInputLay.setError(null);
        contactPersonInputLay.setError(null);
        emailInputLay.setError(null);
        if (EditTextUtils.isEmpty(businessNameEt) || !Validator.isBusinessNameValid(EditTextUtils.getText(businessNameEt))) {
            businessNameInputLay.setError(getString(R.string.please_enter_business_name));
            return false;
        }
        if (EditTextUtils.isEmpty(contactPersonEt) || !Validator.isPersonNameValid(EditTextUtils.getText(contactPersonEt))) {
            contactPersonInputLay.setError(getString(R.string.please_enter_valid_name));
            return false;
        }
        // The e-mail has no separate empty check; an empty value is judged by
        // Validator.isValidEmail alone.
        if (!Validator.isValidEmail(EditTextUtils.getText(emailEt))) {
            emailInputLay.setError(getString(R.string.please_enter_valid_email_id));
            return false;
        }
        return true;
    }

    private void signUp() {
        final Application application = Application.getInstance();
        final CustomerModel customerModel = new CustomerModel();
        customerModel.setOrganizationName(EditTextUtils.getText(businessNameEt));
        customerModel.setContactPerson(EditTextUtils.getText(contactPersonEt));
        customerModel.setOrganizationEmail(EditTextUtils.getText(emailEt));
        // The one e-mail field fills both the organization and the user e-mail, just as the mobile
        // number below fills both the user mobile and the organization phone.
        customerModel.setUserEmailId(EditTextUtils.getText(emailEt));
        customerModel.setUserMobileNumber(application.getMobileNumber());
        customerModel.setOrganizationPhone(application.getMobileNumber());
        // Both ISD fields are set only when a code is present. The code must hold digits only for
        // Integer.parseInt to accept it.
        if (application.getIsdCode() != null && application.getIsdCode().length() > 0) {
            customerModel.setUserIsdCode(Integer.parseInt(application.getIsdCode()));
            customerModel.setIsdCode(Integer.parseInt(application.getIsdCode()));
        }

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    // The first server error's description is preferred; if there is none, the
                    // general message is used.
                    showError(errors != null && errors.size() > 0 ? errors.get(0).getMessageDescription() : message);
                    return;
                }
                try {
                    LOG.d(TAG, "Outlet signed up");
                    // Taken from the model, which holds the same text that was sent.
                    application.setLoggedInUserName(customerModel.getContactPerson());
                    application.setEmailId(customerModel.getUserEmailId());
                    // A DorbevioException thrown here or in the name setters is shown through
                    // showError below.
                    new UserManagementAction().storeUserDetailsAfterSignUp();
                    // Until the password is set, the splash screen comes back to it.
                    AccessPreferences.put(DorbevioApplication.getContext(), "LOGGED_IN_USER", application.getUserProfileUserIdOrGuid());
                    AccessPreferences.put(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.FORCE_CHANGE_PASSWORD);
                    // The dialog work is moved onto the main thread, because this listener may be
                    // called off it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showSignedUpAlert();
                        }
                    });
                } catch (DorbevioException e) {
                    e.printStackTrace();
                    showError(e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // showError moves the alert to the main thread, so it works from whichever thread
                // this callback arrives on.
                showError(e.getMessage());
            }
        });
        try {
            // Must run before the next statement, which serializes the model with toJSON, so that
            // the common parameters are in the posted body.
            new UserManagementAction().addCommonRequestParameters(customerModel);
            restCall.post(this, true, getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + RestConstants.SELF_ONBOARD_CUSTOMER, JSONAdaptor.toJSON(customerModel));
        } catch (IOException | DorbevioException e) {
            // A failure to add the parameters or to serialize the model is shown like a server
            // error.
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    private void showSignedUpAlert() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                // The alert has only the positive button and is not cancelable, so OK is the only
                // way on. finish() keeps back from returning to sign-up.
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    startActivity(new Intent(SignUpActivity.this, SetPasswordActivity.class));
                    finish();
                }
            }
        };
        AlertUtil.showAlert(this, getString(R.string.sign_up_label), getString(R.string.sign_up_successful), getString(R.string.ok), listener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
    }

    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed before the alert, on every error path.
                dismissProgressDialog();
                AlertUtil.showAlert(SignUpActivity.this, getString(R.string.sign_up_label), message, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        });
    }
}
