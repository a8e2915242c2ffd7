/*
 * Runs the screen where the user confirms a one-time password (OTP), whether it was typed, passed
 * in the fragment arguments or arrived by SMS. A complete OTP goes through validateAndProceed,
 * which checks the network and the input before setDataToModelAndProceed builds a
 * ChangePasswordModel. verifyOTP then posts that model to the validateOtpR1 endpoint and stores
 * the returned access and refresh tokens. The resend button calls requestForgotPassword, which
 * posts to the createotp endpoint. Both calls pass their models through the single shared slot in
 * DorbevioApplication, where request type 1 marks an OTP request and type 2 a verification.
 * onActionResult later reads that type back to decide between moving to SetPasswordFrag and
 * showing a resend alert.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.common.io.BaseEncoding;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.SmsModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AccessTokenModel;
import com.dorbevio.vendor.model.newapis.ChangePasswordModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.UserAuthModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.receiver.NetworkConnectivityReceiver;
import com.dorbevio.vendor.receiver.SmsReceiver;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.SmoothCheckBox;
import com.dorbevio.vendor.ui.custom.otpview.OTPListener;
import com.dorbevio.vendor.ui.custom.otpview.OtpTextView;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.dorbevio.vendor.util.AccessPreferences;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Implements three callback interfaces: action results from UserManagementAction, network changes
 * from the application and OTP-view events. Incoming OTPs also arrive as SmsModel events on the
 * EventBus.
 */
public class ValidateOTPFragment extends BaseAbstractFragment implements DorbevioActionListener,
        NetworkConnectivityReceiver.ConnectivityReceiverListener, OTPListener {

    /**
     * Argument key for the country dialing code that onCreateView puts in front of the mobile
     * number.
     */
    public static final String COUNTRY_ISD_CODE = "country_isd_code";
    /**
     * Argument key for an OTP that is already known. If it is present, onCreateView fills the OTP
     * view with it and plays the alert sound.
     */
    public static final String REQUESTED_OTP = "requested_otp";
    public static final String TAG = ValidateOTPFragment.class.getName();
    /**
     * Milliseconds the success tick stays visible before it is set to GONE.
     */
    private static final long SHOW_TICK_DURATION = 2500;
    /**
     * Read from the arguments in onCreate and passed unchanged to the UserManagementAction that
     * handles the verify response.
     */
    private boolean isRequestedForResetPassword;
    private AppCompatButton validateBT;
    private RelativeLayout resend_otp_btn;
    private AppCompatTextView login_pricipal_tv;
    private TextView otpErrorTV;
    private SmoothCheckBox tickView;
    private String ISD_CODE = "";
    private EventBus bus;
    private LinearLayout bottomLayout;
    /**
     * Holds at most one player at a time. playAlertSound releases the old one before creating the
     * next, and onDestroy releases the last one.
     */
    private MediaPlayer mp;
    private int resId;
    private SmsReceiver mSmsReceiver;
    private OtpTextView otpEt;
    /**
     * The model re-sent by the resend button. It is taken from DorbevioApplication's shared slot
     * in onCreateView, so it must be stored there before the view is created.
     */
    private ChangePasswordModel requestForgotPasswordModel;
    /**
     * Pre-filled OTP from the arguments. It stays empty when no bundle is supplied.
     */
    private String OTP = "";
    /**
     * Reused by both the constructor and the resend button for registering the SMS receiver.
     * Verification and request building use fresh UserManagementAction instances.
     */
    private final UserManagementAction otpSmsAction = new UserManagementAction();

    /**
     * Registers this fragment with otpSmsAction's SMS receiver as soon as the instance is built,
     * before any lifecycle callback runs.
     */
    public ValidateOTPFragment() {
        otpSmsAction.registerOTPSMSReceiver(this);
    }

    /**
     * Creates a new instance of the fragment.
     */
    public static ValidateOTPFragment newInstance() {
        final ValidateOTPFragment fragment = new ValidateOTPFragment();
        return fragment;
    }

    /**
     * Reads the reset-password flag, the dialing code and the pre-filled OTP from the arguments.
     * When there are no arguments, the field defaults apply: false for the flag and empty strings
     * for the dialing code and the OTP.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            this.isRequestedForResetPassword = bundle.getBoolean("REQUESTING_RESET_PASSWORD");
            this.ISD_CODE = bundle.getString(COUNTRY_ISD_CODE);
            this.OTP = bundle.getString(REQUESTED_OTP);
        }

        if (bundle != null) {
            this.isRequestedForResetPassword = bundle.getBoolean("REQUESTING_RESET_PASSWORD");
        }
    }


    /**
     * Shows or hides the error text and always sets its message. Hiding uses INVISIBLE rather than
     * GONE, so the OTP layout does not shift when the error appears. Before onCreateView binds the
     * view, the call does nothing.
     */
    private void setOTPError(boolean isVisible, String errorMesage) {
        if (otpErrorTV == null) {
            return;
        }
        if (isVisible) {
            if (!otpErrorTV.isShown()) {
                otpErrorTV.setVisibility(View.VISIBLE);
            }
        } else {
            if (otpErrorTV.isShown()) {
                otpErrorTV.setVisibility(View.INVISIBLE);
            }
        }
        otpErrorTV.setText(errorMesage);
    }

    /**
     * Runs after onCreateView or onResume has registered the bus.
     */
    @Override
    public void onPause() {
        // The bus registered in onCreateView and onResume is unregistered here.
        bus.unregister(this);
        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_validate_otp, container, false);
        // Registers on the default bus so that onEvent receives SmsModel OTP events while the view
        // exists.
        bus = EventBus.getDefault();
        bus.register(this);

        bottomLayout = (LinearLayout) fragmentView.findViewById(R.id.bottom_layout);
        login_pricipal_tv = (AppCompatTextView) fragmentView.findViewById(R.id.login_pricipal);

        // Shows the login principal, preferring a non-empty mobile number over the email. For
        // example, ISD_CODE "1" and number "5550100" display as "+1 5550100".
        if (Application.getInstance().getMobileNumber() != null && Application.getInstance().getMobileNumber().length() > 0) {
            login_pricipal_tv.setText("+" + ISD_CODE + " " + Application.getInstance().getMobileNumber());
        } else if (Application.getInstance().getEmailId() != null && Application.getInstance().getEmailId().length() > 0) {
            login_pricipal_tv.setText(Application.getInstance().getEmailId());
        }
        // Routes completion and typing events from the OTP view to onOTPComplete and
        // onInteractionListener.
        otpEt = (OtpTextView) fragmentView.findViewById(R.id.otp_et);
        otpEt.setOtpListener(this);
        otpErrorTV = (TextView) fragmentView.findViewById(R.id.error_tv);
        otpErrorTV.setVisibility(View.INVISIBLE);
        tickView = (SmoothCheckBox) fragmentView.findViewById(R.id.tick_view);
        validateBT = (AppCompatButton) fragmentView.findViewById(R.id.validate_btn);

        // A manual tap goes through the same network and length checks as automatic completion.
        validateBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndProceed();
            }
        });

        // Resend clears the error and the OTP view, registers the SMS receiver again, then
        // requests a new OTP behind a progress dialog. If the request throws a DorbevioException,
        // the receiver is unregistered and the dialog is closed before the alert appears.
        resend_otp_btn = (RelativeLayout) fragmentView.findViewById(R.id.resend_otp_layout);
        resend_otp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpErrorTV.isShown()) {
                    otpErrorTV.setVisibility(View.INVISIBLE);
                }
                try {
                    otpSmsAction.registerOTPSMSReceiver(ValidateOTPFragment.this);

                    otpEt.setOTP("");
                    otpEt.resetState();

                    ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(),
                            getResources().getString(R.string.requesting_for_otp));
                    requestForgotPassword();
                } catch (DorbevioException e) {
                    otpSmsAction.unregisterOTPSMSReceiver();
                    e.printStackTrace();
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(
                            getActivity(),
                            R.string.validate_otp_screen_title,
                            e.getMessage(),
                            DialogIconCodes.DIALOG_FAILED
                                    .getIconCode());
                }
            }
        });

        // If the shared slot cannot supply a model, the exception is only printed and
        // requestForgotPasswordModel stays unset for a later resend.
        try {
            requestForgotPasswordModel = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }

        otpEt.requestFocus();

        // A non-empty OTP from the arguments is shown straight away, with the error hidden and the
        // alert sound played, so the user only has to confirm it.
        if (OTP != null && OTP.length() > 0) {
            if (otpErrorTV != null && otpErrorTV.isShown()) {
                otpErrorTV.setVisibility(View.INVISIBLE);
            }
            otpEt.setOTP(OTP);
            playAlertSound();
        }

        // Builds a local receiver whose listener puts the SMS message text into the OTP view. It
        // follows the same clear-then-fill steps as onEvent.
        mSmsReceiver = new SmsReceiver();
        mSmsReceiver.setOnSmsReceivedListener(new SmsReceiver.OnSmsReceivedListener() {
            public void onSmsReceived(final String sender, final String message) {
                if (otpErrorTV.isShown()) {
                    otpErrorTV.setVisibility(View.INVISIBLE);
                }
                // Clearing and resetting before setting means an earlier partial entry or error
                // state does not mix with the new code.
                otpEt.setOTP("");
                otpEt.resetState();
                otpEt.setOTP(message);
                playAlertSound();
                LOG.d("Checking", "OTP received");
            }

            // The timeout callback is left empty, so a timed-out wait leaves the screen unchanged.
            public void onOTPTimeOut() {

            }

        });

        return fragmentView;
    }


    /**
     * Checks only the trimmed length, not the characters. Empty input gives "please enter OTP",
     * and a length between 1 and the OTP_LENGTH resource minus one gives "incomplete". For
     * example, with OTP_LENGTH set to 6, "123" trims to length 3 and is rejected as incomplete,
     * while a longer input passes this check.
     */
    private boolean isValidateOtpDataValid() {
        if (otpEt.getOtp().toString().trim().length() == 0) {
            setOTPError(true, getString(R.string.please_enter_otp));
            return false;
        } else if (otpEt.getOtp().toString().trim().length() > 0 && otpEt.getOtp().toString().trim().length() < getResources().getInteger(R.integer.OTP_LENGTH)) {
            setOTPError(true, getString(R.string.incomplete_otp));
            return false;
        }
        return true;
    }


    /**
     * Posts to the UI thread because results may arrive on a network thread. The branch is chosen
     * by the request type of the model currently in DorbevioApplication's shared slot, not by
     * anything passed in.
     */
    @Override
    public void onActionResult(final ActionResult result, final String message) {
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

                // SUCCESS with request type 2, set by verifyOTP, means the OTP was accepted.
                // SUCCESS with type 1, set by requestForgotPassword, means a new OTP was sent and
                // the message is shown as a resend notice. Any other type or result does nothing.
                if (result == ActionResult.SUCCESS) {
                    if (model.getRequestType() == 2) {
                        tickView.setVisibility(View.VISIBLE);
                        tickView.setChecked(true, true);
                        // The Handler is created inside the UI-thread runnable, so the hide runs
                        // on that same thread after SHOW_TICK_DURATION.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                tickView.setVisibility(View.GONE);
                            }
                        }, SHOW_TICK_DURATION);

                        // The flag in the arguments tells SetPasswordFrag that it follows an OTP
                        // check. The fragment then replaces this screen in login_container without
                        // adding to the back stack.
                        SetPasswordFrag setPasswordFrag = new SetPasswordFrag();
                        Bundle args = new Bundle();
                        args.putBoolean("CHANGE PASSWORD AFTER OTP", true);

                        setPasswordFrag.setArguments(args);

                        getActivity().getSupportFragmentManager()
                                .beginTransaction().replace(R.id.login_container, setPasswordFrag)
                                .commit();


                    } else if (model.getRequestType() == 1) {
                        AlertUtil.showAlert(
                                getActivity(),
                                R.string.resend_otp,
                                message,
                                DialogIconCodes.DIALOG_SUCCESS
                                        .getIconCode());
                    }
                } else if (result == ActionResult.FAILED) {
                    AlertUtil.showAlert(
                            getActivity(),
                            R.string.validate_otp_screen_title,
                            message,
                            DialogIconCodes.DIALOG_FAILED
                                    .getIconCode());
                }
            }
        });
    }

    /**
     * Results that carry only an exception are ignored by this screen.
     */
    @Override
    public void onActionResult(final ActionResult result, final Exception exception) {

    }

    /**
     * Fills the OTP view from the "OTP" entry of a successful result bundle. Other results leave
     * the view unchanged.
     */
    @Override
    public void onActionResult(final ActionResult result, final Bundle data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == ActionResult.SUCCESS) {
                    String otp = data.getString("OTP");
                    otpEt.setOTP(otp);
                }
            }
        });

    }

    @Override
    public void updateProgressMesage(String progressMessage) {

    }

    /**
     * Only a FAILED result whose payload is a non-empty List is shown, using the first entry's
     * description. Any exception while handling it, including a list element that is not an
     * ErrorMessage, is caught and shown as a failure alert.
     */
    @Override
    public void onActionResult(final ActionResult result,
                               final Object actionResult) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    if (result == ActionResult.FAILED) {
                        if (actionResult != null && actionResult instanceof List) {
                            final List<ErrorMessage> errorList = (List<ErrorMessage>) actionResult;
                            if (errorList != null && errorList.size() > 0) {
                                final ErrorMessage errorMessage = errorList.get(0);
                                AlertUtil.showAlert(
                                        getActivity(),
                                        getResources()
                                                .getString(
                                                        R.string.validate_otp_screen_title),
                                        errorMessage.getMessageDescription(),
                                        DialogIconCodes.DIALOG_FAILED
                                                .getIconCode());
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    AlertUtil.showAlert(
                            getActivity(),
                            getResources()
                                    .getString(
                                            R.string.validate_otp_screen_title),
                            exception.getLocalizedMessage(),
                            DialogIconCodes.DIALOG_FAILED
                                    .getIconCode());
                }
            }
        });

    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int whichButton,
                                    int dialogType) {

    }

    /**
     * Returns true on successfully setting all the required details in the
     * model for a successful action to take place.
     */
    @Override
    public boolean setDataToModelAndProceed() {
        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(),
                getResources().getString(R.string.verifying_otp));
        // The OTP is read from the view rather than from the OTP field, so the pre-filled value
        // only counts if it is still in the view.
        String OTP = otpEt.getOtp();

        ChangePasswordModel changePasswordModel = new ChangePasswordModel();
        changePasswordModel.setOtp(OTP);

        // The principal follows the same mobile-first, email-second order as the label in
        // onCreateView. If both are empty, no principal is set.
        if (Application.getInstance().getMobileNumber() != null && Application.getInstance().getMobileNumber().length() > 0) {
            changePasswordModel.setLoginPrincipal(Application.getInstance().getMobileNumber());
        } else if (Application.getInstance().getEmailId() != null && Application.getInstance().getEmailId().length() > 0) {
            changePasswordModel.setLoginPrincipal(Application.getInstance().getEmailId());
        }

        // verifyOTP reads this model back from DorbevioApplication, so it must be stored before that
        // call.
        DorbevioApplication.setModelToTakeAction(changePasswordModel);

        // A DorbevioException from verifyOTP becomes an alert. This method then still reaches the
        // final return, so it returns true whether or not the request was sent.
        try {
            verifyOTP();
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            AlertUtil.showAlert(getActivity(),
                    R.string.validate_otp_screen_title,
                    e.getLocalizedMessage(),
                    DialogIconCodes.DIALOG_FAILED
                            .getIconCode());
        }

        return true;
    }

    /**
     * Re-reads the model that setDataToModelAndProceed stored, marks it as request type 2 and
     * posts it. All outcomes end with the progress dialog dismissed, either here or in the
     * response callbacks.
     */
    private void verifyOTP() throws DorbevioException {
        final ChangePasswordModel model = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
        //Creating request for confirm OTP
        model.setRequestType(2);
        // The listener is attached before post is called, so the response callbacks are already in
        // place when the request is sent.
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {

            @Override
            public void onResponse(RestCall.Result result, String response,
                                   List<ErrorMessage> errorList, String message) {
                // Every result except FAILED and EXCEPTION is treated as success and parsed. The
                // failure branch shows the description of the first ErrorMessage in errorList.
                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    try {
                        ((BaseFragmentActivity) getActivity())
                                .dismissProgressDialog();
                        UserAuthModel userAuthModel = JSONAdaptor.fromJSON(response, UserAuthModel.class);
                        String access_token = userAuthModel.getAccess_token();

                        // The access token is written to preferences before it is checked, so a
                        // null or empty token still replaces the stored value. The refresh token
                        // is only written when the access token is non-empty.
                        AccessPreferences.put(DorbevioApplication.getContext(), "nhancenow_access_token", access_token);
                        if (access_token != null && access_token.length() > 0) {
                            String refresh_token = userAuthModel.getRefresh_token();
                            AccessPreferences.put(DorbevioApplication.getContext(), "nhancenow_refresh_token", refresh_token);
                            // A limit of 3 keeps any further dots in the last part. For example,
                            // "a.b.c.d" splits to ["a", "b", "c.d"], and "b" is decoded. A token
                            // with no dot yields a single part, and the resulting index error is
                            // handled by the catch block below.
                            String[] content = access_token.split("\\.", 3);
                            String bodyResult = content[1];
                            if (bodyResult != null && bodyResult.length() > 0) {
                                // The middle part is decoded as standard base64 and read as JSON
                                // into AccessTokenModel. A decode or parse failure throws into the
                                // catch block, which shows the exception message.
                                String decodeString = new String(BaseEncoding.base64().decode(bodyResult));
                                if (decodeString.length() > 0) {
                                    AccessTokenModel accessTokenModel = JSONAdaptor.fromJSON(decodeString, AccessTokenModel.class);
                                    if (accessTokenModel != null && accessTokenModel.getSub() != null
                                            && accessTokenModel.getSub().length() > 0) {
                                        // The sub claim becomes the user id on the global
                                        // Application before the follow-up action runs, so later
                                        // code can read it.
                                        Application.getInstance().setUserProfileUserIdOrGuid(accessTokenModel.getSub());
                                        // Stores the model back as type 2. The
                                        // UserManagementAction receives this fragment and the
                                        // reset flag as constructor arguments before
                                        // handleVerifyOTPResponse is given the model.
                                        ChangePasswordModel model = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
                                        model.setRequestType(2);
                                        DorbevioApplication.setModelToTakeAction(model);
                                        UserManagementAction userManagementAction = new UserManagementAction(ValidateOTPFragment.this, isRequestedForResetPassword);
                                        userManagementAction.handleVerifyOTPResponse(model);
                                    } else {
                                        // This branch, and the three below it, show the same
                                        // server-error alert when any part of the token is
                                        // missing. The cases are: an empty sub claim, an empty
                                        // decoded body, an empty middle part and an empty access
                                        // token.
                                        AlertUtil.showAlert(
                                                getActivity(),
                                                getResources()
                                                        .getString(
                                                                R.string.validate_otp_screen_title),
                                                getResources()
                                                        .getString(
                                                                R.string.connection_socket_ssl_exception),
                                                DialogIconCodes.DIALOG_SERVER_ERROR
                                                        .getIconCode());
                                    }
                                } else {
                                    AlertUtil.showAlert(
                                            getActivity(),
                                            getResources()
                                                    .getString(
                                                            R.string.validate_otp_screen_title),
                                            getResources()
                                                    .getString(
                                                            R.string.connection_socket_ssl_exception),
                                            DialogIconCodes.DIALOG_SERVER_ERROR
                                                    .getIconCode());

                                }
                            } else {
                                AlertUtil.showAlert(
                                        getActivity(),
                                        getResources()
                                                .getString(
                                                        R.string.validate_otp_screen_title),
                                        getResources()
                                                .getString(
                                                        R.string.connection_socket_ssl_exception),
                                        DialogIconCodes.DIALOG_SERVER_ERROR
                                                .getIconCode());

                            }
                        } else {
                            AlertUtil.showAlert(
                                    getActivity(),
                                    getResources()
                                            .getString(
                                                    R.string.validate_otp_screen_title),
                                    getResources()
                                            .getString(
                                                    R.string.connection_socket_ssl_exception),
                                    DialogIconCodes.DIALOG_SERVER_ERROR
                                            .getIconCode());
                        }
                    } catch (Exception exception) {
                        ((BaseFragmentActivity) getActivity())
                                .dismissProgressDialog();
                        exception.printStackTrace();
                        AlertUtil.showAlert(
                                getActivity(),
                                getResources()
                                        .getString(
                                                R.string.validate_otp_screen_title),
                                exception.getMessage(),
                                DialogIconCodes.DIALOG_SERVER_ERROR
                                        .getIconCode());
                    }
                } else {
                    ((BaseFragmentActivity) getActivity())
                            .dismissProgressDialog();
                    AlertUtil.showAlert(
                            getActivity(),
                            getResources()
                                    .getString(
                                            R.string.validate_otp_screen_title),
                            errorList.get(0).getMessageDescription(),
                            DialogIconCodes.DIALOG_SERVER_ERROR
                                    .getIconCode());
                }
            }

            // Transport failures from OkHttp land here. They close the dialog and show the
            // IOException message with the server-error icon.
            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(
                        getActivity(),
                        getResources()
                                .getString(
                                        R.string.validate_otp_screen_title),
                        e.getMessage(),
                        DialogIconCodes.DIALOG_SERVER_ERROR
                                .getIconCode());
            }


        });
        try {

            // Adds the shared request fields to the model before toJSON, so those fields are part
            // of the posted body.
            new UserManagementAction().addCommonRequestParameters(model);
            // The URL is the configured backend base followed by the validation path. Exceptions
            // from serialising or sending are shown with the failed icon, while failed responses
            // use the server-error icon.
            restCall.post(getActivity(), false, "Loading items",
                    DorbevioApplication.getApplication()
                            .getBackendUrl() +
                            "/auth/validateOtpR1", JSONAdaptor
                            .toJSON(model));
        } catch (IOException exception) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            exception.printStackTrace();
            AlertUtil.showAlert(
                    getActivity(),
                    getResources()
                            .getString(
                                    R.string.validate_otp_screen_title),
                    exception.getMessage(),
                    DialogIconCodes.DIALOG_FAILED
                            .getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(
                    getActivity(),
                    getResources()
                            .getString(
                                    R.string.validate_otp_screen_title),
                    e.getMessage(),
                    DialogIconCodes.DIALOG_FAILED
                            .getIconCode());
        }
    }

    /**
     * Order matters here. With no active network the alert is shown before any input check, so an
     * offline user does not see OTP errors. Only input that passes the network and length checks
     * reaches setDataToModelAndProceed.
     */
    private void validateAndProceed() {
        // mSystemService comes from BaseAbstractFragment. A null active network counts as being
        // offline.
        if (mSystemService.getActiveNetworkInfo() == null) {
            AlertUtil.showAlert(
                    getActivity(),
                    R.string.validate_otp_screen_title,
                    getString(R.string.network_error),
                    DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
            return;
        }
        if (!isValidateOtpDataValid()) {
            LOG.d(TAG,
                    "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        }
        setDataToModelAndProceed();
    }


    /**
     * Reuses the model taken in onCreateView, sets request type 1 and posts it to the createotp
     * endpoint. The resulting alerts carry the forgot-password title rather than the validation
     * title.
     */
    private void requestForgotPassword() throws
            DorbevioException {
        //Creating request for initiate forgot password request
        requestForgotPasswordModel.setRequestType(1);
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {

            @Override
            public void onResponse(RestCall.Result result, String response,
                                   List<ErrorMessage> errorList, String message) {
                // Any result except FAILED and EXCEPTION counts as sent. The user is told an OTP
                // is on its way, and focus moves back to the OTP view so the new code can be
                // typed.
                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, "" + message);
                        ((BaseFragmentActivity) getActivity())
                                .dismissProgressDialog();
                        AlertUtil.showAlert(
                                getActivity(),
                                R.string.resend_otp,
                                getResources()
                                        .getString(
                                                R.string.will_receive_otp),
                                DialogIconCodes.DIALOG_SUCCESS
                                        .getIconCode());
                        otpEt.requestFocus();
                    } catch (Exception exception) {
                        ((BaseFragmentActivity) getActivity())
                                .dismissProgressDialog();
                        exception.printStackTrace();
                        AlertUtil.showAlert(
                                getActivity(),
                                getResources()
                                        .getString(
                                                R.string.forgot_password),
                                exception.getMessage(),
                                DialogIconCodes.DIALOG_SERVER_ERROR
                                        .getIconCode());
                    }
                } else {
                    ((BaseFragmentActivity) getActivity())
                            .dismissProgressDialog();
                    // As in verifyOTP, a failed response shows the description of the first
                    // ErrorMessage in errorList.
                    AlertUtil.showAlert(
                            getActivity(),
                            getResources()
                                    .getString(
                                            R.string.forgot_password),
                            errorList.get(0).getMessageDescription(),
                            DialogIconCodes.DIALOG_SERVER_ERROR
                                    .getIconCode());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(
                        getActivity(),
                        getResources()
                                .getString(
                                        R.string.forgot_password),
                        e.getMessage(),
                        DialogIconCodes.DIALOG_SERVER_ERROR
                                .getIconCode());
            }


        });
        try {

            // The common parameters are added to the same model instance that is then serialised.
            // Repeated resends therefore reuse and change one object.
            new UserManagementAction().addCommonRequestParameters(requestForgotPasswordModel);
            restCall.post(getActivity(), false, "Loading items",
                    DorbevioApplication.getApplication()
                            .getBackendUrl() +
                            "/auth/createotp", JSONAdaptor
                            .toJSON(requestForgotPasswordModel));
        } catch (IOException exception) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            exception.printStackTrace();
            AlertUtil.showAlert(
                    getActivity(),
                    getResources()
                            .getString(
                                    R.string.forgot_password),
                    exception.getMessage(),
                    DialogIconCodes.DIALOG_FAILED
                            .getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(
                    getActivity(),
                    getResources()
                            .getString(
                                    R.string.forgot_password),
                    e.getMessage(),
                    DialogIconCodes.DIALOG_FAILED
                            .getIconCode());
        }
    }

    /**
     * Receives SmsModel events posted to the default EventBus while this fragment is registered.
     * It replaces any current entry with the event's OTP and plays the alert.
     */
    @Subscribe
    public void onEvent(SmsModel smsModel) {
        if (otpErrorTV.isShown()) {
            otpErrorTV.setVisibility(View.INVISIBLE);
        }
        otpEt.setOTP("");
        otpEt.resetState();
        otpEt.setOTP(smsModel.getOTP());
        playAlertSound();
        LOG.d("Checking", "OTP received");
    }

    /**
     * onCreateView has already registered the bus, so the isRegistered check avoids a second
     * register call, which EventBus rejects. After an onPause, this check is what re-registers the
     * fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bus != null && !bus.isRegistered(this)) {
            bus.register(this);
        }
        // Makes this fragment the application's connectivity listener and starts the activity's
        // SMS listener each time the screen resumes.
        DorbevioApplication.getApplication().setConnectivityListener(this);
        ((BaseFragmentActivity) getActivity()).startSMSListener(getActivity());
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Auto-submits when the connection returns and the OTP view holds exactly six characters.
        // For example, a user who entered "482913" while offline is validated as soon as the
        // network is back, and the keyboard is hidden through LoginActivity.
        if (isConnected && otpEt.getOtp().length() == 6) {
            validateAndProceed();
            ((LoginActivity) getActivity()).hideSoftKeyPad();
        }
    }

    /**
     * Sends volume keys to the music stream and plays the alert2 raw sound. The previous player is
     * released first, so back-to-back OTP arrivals do not keep several players open.
     */
    private void playAlertSound() {
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (mp != null) {
            mp.release();
        }
        resId = R.raw.alert2;
        mp = MediaPlayer.create(getActivity(), resId);
        mp.start();
    }

    /**
     * Releases the last alert player so its native resources are freed with the fragment.
     */
    @Override
    public void onDestroy() {
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    /**
     * Any typing in the OTP view hides a visible error, so a stale message is not shown beside new
     * input.
     */
    @Override
    public void onInteractionListener() {
        if (otpErrorTV.isShown()) {
            otpErrorTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs when the OTP view reports a full entry. It clears the error, starts the same checks as
     * the validate button, then hides the keyboard only while the fragment is still attached to an
     * activity.
     */
    @Override
    public void onOTPComplete(String otp) {
        setOTPError(false, "");
        validateAndProceed();
        if (getActivity() != null) {
            hideSoftKeyPad();
        }
    }
}
