/*
 * Runs the forgot-password screen inside the login flow, where the user enters a mobile number or
 * email and picks a country dial code, then requests an OTP from the backend. The Send button or
 * the keyboard Done action goes through validateAndProceed. It checks the input, builds a
 * ChangePasswordModel held by DorbevioApplication, and posts it to the createotp endpoint. The
 * response is passed to a UserManagementAction, which reports back through the onActionResult
 * callbacks; on success the fragment swaps in ValidateOTPFragment. An OTP delivered as an SmsModel
 * event on the EventBus is kept and forwarded with the dial code to that next screen.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.SmsModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ChangePasswordModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.CountriesAdap;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.DeviceScreenResolutionUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class ForgotPasswordFrag extends BaseAbstractFragment implements DorbevioActionListener {
    public static final String TAG = ForgotPasswordFrag.class.getName();
    private View v;
    private AppCompatEditText inputEmailIdOrMobileNumber;
    private TextInputLayout inputLayEmailIdOrMobileNumber;
    private String emailStr = "";
    private String mobileStr = "";
    /**
     * Holds the selected dial code without the leading plus, for example 44 when the label shows
     * +44; it is the value handed to the OTP screen.
     */
    private String countryIsdCode = "";// ISD CODE
    /**
     * Filled only by the SmsModel event and forwarded as requested_otp; it stays null if no such
     * event arrived before the success callback.
     */
    private String myOTP;
    private AppCompatImageView countryFlagIv;
    private AppCompatTextView countryISDCodeTv, countryFlagTv;
    private List<String> countryCodesList;
    private LinearLayout countryCodeLay;
    private LinearLayout mobileLay;
    private AppCompatButton sendBtn;
    private CountriesAdap adapter;
    private DialogPlus countriesDialog;
    /**
     * Alert text shown when the input is empty; the mode switcher swaps it between the mobile and
     * email messages so isDataValid reports the right one.
     */
    private String usernameErrorStr;
    private RelativeLayout mainLayout;
    private LinearLayout bottomLayout;
    private AppCompatImageView loginTypeSwitcherIv;
    private EventBus bus;

    /**
     * Re-registers with the bus kept from onCreateView; the isRegistered check avoids a duplicate
     * registration when the view was just created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bus != null && !bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    public void onPause() {
        // Registration happens in onCreateView and onResume, so events are only received while
        // the fragment is resumed.
        bus.unregister(this);
        super.onPause();
    }

    /**
     * Receives SMS events posted on the default EventBus and keeps the OTP so onActionResult can
     * put it in the bundle for the next fragment.
     */
    @Subscribe
    public void onEvent(SmsModel smsModel) {
        myOTP = smsModel.getOTP();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds a drawable whose resource name equals the ISO code and loads it as a circular 30dp
     * image, converted to pixels. The time-based signature and skipped memory cache make Glide
     * reload it on each call rather than reuse a cached bitmap.
     */
    private void updateFlag(String countryISO) {
        Glide.with(getActivity()).load(getActivity().getResources().getIdentifier("drawable/" + countryISO, null, getActivity().getPackageName()))
                .apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true).circleCrop().override(DeviceScreenResolutionUtil.getValueInPx(30, getActivity()), DeviceScreenResolutionUtil.getValueInPx(30, getActivity()))).into(countryFlagIv);
    }

    /**
     * Shows the progress dialog, fills the shared Application singleton and a new
     * ChangePasswordModel, and stores that model for requestForgotPassword to read back. It
     * returns true on every path.
     */
    @Override
    boolean setDataToModelAndProceed() {
        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.requesting_for_otp));
        ChangePasswordModel changePasswordModel = new ChangePasswordModel();
        Application application = Application.getInstance();

        // Both fields are cleared first so only the one matching the current input stays set on
        // the singleton.
        application.setMobileNumber("");
        application.setEmailId("");
        // Picks the field by content rather than by the selected mode: input containing '@' or '.'
        // is saved as an email, anything else as a mobile number. In both cases it becomes the
        // login principal.
        if (EditTextUtils.getText(inputEmailIdOrMobileNumber).contains("@") || EditTextUtils.getText(inputEmailIdOrMobileNumber).contains(".")) {
            application.setEmailId(EditTextUtils.getText(inputEmailIdOrMobileNumber));
            changePasswordModel.setLoginPrincipal(EditTextUtils.getText(inputEmailIdOrMobileNumber));
        } else {
            application.setMobileNumber(EditTextUtils.getText(inputEmailIdOrMobileNumber));
            changePasswordModel.setLoginPrincipal(EditTextUtils.getText(inputEmailIdOrMobileNumber));
        }

        String isdCode = EditTextUtils.getText(countryISDCodeTv);

        // The label carries a leading plus, so "+44" becomes "44" here and is parsed to the
        // integer 44 for the model.
        if (null != isdCode && !isdCode.isEmpty() && isdCode.length() > 0) {
            isdCode = isdCode.replace("+", "");
            changePasswordModel.setIsdCode(Integer.parseInt(isdCode));
            application.setIsdCode(isdCode);
            // Saves a USERNAME preference that combines the typed principal with the numeric dial
            // code, and passes the code to setBackendUrlOnRequest before the request reads
            // getBackendUrl.
            AccessPreferences.put(DorbevioApplication.getApplication(), "USERNAME", Util.attachToUserName(EditTextUtils.getText(inputEmailIdOrMobileNumber), Integer.parseInt(isdCode)));
            DorbevioApplication.getApplication().setBackendUrlOnRequest(isdCode);
        }
        DorbevioApplication.setModelToTakeAction(changePasswordModel);
        return true;
    }

    /**
     * Returns true when the back press was used to close the open country list; false lets the
     * host activity handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (countriesDialog != null && countriesDialog.isShowing()) {
            countriesDialog.dismiss();
            return true;
        }
        return false;
    }

    private void initViews() {
        mainLayout = v.findViewById(R.id.main_lay);
        bottomLayout = v.findViewById(R.id.bottom_layout);
        // The country list comes from the CountryCodes string array and is handed to each new
        // CountriesAdap when the picker opens.
        countryCodesList = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));
        countryCodeLay = v.findViewById(R.id.country_lay);
        mobileLay = v.findViewById(R.id.mobile_lay);

        countryFlagTv = v.findViewById(R.id.flag_tv);
        countryFlagIv = v.findViewById(R.id.flag_iv);
        countryISDCodeTv = v.findViewById(R.id.country_mobile_code_tv);
        // The host must be a LoginActivity; its country ID selects the first flag and its dial
        // code sets both the "+"-prefixed label and the unprefixed countryIsdCode.
        LoginActivity activity = (LoginActivity) getActivity();
        updateFlag(activity.getCountryID());
        countryISDCodeTv.setText("+" + ((LoginActivity) getActivity()).getCountryDialCode());
        countryIsdCode = ((LoginActivity) getActivity()).getCountryDialCode();
        inputLayEmailIdOrMobileNumber = v.findViewById(R.id.input_lay_email_id_or_mobile_no);
        inputEmailIdOrMobileNumber = v.findViewById(R.id.input_email_id_or_mobile_no);
        loginTypeSwitcherIv = v.findViewById(R.id.mobile_email_login_switcher_iv);
        sendBtn = v.findViewById(R.id.send_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, registers on the bus, wires the views and sets up every listener.
        // The screen starts in mobile mode, with the switcher showing the email icon that the next
        // tap selects.
        v = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // Registers here as well as in onResume, so the bus is already set when onResume first
        // runs.
        bus = EventBus.getDefault();
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }

        initViews();
        usernameErrorStr = getActivity().getResources().getString(R.string.mobile_number_empty_error);
        loginPrinciple = MOBILE;
        loginTypeSwitcherIv.setImageResource(R.drawable.ic_email_rounded_bg);
        inputEmailIdOrMobileNumber.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_CLASS_NUMBER);
        // Toggles between mobile and email mode, swapping the switcher icon to the other mode, the
        // keyboard input type, the hint and the empty-input message. It then clears the text and
        // focuses the field so stale input from the other mode is never validated.
        loginTypeSwitcherIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginPrinciple.equals(MOBILE)) {
                    loginPrinciple = EMAIL;
                    loginTypeSwitcherIv.setImageResource(R.drawable.ic_mobile_rounded_bg);
                    inputEmailIdOrMobileNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    inputLayEmailIdOrMobileNumber.setHint(getActivity().getResources().getString(R.string.email_hint));
                    usernameErrorStr = getActivity().getResources().getString(R.string.email_id_blank_error);
                } else if (loginPrinciple.equals(EMAIL)) {
                    loginPrinciple = MOBILE;
                    loginTypeSwitcherIv.setImageResource(R.drawable.ic_email_rounded_bg);
                    inputEmailIdOrMobileNumber.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_CLASS_NUMBER);
                    inputLayEmailIdOrMobileNumber.setHint(getActivity().getResources().getString(R.string.mobile));
                    usernameErrorStr = getActivity().getResources().getString(R.string.mobile_number_empty_error);
                }
                inputEmailIdOrMobileNumber.setText("");
                inputEmailIdOrMobileNumber.requestFocus();
            }
        });
        // Hides the hint while the field has focus and restores the hint for the current mode once
        // focus leaves.
        inputEmailIdOrMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputEmailIdOrMobileNumber.setHint("");
                } else {
                    if (loginPrinciple.equals(MOBILE)) {
                        inputEmailIdOrMobileNumber.setHint(getActivity().getResources().getString(R.string.mobile));
                    } else if (loginPrinciple.equals(EMAIL)) {
                        inputEmailIdOrMobileNumber.setHint(getActivity().getResources().getString(R.string.email_hint));
                    }
                }
            }
        });
        // Only beforeTextChanged acts: any edit clears and disables the error on the input layout,
        // so an old error disappears as soon as the user types.
        inputEmailIdOrMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputLayEmailIdOrMobileNumber.setError(null);
                inputLayEmailIdOrMobileNumber.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEmailIdOrMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action hides the keypad and validates directly; unlike the
                // Send button it does not run the connectivity check in onSendClicked.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((LoginActivity) getActivity()).hideSoftKeyPad();
                    validateAndProceed();
                    return true;
                }
                return false;
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
        // Builds a new top-aligned, cancelable DialogPlus with a transparent background each time
        // the country row is tapped. The reference is kept so onBackPressed can close it.
        countryCodeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).hideSoftKeyPad();

                countriesDialog = DialogPlus.newDialog(getActivity()).setExpanded(false).setGravity(Gravity.TOP).setContentHolder(new ViewHolder(R.layout.country_list_lay)).setCancelable(true).setContentBackgroundResource(R.color.transparent).setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        dialogPlus.dismiss();
                    }
                }).create();
                countriesDialog.show();

                View view = countriesDialog.getHolderView();

                AppCompatEditText searchable_et = view.findViewById(R.id.searchable_et);
                AppCompatTextView no_result_tv = view.findViewById(R.id.no_result_tv);
                RecyclerView country_lv = view.findViewById(R.id.country_lv);
                // A new adapter is made per opening and receives the search field, the no-result
                // view and the dialog so it can filter the list and manage those views itself.
                adapter = new CountriesAdap(getActivity(), countryCodesList, searchable_et, no_result_tv, countriesDialog);
                country_lv.setAdapter(adapter);
                country_lv.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter.setOnItemClickListener(new CountriesAdap.CountryClickListener() {
                    @Override
                    public void onCountryClick(View view, int position, String[] countryDetails) {
                        AppCompatTextView flag_tv = view.findViewById(R.id.flag_tv);
                        AppCompatTextView country_name_tv = view.findViewById(R.id.country_name_tv);
                        countryFlagTv.setText(flag_tv.getText());
                        // Each country entry gives the dial code at index 0 and the ISO code at
                        // index 1. The ISO code is trimmed and lowercased so it matches the
                        // drawable name that updateFlag looks up.
                        String iso = countryDetails[1].trim().toLowerCase();
                        updateFlag(iso);
                        Log.v("CountryISOCode", "" + countryDetails[0]);
                        // The label gets the "+"-prefixed code for display while countryIsdCode
                        // keeps the bare digits; setDataToModelAndProceed later strips the plus
                        // from the label again.
                        String dialCode = countryDetails[0];
                        countryISDCodeTv.setText("");
                        countryISDCodeTv.setText("+" + dialCode);
                        countryISDCodeTv.invalidate();
                        countryIsdCode = dialCode;
                        ((LoginActivity) getActivity()).hideSoftKeyPad();
                        countriesDialog.dismiss();
                    }
                });

            }
        });
        return v;
    }

    /**
     * Blocks the request with a network alert when there is no active network; otherwise it
     * continues to validation.
     */
    private void onSendClicked() {
        ((LoginActivity) getActivity()).hideSoftKeyPad();
        NetworkInfo activeNetwork = mSystemService.getActiveNetworkInfo();
        if (activeNetwork == null) {
            AlertUtil.showAlert(getActivity(), R.string.title_frgt_pswd, R.string.network_error, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
            return;
        }
        validateAndProceed();
    }

    private void validateAndProceed() {
        ((BaseFragmentActivity) getActivity()).startSMSListener(getActivity());
        // The SMS listener is started before validation, so it runs even when the input is
        // rejected. A DorbevioException from building or sending the request closes the progress
        // dialog and shows its message.
        try {
            if (!isDataValid()) {
                LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                return;
            }
            setDataToModelAndProceed();
            requestForgotPassword();
        } catch (DorbevioException e) {
            e.printStackTrace();
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            AlertUtil.showAlert(getActivity(), R.string.forgot_password, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            LOG.d("testmsg", e.getMessage());
        }

    }

    /**
     * Reads back the model stored by setDataToModelAndProceed, so that method must run first. It
     * marks the model as an OTP request and posts it as JSON to the createotp endpoint under the
     * current backend URL.
     */
    private void requestForgotPassword() throws DorbevioException {
        ChangePasswordModel changePasswordModel = (ChangePasswordModel) DorbevioApplication.getModelToTakeActions();
        // onActionResult checks this request type before moving to the OTP screen.
        changePasswordModel.setRequestType(RequestTypes.OTP_REQ);
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.forgot_password), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String message) {
                // A failed or exception result closes the progress dialog and shows the
                // description of the first server error message.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.forgot_password), errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    return;
                }
                try {
                    LOG.d(TAG, "" + response);
                    // On success the response is handed to a UserManagementAction that takes this
                    // fragment as its listener, so the result arrives through the onActionResult
                    // methods below.
                    UserManagementAction userManagementAction = new UserManagementAction(ForgotPasswordFrag.this);
                    userManagementAction.handleRequestOtpResponse();

                } catch (Exception e) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.forgot_password), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                }
            }
        });
        try {

            // Common request parameters are added before the model is stored again and serialized,
            // so the posted JSON includes them.
            new UserManagementAction().addCommonRequestParameters(changePasswordModel);
            DorbevioApplication.setModelToTakeAction(changePasswordModel);
            // Errors raised while sending are caught here and each closes the progress dialog,
            // since setDataToModelAndProceed has already shown it.
            restCall.post(getActivity(), false, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/auth/createotp", JSONAdaptor.toJSON(changePasswordModel));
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


    /**
     * Returns false after showing an alert for the first rule broken, true otherwise. Empty input
     * fails in either mode with the mode's own message.
     */
    private boolean isDataValid() {
        if (EditTextUtils.getText(inputEmailIdOrMobileNumber).length() == 0) {
            AlertUtil.showAlert(getActivity(), R.string.forgot_password, usernameErrorStr, DialogIconCodes.DIALOG_FAILED.getIconCode());
            return false;
        } else {
            if (loginPrinciple.equals(MOBILE)) {
                if (EditTextUtils.getText(inputEmailIdOrMobileNumber).length() > 0) {
                    // Mobile input must be numeric with no '@' or '.'; for example "98a7" fails
                    // here before the length check.
                    if (!EditTextUtils.isNumeric(EditTextUtils.getText(inputEmailIdOrMobileNumber)) || EditTextUtils.getText(inputEmailIdOrMobileNumber).contains("@") || EditTextUtils.getText(inputEmailIdOrMobileNumber).contains(".")) {
                        AlertUtil.showAlert(getActivity(), R.string.login_label, getResources().getString(R.string.invalid_mobile_number), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        return false;
                    }

                    // The maximum length comes from the MOBILE_NO_LENGTH integer resource, so it
                    // can be changed without touching this code.
                    if (EditTextUtils.getText(inputEmailIdOrMobileNumber).length() > getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
                        AlertUtil.showAlert(getActivity(), R.string.login_label, getResources().getString(R.string.mobile_number_should_not_more_than_10), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        return false;
                    }

                    // A leading zero is rejected, so "0712345" fails even though it is numeric and
                    // short enough.
                    if (EditTextUtils.getText(inputEmailIdOrMobileNumber).startsWith("0")) {
                        AlertUtil.showAlert(getActivity(), R.string.login_label, getResources().getString(R.string.invalid_mobile_number_starts_with_zero), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        return false;
                    }
                    return true;
                }
            } else if (loginPrinciple.equals(EMAIL)) {

                if (EditTextUtils.getText(inputEmailIdOrMobileNumber).length() > 0) {
                    if (!Validator.isValidEmail(EditTextUtils.getText(inputEmailIdOrMobileNumber))) {
                        AlertUtil.showAlert(getActivity(), R.string.login_label, getResources().getString(R.string.please_enter_valid_email_id), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        return false;
                    }
                }
            }
            return true;
        }

    }

    @Override
    public void updateProgressMesage(String progressMessage) {

    }

    /**
     * Called by UserManagementAction with a text result and posted to the UI thread because it
     * touches views and fragments. It closes the progress dialog in both outcomes.
     */
    @Override
    public void onActionResult(ActionResult result, final String resultMessage) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                MessageModel actionModel = null;
                try {
                    actionModel = DorbevioApplication.getModelToTakeActions();
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
                if (result == ActionResult.SUCCESS) {
                    Bundle bundle = new Bundle();
                    // The next fragment gets a flag marking a password reset, the dial code
                    // without the plus, and the OTP from the SMS event, which may be null.
                    bundle.putBoolean("REQUESTING_RESET_PASSWORD", true);
                    bundle.putString("country_isd_code", countryIsdCode);
                    bundle.putString("requested_otp", myOTP);
                    ValidateOTPFragment validateOTPFragment = new ValidateOTPFragment();
                    validateOTPFragment.setArguments(bundle);

                    // The container is replaced only when the stored model is an OTP request, so a
                    // success for another request type leaves this screen in place.
                    if (actionModel.getRequestType() == RequestTypes.OTP_REQ) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_container, validateOTPFragment).commit();
                    }
                } else if (result == ActionResult.FAILED) {
                    AlertUtil.showAlert(getActivity(), R.string.title_frgt_pswd, resultMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }


    @Override
    public void onActionResult(final ActionResult result, final Bundle bundle) {

    }

    @Override
    public void onActionResult(ActionResult result, final Exception e) {

    }

    /**
     * Handles results carrying an object. Only a failure with a list of ErrorMessage shows an
     * alert, using the first entry's description; a null message or an empty list shows nothing.
     */
    @Override
    public void onActionResult(final ActionResult result, final Object resultMessage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    if (result == ActionResult.FAILED) {
                        if (null == resultMessage) {
                            return;
                        }
                        // An exception thrown while handling the result, such as a list holding
                        // another element type, is caught below and shown as an alert.
                        if (resultMessage instanceof List) {
                            List<ErrorMessage> errorMessages = (List<ErrorMessage>) resultMessage;
                            if (null != errorMessages && errorMessages.size() > 0) {
                                ErrorMessage message = errorMessages.get(0);
                                AlertUtil.showAlert(getActivity(), R.string.forgot_password, message.getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), R.string.forgot_password, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }


    /**
     * These two strings are the only values loginPrinciple takes. The mode switcher and
     * isDataValid compare against them with equals.
     */
    private final String MOBILE = "mobile";
    private final String EMAIL = "email";
    private String loginPrinciple = MOBILE;
}
