package com.dorbevio.vendor.ui.screens;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.UserAuthModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.networking.util.RestConstants;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import okhttp3.Call;

/**
 * Base of the app's screens: the action bar title, progress dialog, soft keypad, the date picker
 * (dialog 1111), the SIM's country, the OTP SMS permission, logout and the document viewer. The
 * screen in front is kept in instance, so that code without a screen of its own (REST calls,
 * token expiry) can show alerts on it.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    protected static final String TAG = BaseFragmentActivity.class.getName();

    private static final int DATE_PICKER_DIALOG_ID = 1111;
    private static final int SMS_PERMISSION_REQUEST_CODE = 203;

    /**
     * The screen most recently created or resumed; cleared when that screen is destroyed.
     */
    public static BaseFragmentActivity instance;

    public ConnectivityManager mSystemService;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private EditText dateResultTarget;
    private Date datePickerStartDate;
    private boolean isSmsPermissionAsked;
    private int lastResultRequestCode;
    private Intent lastResultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mSystemService = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Modal spinner titled with the message. Show and dismiss are posted to the main thread in
     * call order, so any thread may call them and a dismiss always finds the dialog shown before
     * it.
     */
    public void showProgressDialog(Context context, String message) {
        showProgressDialog(context, message, false, null);
    }

    public void showProgressDialog(final Context context, final String message, final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(message);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(cancelable);
                progressDialog.setOnCancelListener(onCancelListener);
                progressDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void hideSoftKeyPad() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    focusedView.clearFocus();
                }
            }
        });
    }

    /**
     * Titles the screen. The app has no navigation drawer layout, so the content is left where
     * the screen's own layout put it; showHomeAsUp adds the action bar's back arrow, which acts
     * as the back key. headerView is null at every call and takes no part.
     */
    public void setUpNavigationDrawer(String title, View headerView, FrameLayout content, boolean showHomeAsUp) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    protected void setUpNavigationDrawer(String title, FrameLayout content) {
        setUpNavigationDrawer(title, null, content, false);
    }

    protected void setUpNavigationDrawer(String title, boolean showHomeAsUp) {
        setUpNavigationDrawer(title, null, null, showHomeAsUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The action bar's own toolbar (the theme's window action bar); null before setContentView.
     */
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(androidx.appcompat.R.id.action_bar);
    }

    protected void setToolbarBackground(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    protected void setToolbarTitleColor(int color) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
        }
    }

    /**
     * Dial code (digits only) of the SIM's country, "91" without a SIM or for an unknown country.
     */
    public static String getCountryDialCode() {
        return MixPanelUtils.getCountryDialCode();
    }

    /**
     * Lower-case ISO code of the SIM's country, which names its flag drawable. Without a SIM it
     * is the country of getCountryDialCode() in R.array.CountryCodes ("dialCode,ISO" entries).
     */
    public String getCountryID() {
        String countryId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        if (countryId == null || countryId.length() == 0) {
            countryId = "";
            String dialCode = getCountryDialCode();
            for (String countryCode : getResources().getStringArray(R.array.CountryCodes)) {
                String[] dialCodeAndId = countryCode.split(",");
                if (dialCodeAndId[0].trim().equals(dialCode)) {
                    countryId = dialCodeAndId[1].trim();
                    break;
                }
            }
        }
        return countryId.toLowerCase();
    }

    /**
     * The OTP SMS reaches the OTP screens through the manifest's SmsReceiver, which posts it as an
     * SmsModel on the EventBus. That needs the RECEIVE_SMS permission, asked for here, once per
     * screen.
     */
    public void startSMSListener(Context context) {
        if (!isSmsPermissionAsked && ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            isSmsPermissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, SMS_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Logs the user out on this device: with callServer the backend session is ended first
     * (POST /auth/logout; the device goes with the request's Device-Id header), whatever it
     * answers. Then the security-update flag is cleared, the user is marked logged out, and
     * Util's login-screen path clears the token, opens the login screen over a new task and
     * resets the tables.
     */
    protected void proceedToLogout(final Activity activity, boolean callServer) {
        if (!callServer) {
            AccessPreferences.put(activity, "IS_MAJOR_SECURITY_RELEASED", false);
            AccessPreferences.put(activity, ApplicationConstants.IS_USER_LOGGED_IN, ApplicationConstants.USER_LOGGED_OUT);
            Util.launchLoginScreen(activity);
            return;
        }
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String message) {
                LOG.d(TAG, "Logout: " + result);
                logoutLocally(activity);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LOG.d(TAG, "Logout: " + e.getMessage());
                logoutLocally(activity);
            }
        });
        try {
            UserAuthModel userAuthModel = new UserAuthModel();
            userAuthModel.setRequestType(RequestTypes.LOGOUT_REQ);
            new UserManagementAction().addCommonRequestParameters(userAuthModel);
            restCall.post(this, true, getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + RestConstants.LOGOUT_URL, JSONAdaptor.toJSON(userAuthModel));
        } catch (IOException | DorbevioException e) {
            LOG.d(TAG, "Logout: " + e.getMessage());
            proceedToLogout(activity, false);
        }
    }

    private void logoutLocally(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                proceedToLogout(activity, false);
            }
        });
    }

    protected void logout() {
        proceedToLogout(this, true);
    }

    protected void logoutWithDeRegisteringDevice(Activity activity) {
        proceedToLogout(activity, true);
    }

    /**
     * Opens the user's mail app with the given text as the subject.
     */
    protected void sendEmail(String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, message);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.cannot_send_mail, Toast.LENGTH_LONG).show();
        }
    }

    public void logMixpanelTrackdetails(String eventTag, HashMap<String, String> properties) {
        new MixPanelUtils().logMixpanelTrackDetails(eventTag, properties);
    }

    public void logMixpanelTrackdetails(Context context, String eventTag, Map<String, String> properties) {
        new MixPanelUtils().logMixpanelTrackDetails(context, eventTag, properties == null ? null : new HashMap<>(properties));
    }

    public void registerUserToIntercom(String userId) {
        Intercom.client().registerIdentifiedUser(Registration.create().withUserId(userId));
    }

    /**
     * Opens the document in DocumentsFullViewActivity, which reads it from its static slot.
     */
    public void showFullScreen(DocumentModel documentModel) {
        DocumentsFullViewActivity.setSelectedDocument(documentModel);
        startActivity(new Intent(this, DocumentsFullViewActivity.class));
    }

    public void removeEditTextError(EditText editText) {
        editText.setError(null);
    }

    /**
     * From now on, typing in the field clears the error that the layout shows.
     */
    public void checkAndRemoveEditTextError(EditText editText, final TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textInputLayout.getError() != null) {
                    textInputLayout.setError(null);
                }
            }
        });
    }

    /**
     * Makes the next showDialog(1111) pick a date for the given field, written as dd-MM-yyyy. The
     * picker opens on startDate, or on today when it is null. The flag (false at every call) takes
     * no part.
     */
    public void setDateResultTo(EditText target, Date startDate, boolean flag) {
        dateResultTarget = target;
        datePickerStartDate = startDate;
        removeDialog(DATE_PICKER_DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != DATE_PICKER_DIALOG_ID || dateResultTarget == null) {
            return super.onCreateDialog(id);
        }
        Calendar calendar = Calendar.getInstance();
        if (datePickerStartDate != null) {
            calendar.setTime(datePickerStartDate);
        }
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                dateResultTarget.setText(DateUtil.convertDateToDateStr(picked.getTime(), "dd-MM-yyyy"));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The business name of the logged-in user's profile.
     */
    public String getBusinessName() {
        String businessName = Application.getInstance().getBusinessName();
        if (businessName == null || businessName.length() == 0) {
            try {
                businessName = BusinessProfileTable.getStringColumnValue(BusinessProfileTable.COLUMN_BUSINESS_NAME,
                        BusinessProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
        }
        return businessName;
    }

    /**
     * Remembered so that a permission asked for while handling this result can resume it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lastResultRequestCode = requestCode;
        lastResultData = resultCode == RESULT_OK ? data : null;
    }

    /**
     * The attachment screens ask for a permission (requests 201 and 202) while handling an
     * activity result; once it is granted they get that result again, and so carry on where they
     * stopped. Other permission requests replay nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode == 201 || requestCode == 202) && lastResultData != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent data = lastResultData;
            lastResultData = null;
            onActivityResult(lastResultRequestCode, RESULT_OK, data);
        }
    }

    /**
     * Lets a number have at most two digits after its decimal point.
     */
    public static class DecimalDigitsInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
            return result.matches("[0-9]*(\\.[0-9]{0,2})?") ? null : "";
        }
    }
}
