/*
 * Lets a user type and confirm a new password, checks it locally, posts a reset request to the
 * backend and then routes the user on from the result. A button click runs validateAndProceed,
 * then isDataValid, then setDataToModelAndProceed, which builds a ChangePasswordModel and parks it
 * in the DorbevioApplication model slot; resetPassword reads it back from that slot, marks it as
 * request type 4 and posts it to "/auth/resetpassword". The response callback and the
 * onActionResult overloads all read or replace the same slot, so whatever was stored last decides
 * which branch runs. After a confirmed reset, the OK button marks the user logged in and either
 * opens the dashboard or runs a master-data sync, whose outcome comes back through onActionResult
 * with an Object.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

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

public class SetPasswordFrag extends BaseAbstractFragment implements DorbevioActionListener {

    /**
     * Used as the log tag for the LOG.d calls in this class.
     */
    public static final String TAG = SetPasswordFrag.class.getName();
    /**
     * Root view inflated in onCreateView; initViews looks every widget up from it, so it must be
     * set before initViews runs.
     */
    private View v;
    private Button changePasswordBtn;
    private LinearLayout bottomLayout;
    private TextInputLayout newPswdInputLay, confirmNewPswdInputLay;
    private ShowHidePasswordEditText newPswdeET, confirmNewPswdeET;
    /**
     * Filled from the "CHANGE PASSWORD AFTER OTP" argument in onCreate; it stays false when no
     * arguments were passed or the key is absent.
     */
    boolean isComingFromOTPScreen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was created without a Bundle, hence the null
        // check before reading the flag.
        Bundle data = getArguments();
        if (data != null) {
            this.isComingFromOTPScreen = data.getBoolean("CHANGE PASSWORD AFTER OTP", false);

        }
    }

    /**
     * Looks up the two password fields, their TextInputLayouts, the bottom layout and the button
     * from v, and gives both fields input filters from EditTextUtils capped at the
     * PASSWORD_LENGTH_MAX integer resource.
     */
    private void initViews() {

        bottomLayout = (LinearLayout) v.findViewById(R.id.bottom_layout);

        newPswdInputLay = (TextInputLayout) v.findViewById(R.id.new_pswd_input_lay);
        newPswdeET = (ShowHidePasswordEditText) v.findViewById(R.id.input_new_password);
        newPswdeET.setFilters(EditTextUtils.getSpaceFilterWithMaxLength(getResources().getInteger(R.integer.PASSWORD_LENGTH_MAX)));

        confirmNewPswdInputLay = (TextInputLayout) v.findViewById(R.id.confirm_new_pswd_input_lay);
        confirmNewPswdeET = (ShowHidePasswordEditText) v.findViewById(R.id.input_confirm_new_password);
        confirmNewPswdeET.setFilters(EditTextUtils.getSpaceFilterWithMaxLength(getResources().getInteger(R.integer.PASSWORD_LENGTH_MAX)));

        changePasswordBtn = (Button) v.findViewById(R.id.change_pswd_bttn);

        // Clears the error on the new-password layout as soon as the user starts editing, so a
        // message set by isDataValid does not outlive the next keystroke.
        newPswdeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                newPswdInputLay.setError(null);
                newPswdInputLay.setErrorEnabled(false);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Clears only the confirm field's error; a mismatch error shown here stays until the
        // confirm field itself is edited, since editing the new-password field does not touch this
        // layout.
        confirmNewPswdeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                confirmNewPswdInputLay.setError(null);
                confirmNewPswdInputLay.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Opens the progress dialog first; every failure path in resetPassword and its callbacks
     * closes it again. Returns true whatever happens, because the request finishes later in the
     * RestCall listener.
     */
    @Override
    boolean setDataToModelAndProceed() {
        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.reseting_password));
        // Trimmed before sending, matching the trimmed comparison that isDataValid uses for the
        // confirm check.
        String newPassword = newPswdeET.getText().toString().trim();
        ChangePasswordModel model = new ChangePasswordModel();
        // The mobile number is set as login principal first and the email then overwrites it, so
        // when both are non-empty the email is sent; when neither is set the principal is left
        // unset.
        if (Application.getInstance().getMobileNumber() != null && Application.getInstance().getMobileNumber().length() != 0) {
            model.setLoginPrincipal(Application.getInstance().getMobileNumber());
        }
        if (Application.getInstance().getEmailId() != null && Application.getInstance().getEmailId().length() != 0) {
            model.setLoginPrincipal(Application.getInstance().getEmailId());
        }
        model.setNewPassword(newPassword);

        // Stored in the shared slot rather than passed on, because resetPassword and the response
        // handler both fetch the request from there.
        DorbevioApplication.setModelToTakeAction(model);
        try {
            resetPassword();
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            // A DorbevioException from reading the shared model lands here. The progress dialog
            // opened above is closed so it does not stay on screen.
            AlertUtil.showAlert(getActivity(), R.string.reset_password_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
        return true;
    }


    /**
     * Reads the pending request from the shared slot, registers the response listener and then
     * posts the request as JSON. IO and DorbevioException failures while building or sending close
     * the progress dialog and show the exception message.
     */
    private void resetPassword() throws DorbevioException {
        ChangePasswordModel model = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
        // Request type 4 is the value onActionResult checks to show the reset-done dialog; type 6
        // selects the dashboard path instead.
        model.setRequestType(4);

        RestCall restCall = new RestCall();
        // The listener is registered before post is called so that no response can arrive without
        // a handler.
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {

                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(),
                        getResources().getString(R.string.forgot_password),
                        e.getMessage(),
                        DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseText, List<ErrorMessage> errors, String errorText) {

                // For FAILED or EXCEPTION results only the first entry of errors is shown to the
                // user.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(),
                            getResources().getString(R.string.forgot_password),
                            errors.get(0).getMessageDescription(),
                            DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                } else {

                    try {
                        LOG.d(TAG, "" + responseText);
                        // The body is parsed into ChangePasswordModelResponse; a parse failure
                        // lands in the catch below and is shown as a server error.
                        ChangePasswordModelResponse responseModel = JSONAdaptor.fromJSON(responseText, ChangePasswordModelResponse.class);
                        UserManagementAction userManagementAction = new UserManagementAction(SetPasswordFrag.this);

                        ChangePasswordModel responseMessage = responseModel.getMessage();
                        // a null message section means the reset succeeded
                        if (responseMessage == null) {
                            // Success path: the new password is saved locally against the login
                            // principal, and IS_USER_LOGGED_IN is set to USER_LOGGED_OUT until the
                            // user confirms the follow-up dialog.
                            ChangePasswordModel requestModel = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
                            //Set New password to database
                            userManagementAction.setUserPasswordToDB(requestModel.getLoginPrincipal(), requestModel.getNewPassword());
                            AccessPreferences.put(getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.USER_LOGGED_OUT);
                            // The request model is put back so that onActionResult reads request
                            // type 4 from the slot and shows the reset-done dialog.
                            DorbevioApplication.setModelToTakeAction(requestModel);
                            onActionResult(ActionResult.SUCCESS, "Your password has been created.");
                        } else {
                            // Server returned a message: the request type, principal and new
                            // password are copied onto it so the model passed to
                            // handleResetPasswordResponse carries both the server message and the
                            // original request fields.
                            ChangePasswordModel requestModel = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
                            responseMessage.setRequestType(requestModel.getRequestType());
                            responseMessage.setLoginPrincipal(requestModel.getLoginPrincipal());
                            responseMessage.setNewPassword(requestModel.getNewPassword());
                            // The enriched response replaces the request in the slot, so later
                            // readers of the slot see the response object.
                            DorbevioApplication.setModelToTakeAction(responseMessage);

                            userManagementAction.handleResetPasswordResponse(responseMessage);

                        }

                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.forgot_password), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });

        try {
            // Common parameters are added to the model before toJSON, so they end up in the posted
            // body.
            new UserManagementAction().addCommonRequestParameters(model);
            // The URL is the backend base URL from DorbevioApplication with "/auth/resetpassword"
            // appended.
            restCall.post(getActivity(),
                    false,
                    "Loading items",
                    DorbevioApplication.getApplication().getBackendUrl() + "/auth/resetpassword",
                    JSONAdaptor.toJSON(model));
        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.forgot_password), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.forgot_password), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come before initViews, which reads every widget from v.
        v = inflater.inflate(R.layout.fragment_set_password, container, false);
        initViews();
        // The click hides the soft keypad, then runs the network check and validation.
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                validateAndProceed();
            }
        });
        return v;
    }

    /**
     * Network first: when there is no active network info an alert is shown and validation is
     * skipped; invalid input only logs, because isDataValid has already put the error on the
     * field.
     */
    private void validateAndProceed() {

        if (mSystemService.getActiveNetworkInfo() == null) {
            AlertUtil.showAlert(getActivity(), R.string.reset_password_label, getString(R.string.network_error), DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
        } else if (!isDataValid()) {
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
        } else {
            setDataToModelAndProceed();
        }
    }

    /**
     * Checks run in a fixed order and the first failure sets its message and returns false.
     * Validator returns a code string, compared against its constants: empty, too short, too long,
     * white space, bad pattern, then the confirm match. The first three also move focus to the
     * new-password field; the white-space and pattern cases leave focus where it is.
     */
    private boolean isDataValid() {
        boolean isDataValid = false;

        // The raw, untrimmed text is validated, so surrounding spaces reach Validator and can
        // trigger its whiteSpace result.
        String newPasswordStr = newPswdeET.getText().toString();

        String isPasswordValidError = Validator.isPasswordValid(newPasswordStr, getResources().getInteger(R.integer.PASSWORD_LENGTH_MIN), getResources().getInteger(R.integer.PASSWORD_LENGTH_MAX));

        if (isPasswordValidError.equals(Validator.empty)) {
            newPswdInputLay.setError(getResources().getString(R.string.please_enter_password));
            newPswdeET.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            newPswdeET.requestFocus();
        } else if (isPasswordValidError.equals(Validator.minError)) {
            newPswdInputLay.setError(getResources().getString(R.string.password_should_be_of_minimum));
            newPswdeET.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            newPswdeET.requestFocus();
        } else if (isPasswordValidError.equals(Validator.maxError)) {
            newPswdInputLay.setError(getResources().getString(R.string.pswd_max_error));
            newPswdeET.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            newPswdeET.requestFocus();
        } else if (isPasswordValidError.equals(Validator.whiteSpace)) {

            newPswdInputLay.setError(getResources().getString(R.string.white_space_error));
            newPswdeET.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        } else if (isPasswordValidError.equals(Validator.invalidPwdPattern)) {
            newPswdInputLay.setError(getResources().getString(R.string.password_not_matching_pattern));
            newPswdeET.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        } else if (!newPswdeET.getText().toString().trim().equals(confirmNewPswdeET.getText().toString().trim())) {
            confirmNewPswdInputLay.setError(getResources().getString(R.string.new_password_and_confirm_password_should_be_same));
            confirmNewPswdeET.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        } else {
            isDataValid = true;
        }

        return isDataValid;
    }

    /**
     * Runs its work on the UI thread so dialogs and views are touched there, whichever thread
     * calls it. The shared model is read to pick the path: type 4 shows the reset-done dialog,
     * type 6 loads credit details and opens the dashboard. If reading the slot throws, model stays
     * null.
     */
    @Override
    public void onActionResult(ActionResult result, String message) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                MessageModel model = null;
                try {
                    model = (MessageModel) DorbevioApplication.getModelToTakeActions();
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
                if (result == ActionResult.SUCCESS) {
                    try {
                        if (model.getRequestType() == 4) {
                            // Only the positive button acts: it closes the dialog and continues to
                            // login state setup and sync.
                            OnClickListener onClickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialog, View view) {
                                    if (view.getId() == R.id.positive_btn) {
                                        dialog.dismiss();
                                        performSyncMasterOrMoveToDashboard();
                                    }
                                }
                            };
                            AlertUtil.showAlert(getActivity(),
                                    R.string.reset_password_label,
                                    R.string.reset_pswd_done_login_to_proceed,
                                    getResources().getString(R.string.ok),
                                    onClickListener,
                                    DialogIconCodes.DIALOG_SUCCESS.getIconCode());

                        } else if (model.getRequestType() == 6) {
                            // The synced details are only logged when present; the dashboard is
                            // opened in both cases.
                            SyncModel syncModel = new MasterDataAction().getDKCreditDetailsFromDB();
                            if (syncModel != null) {
                                LOG.d(TAG, "" + syncModel);
                            }
                            moveToDashboard();
                        }
                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        AlertUtil.showAlert(getActivity(), R.string.reset_password_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else if (result == ActionResult.FAILED) {
                    // For type 6 a failure still leads to the dashboard once the user presses OK;
                    // any other request type gets a plain failure alert with no follow-up action.
                    if (model != null && model.getRequestType() == 6) {

                        OnClickListener onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialog, View view) {
                                if (view.getId() == R.id.positive_btn) {
                                    dialog.dismiss();
                                    try {
                                        moveToDashboard();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AlertUtil.showAlert(getActivity(), R.string.reset_password_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    }
                                }
                            }
                        };
                        AlertUtil.showAlert(getActivity(), R.string.reset_password_label, message, getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else {
                        AlertUtil.showAlert(getActivity(), R.string.reset_password_label, message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            }
        });
    }

    /**
     * Starts DashboardActivity and finishes the host activity, so back navigation does not return
     * to this screen.
     */
    private void moveToDashboard() {

        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();


    }

    /**
     * Writes the logged-in user id and sets IS_USER_LOGGED_IN to USER_LOGGED_IN, replacing the
     * logged-out value stored after the reset. Then sets the user folder from the mobile number
     * and loads basic user details before deciding where to go.
     */
    private void performSyncMasterOrMoveToDashboard() {
        try {

            AccessPreferences.put(DorbevioApplication.getContext(), "LOGGED_IN_USER", Application.getInstance().getUserProfileUserIdOrGuid());
            AccessPreferences.put(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.USER_LOGGED_IN);
            DorbevioApplication.getApplication().setAppUserFolderPath(Application.getInstance().getMobileNumber());
            UserManagementAction userMgmtAction = new UserManagementAction();
            userMgmtAction.loadBasicUserDetailsToApplicationModel(Application.getInstance().getUserProfileUserIdOrGuid());

            // Offline users go straight to the dashboard; online users get a progress dialog and a
            // master sync that reports back to this fragment's onActionResult with an Object.
            if (mSystemService.getActiveNetworkInfo() == null) {
                moveToDashboard();
            } else {
                ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.gethering_info));
                new MasterDataAction().performSyncMaster(this);
            }
        } catch (Exception e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            AlertUtil.showAlert(getActivity(), R.string.reset_password_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    @Override
    public void onActionResult(ActionResult result, Object actionResult) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    if (result == ActionResult.SUCCESS && ((SyncModel) actionResult).getRequestType() == 6) {
                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                    if (result == ActionResult.FAILED) {
                        // A FAILED result that is not a List, or an empty list, shows nothing
                        // beyond closing the progress dialog.
                        if (actionResult != null && actionResult instanceof List) {// only the first error is shown
                            List<ErrorMessage> errorMessage = (List<ErrorMessage>) actionResult;
                            if (errorMessage != null && errorMessage.size() > 0) {
                                ErrorMessage error = errorMessage.get(0);
                                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.reset_password_label), error.getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.reset_password_label), e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Bundle results are not handled here; the call does nothing.
     */
    @Override
    public void onActionResult(ActionResult result, Bundle actionResult) {

    }

    /**
     * Exception results are ignored; errors reach the user through the other overloads and the
     * RestCall listener.
     */
    @Override
    public void onActionResult(ActionResult result, Exception e) {

    }

    /**
     * Progress text updates are ignored; the progress dialog keeps the message it was opened with.
     */
    @Override
    public void updateProgressMesage(String message) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dialog button clicks for these alerts are handled by the DialogPlus OnClickListener
     * instances above, so this callback does nothing.
     */
    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }
}
