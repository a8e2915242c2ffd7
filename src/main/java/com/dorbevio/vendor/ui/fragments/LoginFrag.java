/*
 * Sign-in runs as a chain of callbacks. A valid form posts a password grant. The token response is
 * parsed and handed to UserManagementAction, with this fragment as the listener. A UserAuthModel
 * success then leads to onSignedIn, which stores the session flags and starts the master-data
 * sync, and the sync results end in moveOn. The isSyncStarted flag separates the two phases:
 * before it is set, failures only show alerts; once it is set, failures send the user on.
 * showError and both onActionResult variants post their work to the UI thread before touching the
 * progress dialog or alerts.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.io.BaseEncoding;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AccessTokenModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.UserAuthModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RestConstants;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoadWebPageActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.dorbevio.vendor.ui.screens.MobileVerificationActivity;
import com.dorbevio.vendor.ui.screens.SwitchServerActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Sign-in form: a mobile number (with the SIM country's dial code) or an e-mail id, and the
 * password. It asks the token endpoint for a password grant, keeps the tokens, stores the user,
 * syncs the master data and opens the dashboard, or the terms page while the terms are not yet
 * accepted. It also leads to the forgot-password flow, to sign-up and (long press on sign-in) to the
 * switch-server screen.
 */
public class LoginFrag extends BaseAbstractFragment implements DorbevioActionListener {

    public static final String TAG = LoginFrag.class.getName();
    private View v;
    private TextView countryISDCodeTv;
    private TextInputLayout userInputLay, passwordInputLay;
    private TextInputEditText userET, passwordET;
    /**
     * Dial code from the host LoginActivity, without the plus sign. It is shown with a "+", and it
     * must parse as an int because setDataToModelAndProceed passes it through Integer.parseInt. It
     * also picks the backend URL.
     */
    private String countryIsdCode;
    /**
     * Set only in onSignedIn, just before the master sync starts, and never cleared here. From
     * then on a failure reported to the action callbacks leads to moveOn instead of an alert.
     */
    private boolean isSyncStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_login, container, false);
        // The fragment must be hosted by LoginActivity; this cast and the one in the sign-in click
        // handler fail otherwise.
        countryIsdCode = ((LoginActivity) getActivity()).getCountryDialCode();
        countryISDCodeTv = v.findViewById(R.id.country_mobile_code_tv);
        countryISDCodeTv.setText("+" + countryIsdCode);
        userInputLay = v.findViewById(R.id.input_lay_login_user);
        userET = v.findViewById(R.id.input_login_user);
        passwordInputLay = v.findViewById(R.id.input_lay_login_password);
        passwordET = v.findViewById(R.id.input_login_password);

        Button signInBtn = v.findViewById(R.id.sign_in_btn);
        // A long press on sign-in opens the switch-server screen.
        signInBtn.setOnLongClickListener(view -> { startActivity(new Intent(getActivity(), SwitchServerActivity.class)); return true; });
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) getActivity()).hideSoftKeyPad();
                // A null active network means offline. The alert is shown and the form is neither
                // validated nor sent.
                if (mSystemService.getActiveNetworkInfo() == null) {
                    AlertUtil.showAlert(getActivity(), R.string.sign_in_screen_title, R.string.network_error, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                } else if (isDataValid()) {
                    setDataToModelAndProceed();
                }
            }
        });
        v.findViewById(R.id.forgot_password_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_container, new ForgotPasswordFrag()).commit();
            }
        });
        v.findViewById(R.id.sign_up_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A typed mobile number is carried over to the sign-up screen.
                Intent intent = new Intent(getActivity(), MobileVerificationActivity.class);
                String user = EditTextUtils.getText(userET);
                if (user.length() > 0 && !isEmailId(user)) {
                    intent.putExtra("MOBILE_NO", user);
                }
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Any "@" or "." marks the input as an e-mail id. This single test decides which Application
     * field holds the input and whether sign-up receives it.
     */
    private boolean isEmailId(String user) {
        return user.contains("@") || user.contains(".");
    }

    /**
     * Both errors are cleared first so that a corrected field loses its old message. Checking
     * stops at the first empty field, so with both fields empty only the user field is marked.
     * Only emptiness is checked, not format.
     */
    private boolean isDataValid() {
        userInputLay.setError(null);
        passwordInputLay.setError(null);
        String user = EditTextUtils.getText(userET);
        if (user.length() == 0) {
            userInputLay.setError(getString(R.string.mobile_number_empty_error));
            return false;
        }
        if (EditTextUtils.getText(passwordET).length() == 0) {
            passwordInputLay.setError(getString(R.string.please_enter_password));
            return false;
        }
        return true;
    }

    /**
     * Posts the password grant. The user name is the mobile number prefixed with the dial code, or
     * the e-mail id as typed, the same form that the forgot-password flow stores.
     */
    @Override
    boolean setDataToModelAndProceed() {
        String user = EditTextUtils.getText(userET);
        String password = passwordET.getText().toString();
        Application application = Application.getInstance();
        // Exactly one of mobile number and e-mail id gets the input; the other is set to an empty
        // string, so a value from an earlier attempt does not remain.
        application.setMobileNumber(isEmailId(user) ? "" : user);
        application.setEmailId(isEmailId(user) ? user : "");
        application.setIsdCode(countryIsdCode);
        application.setPassword(password);
        String userName = Util.attachToUserName(user, Integer.parseInt(countryIsdCode));
        // The composed user name is saved before the request is sent, so it stays stored even when
        // sign-in then fails.
        AccessPreferences.put(DorbevioApplication.getApplication(), "USERNAME", userName);
        // The backend is set from the dial code before getBackendUrl is read below, so this call
        // must stay ahead of the post.
        DorbevioApplication.getApplication().setBackendUrlOnRequest(countryIsdCode);

        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getString(R.string.please_wait));
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String message) {
                // FAILED and EXCEPTION both end in an alert. The first server error's description
                // is preferred; without one, the call's message is shown.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    showError(errors != null && errors.size() > 0 ? errors.get(0).getMessageDescription() : message);
                    return;
                }
                try {
                    UserAuthModel userAuthModel = JSONAdaptor.fromJSON(response, UserAuthModel.class);
                    String accessToken = userAuthModel.getAccess_token();
                    // Both tokens are stored before the payload is decoded, so they are kept even
                    // if the decoding below fails.
                    AccessPreferences.put(DorbevioApplication.getContext(), "nhancenow_access_token", accessToken);
                    AccessPreferences.put(DorbevioApplication.getContext(), "nhancenow_refresh_token", userAuthModel.getRefresh_token());
                    // The user id is the token's "sub", read as on the OTP screens.
                    String payload = new String(BaseEncoding.base64().decode(accessToken.split("\\.", 3)[1]));
                    AccessTokenModel accessTokenModel = JSONAdaptor.fromJSON(payload, AccessTokenModel.class);
                    Application.getInstance().setUserProfileUserIdOrGuid(accessTokenModel.getSub());
                    // The user id from the response wins. Only when it is missing does the token's
                    // sub fill it, so that onSignedIn has an id to store.
                    if (userAuthModel.getUserId() == null) {
                        userAuthModel.setUserId(accessTokenModel.getSub());
                    }
                    // This fragment is passed as the listener; onActionResult answers a
                    // UserAuthModel with SUCCESS by calling onSignedIn.
                    new UserManagementAction(LoginFrag.this).handleLoginResponse(userAuthModel);
                } catch (Exception e) {
                    // Any parsing failure, including a null token or a missing payload part, is
                    // shown as the connection error rather than the exception's text.
                    e.printStackTrace();
                    showError(getString(R.string.connection_socket_ssl_exception));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures show the IOException message as it is.
                showError(e.getMessage());
            }
        });
        try {
            String backendUrl = DorbevioApplication.getApplication().getBackendUrl();
            HashMap<String, String> params = new HashMap<>();
            params.put("grant_type", "password");
            params.put("username", userName);
            params.put("password", password);
            // The login endpoint is the backend URL cut just before "/b2c/v3" with
            // RestConstants.LOGIN_URL appended. For example, a base of P + "/b2c/v3/..." gives P +
            // LOGIN_URL. The grant parameters are sent as the string built by Util.getDataString.
            restCall.post(getActivity(), false, "", backendUrl.substring(0, backendUrl.indexOf("/b2c/v3")) + RestConstants.LOGIN_URL, Util.getDataString(params));
        } catch (IOException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
        // Returns true once the post is issued; the outcome arrives later through the listener.
        return true;
    }

    /**
     * Used by all failure paths of the login request. It moves to the UI thread, dismisses the
     * progress dialog and shows the message under the sign-in title.
     */
    private void showError(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                AlertUtil.showAlert(getActivity(), getString(R.string.sign_in_screen_title), message, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        });
    }

    /**
     * The signed-in user becomes the logged-in one, then the master data is synced.
     */
    private void onSignedIn(UserAuthModel userAuthModel) throws DorbevioException {
        // The user id and logged-in flags are stored before the user's details are loaded. Any
        // DorbevioException from here reaches the catch in onActionResult and is shown as an
        // alert.
        String userId = userAuthModel.getUserId();
        AccessPreferences.put(DorbevioApplication.getContext(), "LOGGED_IN_USER", userId);
        AccessPreferences.put(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.USER_LOGGED_IN);
        AccessPreferences.put(DorbevioApplication.getContext(), "IS_MAJOR_SECURITY_RELEASED", false);
        new UserManagementAction().loadBasicUserDetailsToApplicationModel(userId);
        // The user folder path comes from the mobile number, which is an empty string after an
        // e-mail sign-in.
        DorbevioApplication.getApplication().setAppUserFolderPath(Application.getInstance().getMobileNumber());
        isSyncStarted = true;
        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getString(R.string.gethering_info));
        // isSyncStarted is already set at this point, so every sync result reaching onActionResult
        // is handled by the post-sync rules.
        new MasterDataAction().performSyncMaster(this);
    }

    /**
     * As on the splash screen, the dashboard opens once the terms are accepted; until then the
     * terms page opens.
     */
    private void moveOn() {
        Intent intent;
        // The preference defaults to false, so a missing value opens the terms page.
        if (AccessPreferences.get(DorbevioApplication.getContext(), "privacy_and_policy_status", false)) {
            intent = new Intent(getActivity(), DashboardActivity.class);
        } else {
            intent = new Intent(getActivity(), LoadWebPageActivity.class);
            intent.putExtra("page_type", "terms_conditions");
        }
        startActivity(intent);
        // Finishing the login activity means Back does not return to the sign-in form.
        getActivity().finish();
    }

    @Override
    public void onActionResult(final ActionResult result, final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                // A failed sync still leads on, as on the splash screen.
                if (isSyncStarted) {
                    moveOn();
                } else if (result == ActionResult.FAILED) {
                    AlertUtil.showAlert(getActivity(), getString(R.string.sign_in_screen_title), message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onActionResult(final ActionResult result, final Object response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                try {
                    // A UserAuthModel is acted on only with SUCCESS. A failed login result falls
                    // through to the last branch, which does nothing until the sync has started.
                    if (response instanceof UserAuthModel && result == ActionResult.SUCCESS) {
                        onSignedIn((UserAuthModel) response);
                    } else if (response instanceof SyncModel) {
                        // A sync result moves on when it failed or when its request type is 6.
                        // Other successful sync results only dismiss the dialog and wait for the
                        // next callback.
                        if (result == ActionResult.FAILED || ((SyncModel) response).getRequestType() == 6) {
                            moveOn();
                        }
                    } else if (isSyncStarted && result == ActionResult.FAILED) {
                        moveOn();
                    }
                } catch (Exception e) {
                    // Exceptions from onSignedIn are logged and shown with their message; the
                    // progress dialog was already dismissed above.
                    LOG.d(TAG, "Sign in failed: " + e.getLocalizedMessage());
                    AlertUtil.showAlert(getActivity(), getString(R.string.sign_in_screen_title), e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Bundle and exception results, progress messages and dialog button clicks are not handled by
     * this screen.
     */
    @Override
    public void onActionResult(ActionResult result, Bundle bundle) {
    }

    @Override
    public void onActionResult(ActionResult result, Exception exception) {
    }

    @Override
    public void updateProgressMesage(String message) {
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {
    }
}
