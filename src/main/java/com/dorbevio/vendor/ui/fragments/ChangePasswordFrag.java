/*
 * Screen for setting a new password in one of two modes chosen by a launch argument: changing it
 * by also giving the current password, or setting it after OTP verification with no current
 * password. A button click runs a network check, then local validation, then builds a
 * ChangePasswordModel and posts it as JSON to the backend's changepassword or resetpassword
 * endpoint. The model travels between steps through the app-wide slot in DorbevioApplication, so
 * each step reads back what the previous one stored. Server results go through
 * UserManagementAction and return on one of the onActionResult overloads, which run on the UI
 * thread and lead to a success dialog, a master-data sync, the dashboard or the login screen.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ChangePasswordModel;
import com.dorbevio.vendor.model.newapis.ChangePasswordModelResponse;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.ShowHidePasswordEditText;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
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
 * Implements DorbevioActionListener so UserManagementAction and MasterDataAction can report their
 * results back to this screen; only the String and Object onActionResult overloads do any work.
 */
public class ChangePasswordFrag extends BaseAbstractFragment implements DorbevioActionListener {

    public static final String TAG = ChangePasswordFrag.class.getName();
    /**
     * False means change mode, which shows the current-password field, checks it locally and posts
     * to changepassword. True means OTP mode, which hides that field, skips every old-password
     * check and posts to resetpassword. Set once in onCreate, before onCreateView reads it.
     */
    boolean isComingFromOTPScreen = false;
    /**
     * Assigned in onCreateView before initViews runs, because every findViewById call in initViews
     * goes through it.
     */
    private View rootView;
    private TextInputLayout currentPswdInputLay;
    private TextInputLayout newPswdInputLay;
    private ShowHidePasswordEditText currentPswdET;
    private ShowHidePasswordEditText newPswdeET;
    private AppCompatButton changePasswordBtn;
    private LinearLayout bottomLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments or the key is absent, the flag stays false and the screen
        // opens in change mode.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            isComingFromOTPScreen = bundle.getBoolean("CHANGE PASSWORD AFTER OTP", false);
        }
    }

    // Method to initialize all the views
    private void initViews() {

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
        currentPswdInputLay = (TextInputLayout) rootView.findViewById(R.id.current_pswd_input_lay);
        newPswdInputLay = (TextInputLayout) rootView.findViewById(R.id.new_pswd_input_lay);

        currentPswdET = (ShowHidePasswordEditText) rootView.findViewById(R.id.input_old_password);
        // Both fields get filters built from the same PASSWORD_LENGTH_MAX resource, so typed input
        // is limited before isDataValid ever checks lengths.
        InputFilter[] filtersPswrd = EditTextUtils.getSpaceFilterWithMaxLength(getResources().getInteger(R.integer.PASSWORD_LENGTH_MAX));
        currentPswdET.setFilters(filtersPswrd);

        newPswdeET = (ShowHidePasswordEditText) rootView.findViewById(R.id.input_new_password);
        InputFilter[] newPasswordFilter = EditTextUtils.getSpaceFilterWithMaxLength(getResources().getInteger(R.integer.PASSWORD_LENGTH_MAX));
        newPswdeET.setFilters(newPasswordFilter);

        changePasswordBtn = (AppCompatButton) rootView.findViewById(R.id.change_pswd_bttn);

        // The watchers clear the field's error in beforeTextChanged. Any error set by isDataValid
        // disappears as soon as the user edits that field, and stays until then.
        currentPswdET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currentPswdInputLay.setError(null);
                currentPswdInputLay.setErrorEnabled(false);
            }

            public void afterTextChanged(Editable s) {
            }
        });


        newPswdeET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                newPswdInputLay.setError(null);
                newPswdInputLay.setErrorEnabled(false);
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Shows a progress dialog worded for the current mode, builds the request model and hands it
     * to changePassword or resetPassword. The old password is set only in change mode. A
     * DorbevioException from either call dismisses the dialog and shows an alert. The return value
     * is always true, so callers learn of failures only through the alerts.
     */
    @Override
    boolean setDataToModelAndProceed() {
        if (!isComingFromOTPScreen) {
            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.changing_password));
        } else {
            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.reseting_password));
        }
        String password = newPswdeET.getText().toString().trim();
        // Create Change Password Model Value Object
        ChangePasswordModel changePasswordModel = new ChangePasswordModel();
        if (!isComingFromOTPScreen) {
            changePasswordModel.setOldPassword(currentPswdET.getText().toString().trim());
        }
        changePasswordModel.setNewPassword(password);
        // Must happen before changePassword or resetPassword, because both read the model back
        // from DorbevioApplication rather than taking it as a parameter.
        DorbevioApplication.setModelToTakeAction(changePasswordModel);
        if (!isComingFromOTPScreen) {
            try {
                changePassword();
            } catch (DorbevioException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                AlertUtil.showAlert(getActivity(), R.string.change_pswd_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        } else {
            try {
                resetPassword();
            } catch (DorbevioException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                AlertUtil.showAlert(getActivity(), R.string.reset_password_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }
        return true;
    }

    /**
     * Reads the stored model back, tags it with request type 20, registers the response listener,
     * adds the common request parameters and posts the model as JSON to the backend URL plus
     * /auth/resetpassword. The progress dialog is opened by the caller, and each failure path here
     * dismisses it before alerting.
     */
    private void resetPassword() throws DorbevioException {
        ChangePasswordModel changePasswordModel = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
        changePasswordModel.setRequestType(20);
        RestCall rc = new RestCall();
        rc.setOnRestCallListener(new RestCall.RestCallListener() {

            // Transport-level failure from the HTTP call: the spinner is dismissed and the
            // exception message is shown as a server-error alert.
            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(),
                        getResources().getString(R.string.reset_password_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseStr, List<ErrorMessage> errorMessage, String message) {

                // On FAILED or EXCEPTION, the alert shows the description of the first
                // ErrorMessage from the server's list.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(),
                            getResources().getString(R.string.reset_password_label), errorMessage.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                } else {
                    try {
                        LOG.d(TAG, "" + responseStr);
                        // The response body is parsed, and whether its message part is null
                        // decides between the two branches below.
                        ChangePasswordModelResponse restCallResponse = JSONAdaptor.fromJSON(responseStr, ChangePasswordModelResponse.class);
                        UserManagementAction userManagementAction = new UserManagementAction(ChangePasswordFrag.this);
                        ChangePasswordModel changePassModel = restCallResponse.getMessage();
                        // With no message in the response, the new password is saved locally under
                        // the stored login principal and the user is marked logged out. The model
                        // is then retagged as CHANGE_PASSWORD_REQ and this fragment's own
                        // onActionResult is called with SUCCESS. Because the screen is in OTP mode
                        // here, that handler shows the password-changed dialog without writing the
                        // logged-in preferences.
                        if (changePassModel == null) {
                            ChangePasswordModel changePM = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
                            userManagementAction.setUserPasswordToDB(changePM.getLoginPrincipal(), changePM.getNewPassword());
                            AccessPreferences.put(getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.USER_LOGGED_OUT);
                            changePM.setRequestType(RequestTypes.CHANGE_PASSWORD_REQ);
                            DorbevioApplication.setModelToTakeAction(changePM);
                            onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Your password has been created.");
                        } else {
                            // With a message present, the server's model takes the request type,
                            // login principal and new password from the stored model. It replaces
                            // the stored model and is passed to UserManagementAction, which was
                            // constructed with this fragment as its listener.
                            ChangePasswordModel changePM = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
                            changePassModel.setRequestType(changePM.getRequestType());
                            changePassModel.setLoginPrincipal(changePM.getLoginPrincipal());
                            changePassModel.setNewPassword(changePM.getNewPassword());
                            DorbevioApplication.setModelToTakeAction(changePassModel);
                            userManagementAction.handleResetPasswordResponse(changePassModel);
                        }
                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(),
                                getResources().getString(R.string.reset_password_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });

        // This UserManagementAction, built without a listener, only adds the common parameters.
        // That must happen before toJSON so those parameters are included in the posted body.
        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(changePasswordModel);
            rc.post(getActivity(),
                    false,
                    "Loading items",
                    DorbevioApplication.getApplication().getBackendUrl() + "/auth/" + "resetpassword",
                    JSONAdaptor.toJSON(changePasswordModel));

        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.reset_password_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.reset_password_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
        }
    }

    /**
     * Follows the same sequence as resetPassword: the stored model is tagged CHANGE_PASSWORD_REQ
     * and posted to /auth/changepassword. On success the response body is only logged, and the
     * follow-up works from the locally stored model.
     */
    private void changePassword() throws DorbevioException {
        ChangePasswordModel changePasswordModel = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
        changePasswordModel.setRequestType(RequestTypes.CHANGE_PASSWORD_REQ);
        RestCall rc = new RestCall();
        rc.setOnRestCallListener(new RestCall.RestCallListener() {

            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(),
                        getResources().getString(R.string.reset_password_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseStr, List<ErrorMessage> errorMessage, String message) {

                // A server-side failure shows the first error description from the returned list
                // and stops; the stored model is left unchanged.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(),
                            getResources().getString(R.string.reset_password_label), errorMessage.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                } else {
                    try {
                        LOG.d(TAG, "" + responseStr);
                        UserManagementAction userManagementAction = new UserManagementAction(ChangePasswordFrag.this);
                        // Uses the model stored by setDataToModelAndProceed, not anything parsed
                        // from the response. Its CHANGE_PASSWORD_REQ tag is what later selects the
                        // change branch in onActionResult.
                        ChangePasswordModel changePassModel = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
                        userManagementAction.handleChangePasswordResponse(changePassModel);
                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(),
                                getResources().getString(R.string.reset_password_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });

        // As in resetPassword, the common parameters are added before the model is serialised for
        // the POST.
        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(changePasswordModel);
            rc.post(getActivity(),
                    false,
                    "Loading items",
                    DorbevioApplication.getApplication().getBackendUrl() + "/auth/" + "changepassword",
                    JSONAdaptor.toJSON(changePasswordModel));

        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.reset_password_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.reset_password_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
        }
    }

    /**
     * Inflates the layout and binds the views, then adjusts them to the mode. OTP mode hides the
     * whole current-password layout, and change mode relabels the button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        // Method to initalize all the views
        initViews();
        if (isComingFromOTPScreen) {
            currentPswdInputLay.setVisibility(View.GONE);

        } else {
            changePasswordBtn.setText(getResources().getString(R.string.change_pswd_btn_label));
        }
        // The soft keyboard is hidden first so any alert or field error that follows is not
        // covered by it.
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                validateAndProceed();
            }
        });
        return rootView;
    }

    /**
     * With no active network (mSystemService reports none), an alert is shown and no validation or
     * request happens. Otherwise the request is sent only if isDataValid passes.
     */
    private void validateAndProceed() {
        // Check for network Connection
        if (mSystemService.getActiveNetworkInfo() == null) {
            AlertUtil.showAlert(getActivity(), R.string.validate_otp_screen_title, getString(R.string.network_error), DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
            return;
        }
        // Check form validations
        if (!isDataValid()) {
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        }
        // Proceed with the password change or reset
        setDataToModelAndProceed();
    }

    /**
     * Method to validate all the user inputs
     */
    private boolean isDataValid() {

        boolean isValidated = true;
        String errorMsg;
        String newPassword;

        newPassword = EditTextUtils.getText(newPswdeET);
        // Computed up front but consulted only after the old-password checks, so in change mode
        // any old-password error takes precedence over a new-password error.
        errorMsg = Validator.isPasswordValid(newPassword, getResources().getInteger(R.integer.PASSWORD_LENGTH_MIN), getResources().getInteger(R.integer.PASSWORD_LENGTH_MAX));

        if (!isComingFromOTPScreen) {
            // Compared only when both trimmed values are non-empty, so empty fields fall through
            // to their own messages. Old "secret1" and new "secret1" put the same-password error
            // on both layouts and return false.
            if (newPswdeET.getText().toString().trim().length() > 0 && currentPswdET.getText().toString().trim().length() > 0) {
                if (newPswdeET.getText().toString().trim().equals(currentPswdET.getText().toString().trim())) {
                    currentPswdInputLay.setError(getString(R.string.old_password_and_new_password_should_not_be_same));
                    newPswdInputLay.setError(getString(R.string.old_password_and_new_password_should_not_be_same));
                    isValidated = false;
                    return isValidated;
                }
            }
            if ((currentPswdET.getText().toString().trim().length() == 0)) {
                currentPswdInputLay.setError(getString(R.string.please_enter_old_password));
                isValidated = false;
                return isValidated;
            } else if (currentPswdET.getText().toString().trim().length() > 0 && currentPswdET.getText().toString().trim().length() < 6) {
                currentPswdInputLay.setError(getString(R.string.password_should_be_of_length));
                isValidated = false;
                return isValidated;
            } else if (currentPswdET.getText().toString().trim().length() > 0 && currentPswdET.getText().toString().trim().length() > 20) {
                currentPswdInputLay.setError(getString(R.string.pswd_max_error));
                isValidated = false;
                return isValidated;
            }
            String oldPassword = EditTextUtils.getText(currentPswdET);
            // A wrong current password is rejected locally against the in-memory value, so no
            // changepassword request is sent for it.
            if (!oldPassword.equals(Application.getInstance().getPassword())) {
                currentPswdInputLay.setError(getString(R.string.incorrect_current_pswd));
                isValidated = false;
                return isValidated;
            }
        }

        // Each of the five Validator result constants maps to its own message. Only empty, min and
        // max also move focus to the new-password field. Any other result string matches none of
        // the branches, so the input counts as valid.
        if (errorMsg.equals(Validator.empty)) {
            newPswdInputLay.setError(getResources().getString(R.string.please_enter_password));
            newPswdeET.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            newPswdeET.requestFocus();
            isValidated = false;
            return isValidated;
        } else if (errorMsg.equals(Validator.minError)) {
            newPswdInputLay.setError(getResources().getString(R.string.password_should_be_of_minimum));
            newPswdeET.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            newPswdeET.requestFocus();
            isValidated = false;
            return isValidated;
        } else if (errorMsg.equals(Validator.maxError)) {
            newPswdInputLay.setError(getResources().getString(R.string.pswd_max_error));
            newPswdeET.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            newPswdeET.requestFocus();
            isValidated = false;
            return isValidated;
        } else if (errorMsg.equals(Validator.whiteSpace)) {
            newPswdInputLay.setError(getResources().getString(R.string.white_space_error));
            newPswdeET.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            isValidated = false;
            return isValidated;
        } else if (errorMsg.equals(Validator.invalidPwdPattern)) {
            newPswdInputLay.setError(getResources().getString(R.string.password_not_matching_pattern));
            newPswdeET.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            isValidated = false;
            return isValidated;
        }
        return isValidated;
    }

    /**
     * Runs on the UI thread because callbacks can arrive from network threads. It dismisses the
     * progress dialog, reads the stored model back and branches on its request type. Any exception
     * inside the SUCCESS branch is shown as an alert.
     */
    @Override
    public void onActionResult(final ActionResult result, final String message) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                MessageModel messageModel = null;
                try {
                    messageModel = DorbevioApplication.getModelToTakeActions();
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
                if (result == ActionResult.SUCCESS) {
                    try {
                        // In change mode, the logged-in user id and logged-in flag are saved and
                        // the user folder path is set from the mobile number. The success dialog's
                        // OK button then goes straight to the dashboard when offline. When online,
                        // it starts a master-data sync whose result returns on the Object overload
                        // of onActionResult.
                        if (messageModel.getRequestType().intValue() == RequestTypes.CHANGE_PASSWORD_REQ) {
                            if (!isComingFromOTPScreen) {
                                AccessPreferences.put(DorbevioApplication.getContext(), "LOGGED_IN_USER", Application.getInstance().getUserProfileUserIdOrGuid());
                                AccessPreferences.put(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.USER_LOGGED_IN);
                                DorbevioApplication.getApplication().setAppUserFolderPath(Application.getInstance().getMobileNumber());
                            }
                            OnClickListener clickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialog, View view) {
                                    if (view.getId() == R.id.positive_btn) {
                                        dialog.dismiss();
                                        if (mSystemService.getActiveNetworkInfo() == null) {
                                            moveToDashboard();
                                        } else {
                                            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.gethering_info));
                                            MasterDataAction masterDataAction = null;
                                            try {
                                                masterDataAction = new MasterDataAction();
                                                masterDataAction.performSyncMaster(ChangePasswordFrag.this);
                                            } catch (DorbevioException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            };
                            AlertUtil.showAlert(getActivity(), R.string.change_pswd_label, R.string.password_changed_successfully,
                                    getResources().getString(R.string.ok), clickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                        } else if (messageModel.getRequestType().intValue() == RequestTypes.RESET_PASSWORD_REQ) {
                            OnClickListener clickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialog, View view) {
                                    if (view.getId() == R.id.positive_btn) {
                                        dialog.dismiss();
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_container, new LoginFrag()).addToBackStack(null).commit();
                                    }
                                }
                            };

                            AlertUtil.showAlert(getActivity(), R.string.reset_password_label, R.string.reset_pswd_done_login_to_proceed,
                                    getResources().getString(R.string.ok), clickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                        } else if (messageModel.getRequestType().intValue() == 6) {
                            MasterDataAction masterDataAction = new MasterDataAction();
                            SyncModel syncModel = masterDataAction.getDKCreditDetailsFromDB();
                            if (syncModel !=null){
                                LOG.d(TAG, "" + syncModel);
                            }
                            Intent intent = new Intent(getActivity(), DashboardActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }

                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        AlertUtil.showAlert(getActivity(), R.string.sign_in_screen_title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else if (result == ActionResult.FAILED) {
                    AlertUtil.showAlert(getActivity(), R.string.validate_otp_screen_title, message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Finishing the host activity after starting the dashboard means Back does not return to this
     * screen.
     */
    private void moveToDashboard() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Receives the master-data sync result. A SUCCESS SyncModel tagged
     * PERFORM_SYNC_MASTER_DATA_REQ opens the dashboard. A FAILED result carrying a non-empty List
     * shows its first ErrorMessage. Any other combination only dismisses the progress dialog, and
     * a failed cast is caught and shown as an alert.
     */
    @Override
    public void onActionResult(final ActionResult actionResult, final Object syncModel) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    if (actionResult == ActionResult.SUCCESS) {
                        if (((SyncModel) syncModel).getRequestType().intValue() == RequestTypes.PERFORM_SYNC_MASTER_DATA_REQ) {
                            Intent intent = new Intent(getActivity(), DashboardActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                    if (actionResult == ActionResult.FAILED && syncModel != null && syncModel instanceof List) {
                        List<ErrorMessage> errorModelList = (List) syncModel;
                        if (errorModelList != null && errorModelList.size() > 0) {
                            final ErrorMessage errorModel = errorModelList.get(0);
                            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.change_pswd_label),
                                    errorModel.getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.change_pswd_label),
                            e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * These remaining listener callbacks are empty, so bundle, exception, dialog-button and
     * progress-message notifications have no effect on this screen.
     */
    @Override
    public void onActionResult(ActionResult result, Bundle actionResult) {

    }

    @Override
    public void onActionResult(ActionResult result, Exception exception) {

    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    @Override
    public void updateProgressMesage(String msg) {

    }
}
