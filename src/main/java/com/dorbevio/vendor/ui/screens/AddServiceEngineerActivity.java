/*
 * Runs the screen that creates or edits a service engineer user: a form with name, dial code,
 * mobile number, email and a required profile picture. onCreate reads an optional JSON user from
 * the intent, fills the form in edit mode and wires the picture and save listeners. The picture
 * path runs from addCaptureImageListener's dialog to capturePhoto or browseFile, back through
 * onActivityResult, then UpdateImage copies the file into user storage and
 * ProcessUpdatedProfilePic builds a Base64 DocumentModel stored in documentModelHashMap under the
 * profile type. On save, validateAndProceed checks the network and isDataValid, which needs that
 * map entry, then builds a UserModel. addServiceEngineer then sends a PUT to /user/{guid} when a
 * guid exists and a POST to /user/signup otherwise. Shared mutable state (documentType,
 * selectedDocument, profilePicFilePath, isProfilePicUpdated, the two document maps) ties these
 * steps together, so they must run in this order.
 */
package com.dorbevio.vendor.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.RoleModel;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelResponse;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.DeviceScreenResolutionUtil;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AddServiceEngineerActivity extends BaseFragmentActivity {

    /**
     * Log tag used by LOG.d calls in this activity.
     */
    private static final String TAG = AddServiceEngineerActivity.class.getSimpleName();
    /**
     * Boolean intent extra key. When true the title switches to the edit label, and the saved user
     * carries the guid of the user passed in.
     */
    public static final String IS_EDIT_SERVICE_ENGINEER = "isEditServiceEngineer";
    /**
     * Starts as the add label and becomes the edit label in onCreate. It is used as the title of
     * most alerts raised here.
     */
    private String screenTitle = "";
    private TextInputLayout serviceEngineerNameInputLay;
    private TextInputEditText serviceEngineerNameEt;
    private LinearLayout countryCodeLay;
    private AppCompatImageView countryFlagIv;
    private AppCompatTextView countryFlagTv;
    private AppCompatTextView countryISDCodeTv;
    private TextInputLayout mobileNumberInputLay;
    private TextInputEditText mobileNumberEt;
    private TextInputLayout emailInputLay;
    private TextInputEditText emailEt;
    private RelativeLayout addProfilePicLayout;
    private RelativeLayout editProfilePicLayout;
    private AppCompatImageView editProfilePicIv;
    private AppCompatImageView profilePicIv;
    private AppCompatButton saveButton;
    private RelativeLayout mainLayout;
    private ScrollView mScrollView;
    /**
     * Raw entries of R.array.CountryCodes. onCreate splits each one on commas and maps the first
     * field to the second, so each entry needs at least one comma.
     */
    private List<String> countryCodesList;
    private HashMap<String, String> countriesCodesMap;
    private String selectedCountryISOCode;
    private boolean isEditServiceEngineer;
    /**
     * User decoded from the "serv_engr_report" extra. Its guid selects PUT over POST, and its
     * profile image guid and documentId are copied into a replacement picture document.
     */
    private UserModel editServiceEngineer;
    /**
     * Keyed by document type code. deleteDocumentFromList adds only documents that were not NEW,
     * after marking them DELETED.
     */
    private HashMap<Integer, DocumentModel> deletedDocuments;
    /**
     * Current documents keyed by DocumentType code. The USER_PROFILE entry is what isDataValid
     * requires and what the picture dialog inspects to choose its options.
     */
    private HashMap<Integer, DocumentModel> documentModelHashMap;
    /**
     * Last document built by ProcessUpdatedProfilePic. validateAndProceed attaches it to the
     * request as the user's profile image when it is non-null.
     */
    private DocumentModel selectedDocument;
    /**
     * Absolute path of the copy written by UpdateImage. ProcessUpdatedProfilePic reads and encodes
     * this file.
     */
    private String profilePicFilePath;
    /**
     * Folder where viewProfilePic stores downloaded pictures before showing them full screen.
     */
    private String applicationUserFolderPath;
    /**
     * Set true after a successful copy in UpdateImage or after a remote picture deletion.
     * UpdateImage returns its path only while this is true, and ProcessUpdatedProfilePic resets it
     * to false once its document is stored.
     */
    private boolean isProfilePicUpdated;
    private String documentTypeString;
    /**
     * Document type code set by the picture listener, always USER_PROFILE there. It is the key for
     * documentModelHashMap and decides browseFile's document-browse flag.
     */
    private int documentType;
    /**
     * Becomes true once a remote picture has been removed from the map. A later deletion of a
     * local file then also sets isProfilePicUpdated.
     */
    private boolean serverProfilePicMarkedDeleted;

    /**
     * Mode checks in this class go through this accessor, which reads the flag set from the intent
     * in onCreate.
     */
    public boolean isEditServiceEngineer() {
        return isEditServiceEngineer;
    }

    /**
     * Runs at construction, before onCreate. The folder comes from the preference stored under the
     * current user's mobile number, falling back to the application's default folder for that
     * number, so Application and the app context must already be set up.
     */
    public AddServiceEngineerActivity() {
        this.applicationUserFolderPath = AccessPreferences.get(DorbevioApplication.getContext(), Application.getInstance().getMobileNumber(), DorbevioApplication.getDefaultApplicationUserFolderPath(Application.getInstance().getMobileNumber()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_engineer);
        // Builds a lookup from the first comma-separated field of each entry to its second. For an
        // entry "a,b,c" the key is "a" and the value is "b"; later fields are ignored.
        countryCodesList = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));
        countriesCodesMap = new HashMap<>();
        for (String ccodes : countryCodesList) {
            String arr[] = ccodes.split(",");
            countriesCodesMap.put(arr[0], arr[1]);
        }

        // Reads the edit flag and the optional JSON user. With no "serv_engr_report" extra,
        // editServiceEngineer stays null and the form starts empty.
        if (getIntent() != null) {
            Gson gson = new Gson();
            String reportString = getIntent().getStringExtra("serv_engr_report");
            isEditServiceEngineer = getIntent().getBooleanExtra(IS_EDIT_SERVICE_ENGINEER, false);
            if (reportString != null) {
                // Gson maps the JSON onto UserModel fields by name.
                editServiceEngineer = gson.fromJson(reportString, UserModel.class);
            }
        }
        screenTitle = getResources().getString(R.string.add_service_engineer_label);
        if (isEditServiceEngineer()) {
            screenTitle = getResources().getString(R.string.edit_service_engineer_label);
        }
        // The title must be final before this call. initViews runs next, so every view exists
        // before updateUIWithDetails touches it.
        setUpNavigationDrawer(screenTitle, null, null, false);
        initViews();

        // The form is pre-filled only in edit mode with a non-empty guid. Otherwise it keeps the
        // defaults set in initViews.
        if(isEditServiceEngineer() && editServiceEngineer.getGuid()!=null && editServiceEngineer.getGuid().length()>0){
            updateUIWithDetails(editServiceEngineer.getGuid(),editServiceEngineer);
        }

        // The maps are created after the form is filled, so the fill does not depend on them. Both
        // must exist before any picture action or save.
        documentModelHashMap = new HashMap<>();
        deletedDocuments = new HashMap<>();
        // Both the add layout and the edit icon share one listener, which branches on view id.
        addProfilePicLayout.setOnClickListener(addCaptureImageListener);
        editProfilePicIv.setOnClickListener(addCaptureImageListener);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, which may show alerts or move focus.
                hideSoftKeyPad();
                validateAndProceed();
            }
        });

    }

    /**
     * Checks run in a fixed order: network first, then the form, then the request is built. For
     * example, with no active network an alert appears and no field is validated.
     */
    private void validateAndProceed() {
        // A null active network info is treated as having no connection at all.
        NetworkInfo activeNetwork = mSystemService.getActiveNetworkInfo();
        if (activeNetwork == null) {
            AlertUtil.showAlert(this, R.string.no_network_title, R.string.no_network_message, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
            return;
        }
        // isDataValid already shows the error and moves focus, so this only stops the save.
        if (!isDataValid()) {
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        }

        UserModel userModel = new UserModel();
        // The whole name field goes into firstName and no last name is set. "Asha Rao" is sent as
        // firstName "Asha Rao".
        userModel.setFirstName(EditTextUtils.getText(serviceEngineerNameEt));
        // The displayed dial code must be digits after the plus sign; anything else makes parseInt throw.
        userModel.setIsdCode(Integer.parseInt(countryISDCodeTv.getText().toString().replace("+", "")));
        userModel.setMobile(EditTextUtils.getText(mobileNumberEt));
        userModel.setEmail(EditTextUtils.getText(emailEt));
        // The user id comes from the signed-in profile and not from the engineer being edited.
        userModel.setUserId(Application.getInstance().getUserProfileUserIdOrGuid());
        // With no processed picture, the request carries no profile image field.
        if(selectedDocument!=null) {
            userModel.setUserProfileImage(selectedDocument);
        }

        // The guid is copied only in edit mode. addServiceEngineer uses its presence to pick PUT
        // or POST.
        if (isEditServiceEngineer()) {
            userModel.setGuid(editServiceEngineer.getGuid());
        }

        userModel.setTenantId(Application.getInstance().getTenantId());
        // Fixed role identifier of the service engineer role
        userModel.setRoleGuid("a8701d1f-3639-4e15-a32b-33c2ecebef4c");
        // The role object repeats the same guid as roleGuid, with the service engineer role name.
        RoleModel roleModel = new RoleModel();
        roleModel.setName("ROLE_SERVICE_ENGINEER");
        roleModel.setGuid("a8701d1f-3639-4e15-a32b-33c2ecebef4c");
        userModel.setRole(roleModel);

        addServiceEngineer(userModel);

    }

    /**
     * Registers the response listener first, then serializes and sends the user. The listener
     * alone handles success and server errors.
     */
    private void addServiceEngineer(UserModel userModel) {
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(AddServiceEngineerActivity.this, screenTitle, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String resultMessage, List<ErrorMessage> errorMessagesList, String internalErrorMessage) {
                // Every result other than FAILED or EXCEPTION is taken as a body to parse.
                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, resultMessage + "");
                        // The saved user is read from the response's message field. A parse
                        // failure lands in the catch below.
                        UserModelResponse userModelResponse = JSONAdaptor.fromJSON(resultMessage, UserModelResponse.class);
                        UserModel userModel = userModelResponse.getMessage();
                        if (userModel != null) {
                            // Success needs a returned user with a non-empty guid. A missing user
                            // or guid shows the generic connection error instead.
                            if (userModel.getGuid() != null && userModel.getGuid().length() > 0) {
                                OnClickListener mOnClickListener = new OnClickListener() {
                                    @Override
                                    public void onClick(DialogPlus dialog, View view) {
                                        // Only the positive button acts. It sets a static flag for
                                        // the previous screen and closes this one.
                                        if (view.getId() == R.id.positive_btn) {
                                            dialog.dismiss();
                                            if (!isEditServiceEngineer()) {
                                                // In add mode
                                                // ServiceEngineersReportsActivity.IS_ADD_ITEM is set
                                                // to true; in edit mode
                                                // ServiceEngineerReportDetailsActivity.IS_EDIT_SUCCESS
                                                // is set to true.
                                                ServiceEngineersReportsActivity.IS_ADD_ITEM = true;
                                            } else {
                                                ServiceEngineerReportDetailsActivity.IS_EDIT_SUCCESS = true;
                                            }
                                            finish();
                                        }
                                    }
                                };
                                // The success text depends on the mode: added for a create,
                                // updated for an edit.
                                String dialogMsg = getResources().getString(R.string.service_engineer_added_successfully);
                                if (isEditServiceEngineer()) {
                                    dialogMsg = getResources().getString(R.string.service_engineer_details_updated_successfully);

                                }

                                AlertUtil.showAlert(AddServiceEngineerActivity.this, screenTitle, dialogMsg, getResources().getString(R.string.ok), mOnClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());

                            } else
                                showServerError(getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                        } else
                            showServerError(getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    } catch (Exception e) {
                        // Parse or handling errors dismiss progress and show the exception text
                        // with the failed icon.
                        dismissProgressDialog();
                        e.printStackTrace();
                        showServerError(e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {
                    // For FAILED or EXCEPTION, the description of the first server error message
                    // is shown.
                    dismissProgressDialog();
                    AlertUtil.showAlert(AddServiceEngineerActivity.this, screenTitle,
                            errorMessagesList.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                }
            }
        });
        try {
            // Common request fields are added to userModel before toJSON, so whatever that call
            // sets ends up in the body.
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(userModel);
            // A non-empty guid sends a PUT to /user/{guid}; otherwise a POST goes to /user/signup.
            // Editing guid "abc" sends a PUT to backend + "/user/abc".
            if (userModel.getGuid() != null && userModel.getGuid().length() > 0) {
                restCall.put(AddServiceEngineerActivity.this, true, "Updating Service Engineer Details", DorbevioApplication.getApplication().getBackendUrl() + "/user/" + userModel.getGuid(), JSONAdaptor.toJSON(userModel));
            } else {
                restCall.post(AddServiceEngineerActivity.this, true, "Creating Service Engineer Details", DorbevioApplication.getApplication().getBackendUrl() + "/user/signup", JSONAdaptor.toJSON(userModel));
            }
        } catch (IOException e) {
            // Errors from building or sending the request, IOException and DorbevioException
            // alike, dismiss progress and show the message with the failed icon.
            dismissProgressDialog();
            e.printStackTrace();
            showServerError(e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            showServerError(e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }

    }

    /**
     * Shows an alert titled with the current screen title and the given icon code.
     */
    private void showServerError(String message, String dialogcode) {
        AlertUtil.showAlert(this, screenTitle, message, dialogcode);
    }

    /**
     * Validates in a fixed order: name, mobile present, mobile format, email present, email
     * format, profile picture. The first failure sets an error and focus and returns false; true
     * only if all checks pass.
     */
    private boolean isDataValid() {
        // Never set true. It is returned only from the name-failure branch.
        boolean validationStatus = false;
        String svalidation;

        svalidation = Validator.isPersonNameValid(EditTextUtils.getText(serviceEngineerNameEt), getResources().getInteger(R.integer.NAME_MIN_LENGTH), getResources().getInteger(R.integer.NAME_MAX_LENGTH));
        // Null, Validator.valid and Validator.invalid all count as an accepted name.
        if (svalidation == null || svalidation.equals(Validator.valid) || svalidation.equals(Validator.invalid)) {
            // An empty mobile field gets its own message before the format check runs.
            if (EditTextUtils.getText(mobileNumberEt).isEmpty()) {
                mobileNumberInputLay.setError(getString(R.string.enter_contact_no));
                mobileNumberEt.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                // Focus is first parked on the root layout and then given to the failing field.
                clearEditTextsFocus();
                mobileNumberEt.requestFocus();
                return false;
            }

            // The validator returns a message. A blank or whitespace-only result means valid; null
            // or any text fails, and the text becomes the field error.
            svalidation = Validator.isMobileNumValid(EditTextUtils.getText(mobileNumberEt), this, true);
            if (svalidation == null || svalidation.trim().length() > 0) {
                mobileNumberInputLay.setError(svalidation);
                mobileNumberEt.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                clearEditTextsFocus();
                mobileNumberEt.requestFocus();
                return false;
            }

            // Email is checked only after the mobile checks pass: first for presence, then for
            // format.
            if (EditTextUtils.getText(emailEt).isEmpty()) {
                emailInputLay.setError(getResources().getString(R.string.email_id_empty));
                emailEt.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                clearEditTextsFocus();
                emailEt.requestFocus();
                return false;
            }

            if (!Validator.isValidEmail(EditTextUtils.getText(emailEt))) {
                emailInputLay.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailEt.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                clearEditTextsFocus();
                emailEt.requestFocus();
                return false;
            }

            // A picture is required. It counts only once a USER_PROFILE entry exists in
            // documentModelHashMap, which ProcessUpdatedProfilePic or a completed download in
            // viewProfilePic puts there.
            if (documentModelHashMap == null || documentModelHashMap.get(DocumentType.USER_PROFILE.getCode()) == null) {
                AlertUtil.showAlert(this, screenTitle, getResources().getString(R.string.please_add_service_engineer_profile_pic), DialogIconCodes.DIALOG_FAILED.getIconCode());
                return false;
            }

            return true;

        } else {

            // Each name error code maps to its message. Min and max errors append the configured
            // limit, so a limit of 3 reads "<message> 3 characters.", and any other code is shown
            // after "Name ".
            if (svalidation.equals(Validator.empty)) {
                serviceEngineerNameInputLay.setError(getResources().getString(R.string.please_enter_name));
                serviceEngineerNameEt.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            } else if (svalidation.equals(Validator.minError)) {
                serviceEngineerNameInputLay.setError(getResources().getString(R.string.name_should_be_of_minimum) + " " + getResources().getInteger(R.integer.NAME_MIN_LENGTH) + " characters.");
                serviceEngineerNameEt.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            } else if (svalidation.equals(Validator.maxError)) {
                serviceEngineerNameInputLay.setError(getResources().getString(R.string.name_max_count) + " " + getResources().getInteger(R.integer.NAME_MAX_LENGTH) + " characters.");
                serviceEngineerNameEt.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            } else {
                serviceEngineerNameInputLay.setError("Name " + svalidation);
                serviceEngineerNameEt.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            }
            clearEditTextsFocus();
            // On a name failure focus returns to the name field after it passes through the root
            // layout.
            serviceEngineerNameEt.requestFocus();
            return validationStatus;
        }
    }

    /**
     * Binds every view from the layout set in onCreate. It must run after setContentView and
     * before updateUIWithDetails or any listener setup.
     */
    private void initViews() {

        mainLayout = findViewById(R.id.main_lay);
        mScrollView = findViewById(R.id.scroll_view);
        serviceEngineerNameInputLay = findViewById(R.id.input_lay_service_engineer_name);
        serviceEngineerNameEt = findViewById(R.id.service_engineer_name_et);
        // Adds a red asterisk to the hint, applied after a short delay.
        addMandateMarkToEditTextHint(serviceEngineerNameInputLay, serviceEngineerNameEt, getResources().getString(R.string.service_engineer_name_label));
        countryCodeLay = findViewById(R.id.country_lay);

        countryFlagTv = findViewById(R.id.flag_tv);
        countryFlagIv = findViewById(R.id.flag_iv);
        countryISDCodeTv = findViewById(R.id.country_mobile_code_tv);

        // The flag image and the "+" dial code come from getCountryID and getCountryDialCode. This
        // text is later parsed on save.
        updateFlag(getCountryID());
        countryISDCodeTv.setText("+" + getCountryDialCode());

        mobileNumberInputLay = findViewById(R.id.input_lay_mobile_no);
        mobileNumberEt = findViewById(R.id.input_mobile_no);
        // Phone input type for the mobile field.
        mobileNumberEt.setInputType(InputType.TYPE_CLASS_PHONE);
        addMandateMarkToEditTextHint(mobileNumberInputLay, mobileNumberEt, getResources().getString(R.string.mobile_number_label));


        emailInputLay = findViewById(R.id.input_lay_email);
        emailEt = findViewById(R.id.email_et);
        addMandateMarkToEditTextHint(emailInputLay, emailEt, getResources().getString(R.string.email_hint));

        addProfilePicLayout = findViewById(R.id.add_profile_pic_rl);
        editProfilePicLayout = findViewById(R.id.edit_profile_pic_rl);
        editProfilePicIv = findViewById(R.id.edit_profile_pic_iv);
        profilePicIv = findViewById(R.id.profile_pic_iv);

        saveButton = findViewById(R.id.save_button);
        // Each input is registered with checkAndRemoveEditTextError together with its layout.
        checkAndRemoveEditTextError(serviceEngineerNameEt, serviceEngineerNameInputLay);
        checkAndRemoveEditTextError(mobileNumberEt, mobileNumberInputLay);
        checkAndRemoveEditTextError(emailEt, emailInputLay);
    }


    /**
     * Runs its work on the UI thread, so it is safe to call from a network callback such as
     * fetchServiceEngineerDetails.
     */
    private void updateUIWithDetails(final String guid, final UserModel serviceEngineer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The picture area starts in add state and switches to edit state only when a
                // viewable profile image with a non-empty path exists.
                addProfilePicLayout.setVisibility(View.VISIBLE);
                editProfilePicLayout.setVisibility(View.GONE);
                addProfilePicLayout.setOnClickListener(addCaptureImageListener);
                if (serviceEngineer != null) {
                    if (serviceEngineer.getFirstName() != null) {
                        // The name is first name, a space and last name. A null last name gives
                        // "Asha " with a trailing space.
                        serviceEngineerNameEt.setText(serviceEngineer.getFirstName() + " " + (serviceEngineer.getLastName() != null ? serviceEngineer.getLastName() : ""));
                    }
                    if (serviceEngineer.getIsdCode() != null) {
                        // The displayed code is also the dial code sent on save.
                        countryISDCodeTv.setText("+" + serviceEngineer.getIsdCode());
                    }

                    if (serviceEngineer.getMobile() != null) {
                        mobileNumberEt.setText(serviceEngineer.getMobile());
                    }

                    if (serviceEngineer.getEmail() != null) {
                        emailEt.setText(serviceEngineer.getEmail());
                    }

                    // A user without a profile image shows the default picture and keeps the add
                    // layout.
                    if (serviceEngineer.getUserProfileImage() != null) {
                        DocumentModel documentModel = serviceEngineer.getUserProfileImage();
                        // A picture with DELETED status or null status is not shown at all, and
                        // the add layout stays visible.
                        if (documentModel != null && documentModel.getDocumentStatus() != null && isDocumentCanViewAble(documentModel.getDocumentStatus())) {
                            String thumbnailDocumentPath = documentModel.getDocumentPath();
                            if (thumbnailDocumentPath != null && thumbnailDocumentPath.length() > 0) {
                                addProfilePicLayout.setVisibility(View.GONE);
                                editProfilePicLayout.setVisibility(View.VISIBLE);
                                // The remote path is loaded with full disk caching, and the
                                // default image is used as placeholder and fallback.
                                Glide.with(AddServiceEngineerActivity.this)
                                        .load(thumbnailDocumentPath)
                                        .apply(RequestOptions.noTransformation()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .placeholder(R.drawable.prod_default_image)
                                                .fallback(R.drawable.prod_default_image)).into(profilePicIv);
                            } else {
                                // Any pending Glide load is cleared first, so a load still running
                                // cannot overwrite the default image.
                                Glide.with(AddServiceEngineerActivity.this).clear(profilePicIv);
                                profilePicIv.setImageDrawable(ContextCompat.getDrawable(AddServiceEngineerActivity.this, R.drawable.prod_default_image));
                            }
                        }
                    } else {
                        Glide.with(AddServiceEngineerActivity.this).clear(profilePicIv);
                        profilePicIv.setImageDrawable(ContextCompat.getDrawable(AddServiceEngineerActivity.this, R.drawable.prod_default_image));
                    }
                    // The edit icon is given the shared picture listener whether or not a picture
                    // loaded.
                    editProfilePicIv.setOnClickListener(addCaptureImageListener);
                }
            }
        });
    }


    /**
     * Returns true for every status code except DELETED.
     */
    private boolean isDocumentCanViewAble(int docStatus) {
        if (docStatus == Status.DELETED.getCode()) {
            return false;
        } else
            return true;
    }


    /**
     * A NEW document, never saved, is simply dropped. Any other status is marked DELETED and kept
     * in deletedDocuments. getDocumentStatus must be non-null, and DocumentTable entries of that
     * type are removed as well.
     */
    private void deleteDocumentFromList(int docType,DocumentModel documentModel) {
        if (!documentModel.getDocumentStatus().equals(Status.NEW.getCode())) {
            documentModel.setDocumentStatus(Status.DELETED.getCode());
            deletedDocuments.put(docType,documentModel);
        }
        documentModelHashMap.remove(docType);
        DocumentTable.removeAllDocsByType(docType);
    }

    /**
     * Opens the picture dialog. It records USER_PROFILE as documentType, wires browse, capture,
     * view and delete callbacks, and picks the offered options from the current map entry.
     */
    View.OnClickListener addCaptureImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideSoftKeyPad();
            switch (view.getId()) {
                case R.id.add_profile_pic_rl:
                case R.id.edit_profile_pic_iv:
                    documentType = DocumentType.USER_PROFILE.getCode();
                    // Tag that matches the storage folder name used by capturePhoto and
                    // browseFile.
                    documentTypeString = "TempBusinessLogo";
                    DialogPlusCommon dialogPlusCommon = new DialogPlusCommon(AddServiceEngineerActivity.this, new DialogPlusCommon.CallBackRequired() {
                        @Override
                        public void proceedWithBrowse() {
                            browseFile();
                        }

                        @Override
                        public void proceedWithPhotoCapture() {
                            capturePhoto();
                        }

                        @Override
                        public void viewPhotoClicked() {
                            // Viewing needs a stored entry with either a local file path or a
                            // remote document path. Otherwise a second dialog opens.
                            if (documentModelHashMap.get(documentType) != null && (documentModelHashMap.get(documentType).getFilePath() != null
                                    || documentModelHashMap.get(documentType).getDocumentPath() != null)) {
                                viewProfilePic(documentModelHashMap.get(documentType));
                            } else {
                                DialogPlusCommon dialogPlusCommon = new DialogPlusCommon(AddServiceEngineerActivity.this, new DialogPlusCommon.CallBackRequired() {
                                    @Override
                                    public void proceedWithBrowse() {
                                        browseFile();
                                    }

                                    @Override
                                    public void proceedWithPhotoCapture() {
                                        capturePhoto();
                                    }

                                    @Override
                                    public void viewPhotoClicked() {
                                        AlertUtil.showAlert(AddServiceEngineerActivity.this, screenTitle, getResources().getString(R.string.profile_pic_not_available), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    }

                                    @Override
                                    public void deleteCapturedDocument() {
                                    }
                                });
                                // The inner dialog offers view and delete only when the entry has
                                // a non-empty local path; otherwise it offers library and camera.
                                if (documentModelHashMap.get(documentType).getFilePath() != null && documentModelHashMap.get(documentType).getFilePath().length() > 0) {
                                    dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT,
                                            DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                                } else {
                                    dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY,
                                            DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                                }
                                dialogPlusCommon.show();
                            }
                        }

                        @Override
                        public void deleteCapturedDocument() {
                            // Deletion prefers the local path over the remote document path. With
                            // filePath "" and an http documentPath, the remote path is used, and
                            // because no such file exists the remote branch runs.
                            DocumentModel documentModel = documentModelHashMap.get(documentType);
                            String filePath = (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0) ? documentModel.getFilePath() : documentModel.getDocumentPath();
                            if (filePath != null) {
                                File file = new File(filePath);
                                // A local file is removed from disk. isProfilePicUpdated is set
                                // here only if a server picture was already marked deleted
                                // earlier.
                                if (file.exists()) {
                                    FileUtil.deleteFile(file);
                                    if (serverProfilePicMarkedDeleted)
                                        isProfilePicUpdated = true;
                                    deleteDocumentFromList(documentType,documentModel);
                                        // After removal the picture resets to the documents icon
                                        // and the add layout becomes clickable again.
                                        profilePicIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                        addProfilePicLayout.setVisibility(View.VISIBLE);
                                        addProfilePicLayout.setOnClickListener(addCaptureImageListener);
                                        editProfilePicLayout.setVisibility(View.GONE);

                                } else {
                                    // With no local file, a path that looks remote counts as the
                                    // server copy. Only the map entry is removed, and the pending
                                    // server deletion is remembered in
                                    // serverProfilePicMarkedDeleted.
                                    if ((filePath != null && (filePath.contains("http") || filePath.contains("https")))
                                            || (Util.isValid(filePath))) {
                                        deleteDocumentFromList(documentType,documentModel);
                                        serverProfilePicMarkedDeleted = true;
                                        isProfilePicUpdated = true;
                                        profilePicIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                        addProfilePicLayout.setVisibility(View.VISIBLE);
                                        addProfilePicLayout.setOnClickListener(addCaptureImageListener);
                                        editProfilePicLayout.setVisibility(View.GONE);
                                    } else {
                                        // With neither an existing local file nor a path that
                                        // looks remote, only a toast is shown and nothing is
                                        // removed.
                                        Toast.makeText(AddServiceEngineerActivity.this, "Document doesn't exists.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                // A document with no path at all shows the same toast.
                                Toast.makeText(AddServiceEngineerActivity.this, "Document doesn't exists.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // The main dialog offers view and delete when the stored entry has any
                    // non-empty path; with no entry or no path it offers library and camera. A
                    // first tap on an empty form gives library and camera.
                    DocumentModel documentModel = documentModelHashMap.get(documentType);
                    if (documentModel != null) {
                        String filePath = (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0) ? documentModel.getFilePath() : documentModel.getDocumentPath();
                        if (filePath != null && filePath.length() > 0) {
                            dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT,
                                    DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                        } else {
                            dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY,
                                    DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                        }

                    } else {
                        dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY,
                                DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                    }
                    // The listener reacts only to the two picture ids; other views do nothing.
                    dialogPlusCommon.show();
                    break;
            }
        }
    };

    /**
     * Starts the capture screen in mode 4, with a destination under the "TempBusinessLogo" storage
     * path. The result returns to onActivityResult under SCAN_CROP_BROWSE_WITH_ATTACHMENT.
     */
    private void capturePhoto() {
        String dstFilePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(this, ScanCropBrowseAttachmentActivity.class);
        Bundle b = new Bundle();
        b.putInt("selectContent", 4);
        b.putString("CapturedPhotoResultOrFilePathTag", dstFilePath);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", b);
        startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Starts the same screen in mode 5 for browsing. DOCUMENT_BROWSE_REQUIRED is true only for
     * INVOICE_SAMPLE, so from the profile picture listener it is false.
     */
    private void browseFile() {
        String dstFilePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(this, ScanCropBrowseAttachmentActivity.class);
        Bundle b = new Bundle();
        b.putInt("selectContent", 5);
        b.putBoolean("DOCUMENT_BROWSE_REQUIRED", documentType == DocumentType.INVOICE_SAMPLE.getCode());
        b.putString("CapturedPhotoResultOrFilePathTag", dstFilePath);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", b);
        startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Skips null or DELETED documents. A local path opens full screen at once; a remote-looking
     * path is first downloaded into applicationUserFolderPath.
     */
    private void viewProfilePic(final DocumentModel selectedDocument) {
        if (selectedDocument != null && selectedDocument.getDocumentStatus()!=null && selectedDocument.getDocumentStatus().intValue() != Status.DELETED.getCode()) {
            if (selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0) {
                showFullScreen(selectedDocument);
            } else if ((selectedDocument.getDocumentPath() != null && (selectedDocument.getDocumentPath().contains("http") || selectedDocument.getDocumentPath().contains("https")))
                    || (Util.isValid(selectedDocument.getDocumentPath()))) {
                // The target is name.extension in the user folder. Name "Business Logo" with
                // extension "jpg" becomes "<folder>/Business Logo.jpg".
                String filePathToStore = applicationUserFolderPath + File.separator + selectedDocument.getDocumentName() + "." + selectedDocument.getDocumentExtention();
                showProgressDialog(this, "Downloading File..");
                new DownloadFile().DownloadAsync(selectedDocument.getDocumentPath(), filePathToStore, new DownloadFile.DownloadFileListener() {
                    @Override
                    public void onDownloadCompleted(final Response response, String resultMessage) {
                        // The download callback may arrive off the main thread, so UI work is
                        // posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is dismissed after 50 ms and the viewer opens after 150
                                // ms, so the dialog is gone before the viewer shows.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                }, 50);

                                // An unsuccessful HTTP response shows an error and leaves the
                                // document unchanged.
                                if (!response.isSuccessful()) {
                                    AlertUtil.showAlert(AddServiceEngineerActivity.this, getResources().getString(R.string.document_view), getResources().getString(R.string.unable_to_download_doc), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                } else {
                                    selectedDocument.setFilePath(filePathToStore);
                                    // The downloaded copy is stored under the document's first
                                    // type code with its local path, so a later view uses the
                                    // local file. getDocumentTypes must be non-empty.
                                    documentModelHashMap.put(selectedDocument.getDocumentTypes().get(0), selectedDocument);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFullScreen(selectedDocument);
                                        }
                                    }, 150);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(IOException e, String fileName) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                AlertUtil.showAlert(AddServiceEngineerActivity.this, getResources().getString(R.string.document_view), getResources().getString(R.string.unable_to_download_doc), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the scan/crop/browse request is handled; any other result
        // is ignored silently.
        if (requestCode == ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            // The chosen file comes back as a Uri under the same key that carried the destination
            // path.
            Uri uri = data.getParcelableExtra("CapturedPhotoResultOrFilePathTag");
            if (uri != null) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    String urifilePath = uri.getPath();
                    // Files over the size limit are deleted and a warning is shown, so nothing is
                    // stored.
                    if (FileUtil.isFileSizeAcceptable(file)) {
                        // A path containing ".pdf" skips bitmap decoding and passes a null bitmap.
                        // Other files are decoded as ARGB_8888.
                        if (!uri.getPath().contains(".pdf")) {
                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap myBitmap = BitmapFactory.decodeFile(urifilePath, bitmapOptions);
                            updateImage(myBitmap, urifilePath);
                        } else {
                            updateImage(null, urifilePath);
                        }
                    } else {
                        if(file.exists()){
                            file.delete();
                        }
                        AlertUtil.showAlert(this, screenTitle, getResources().getString(R.string.max_file_length_warning_msg), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {
                    AlertUtil.showAlert(this, screenTitle, "Could not find the profile pic.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            } else {
                AlertUtil.showAlert(this, screenTitle, "Could not find the profile pic.", DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

        }
    }

    /**
     * Copies the chosen file off the main thread into the "Business Logo" storage path. On success
     * it starts ProcessUpdatedProfilePic and switches the picture area to edit state.
     */
    class UpdateImage extends AsyncTask<String, Void, String> {
        private Bitmap bitmap;

        UpdateImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }


        @Override
        protected void onPreExecute() {
            // The progress dialog shown here is dismissed in onPostExecute.
            showProgressDialog(AddServiceEngineerActivity.this, "Please wait..");
        }

        @Override
        protected String doInBackground(String... filePath) {
            String dstFilePath = null;
            try {
                String srcFilePath = filePath[0];
                if (srcFilePath != null) {
                    File srcFile = new File(srcFilePath);
                    if (srcFile.exists()) {
                        // The destination is the "Business Logo" path whatever the document type.
                        dstFilePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("Business Logo");
                        if (documentType == DocumentType.USER_PROFILE.getCode()) {
                            dstFilePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("Business Logo");
                        }

                        File dstFile = new File(dstFilePath);
                        // An existing destination is deleted and recreated empty before the copy,
                        // so each pick replaces the previous file.
                        if (dstFile.exists()) {
                            dstFile.delete();
                            dstFile.createNewFile();
                        }

                        FileUtil.copyFile(srcFile, dstFile);
                        profilePicFilePath = dstFile.getAbsolutePath();
                        // The copy succeeded, so the path is stored for ProcessUpdatedProfilePic.
                        isProfilePicUpdated = true;

                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Exceptions are only printed. The path is returned only while isProfilePicUpdated is
            // true; otherwise null is returned and onPostExecute does nothing.
            return isProfilePicUpdated ? profilePicFilePath : null;

        }

        @Override
        protected void onPostExecute(String resultFilePath) {
            dismissProgressDialog();
            if (resultFilePath != null) {
                // The document is built in a separate task. The map entry used by validation
                // appears only when that task finishes.
                new ProcessUpdatedProfilePic(bitmap).execute();
                editProfilePicLayout.setVisibility(View.VISIBLE);
                addProfilePicLayout.setVisibility(View.GONE);
                // The add layout loses its listener, so the edit icon and the picture open the
                // dialog from now on.
                addProfilePicLayout.setOnClickListener(null);
                editProfilePicIv.setOnClickListener(addCaptureImageListener);
                loadProfilePic(profilePicIv,resultFilePath);
            }
        }
    }

    private void updateImage(Bitmap myBitmap, String filepath) {
        new UpdateImage(myBitmap).execute(filepath);
    }


    /**
     * Each pick overwrites the same file path. A time-based signature and skipping the memory
     * cache force Glide to read the new file instead of a cached image.
     */
    private void loadProfilePic(ImageView imageView , String imagePath) {
            Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .apply(RequestOptions.noTransformation()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_photo_frame)
                            .fallback(R.drawable.ic_photo_frame)).into(imageView);

            // The picture itself also opens the picture dialog.
            imageView.setOnClickListener(addCaptureImageListener);
    }


    /**
     * Builds the profile DocumentModel with Base64 file data in the background, then publishes it
     * to selectedDocument and documentModelHashMap on the main thread.
     */
    class ProcessUpdatedProfilePic extends AsyncTask<Void, Void, Exception> {
        private Bitmap bitmap;
        private DocumentModel processedDocument;

        ProcessUpdatedProfilePic(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Exception doInBackground(Void... voids) {
            Exception exception = null;
            try {
                // This local variable shadows the field, so the field changes only in
                // onPostExecute.
                DocumentModel selectedDocument = new DocumentModel();
                selectedDocument.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
                // Starts as NEW. If the existing user's image has a documentId, status becomes
                // UPDATED and the guid and id are reused, so the server replaces that document.
                selectedDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
                selectedDocument.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
                // Extension "jpg" and name "Business Logo" are set whatever file was picked.
                selectedDocument.setDocumentExtention("jpg");
                selectedDocument.setDocumentType(DocumentType.USER_PROFILE.getCode());
                selectedDocument.setDocumentName("Business Logo");
                if (editServiceEngineer != null && editServiceEngineer.getUserProfileImage() != null) {
                    if (editServiceEngineer.getUserProfileImage().getGuid() != null && editServiceEngineer.getUserProfileImage().getGuid().length() > 0) {
                        selectedDocument.setGuid(editServiceEngineer.getUserProfileImage().getGuid());
                    }

                    if (editServiceEngineer.getUserProfileImage().getDocumentId() != null) {
                        selectedDocument.setDocumentId(editServiceEngineer.getUserProfileImage().getDocumentId());
                        selectedDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.UPDATED.getCode());
                    }

                }

                if (profilePicFilePath != null && profilePicFilePath.length() > 0) {
                    selectedDocument.setFilePath(profilePicFilePath);
                    // The file written by UpdateImage is read and encoded here, off the main
                    // thread.
                    selectedDocument.setDocumentData(FileUtil.encodeFileToBase64BinaryString(new File(profilePicFilePath)));
                }
                processedDocument = selectedDocument;
            } catch (IOException ex) {
                exception = ex;
                ex.printStackTrace();
            } catch (Exception ex) {
                exception = ex;
                ex.printStackTrace();
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // processedDocument stays null if an exception was thrown, and then nothing is stored
            // and validation still lacks a picture.
            if (processedDocument != null) {
                selectedDocument = processedDocument;
                documentModelHashMap.put(documentType, selectedDocument);

                // The flag is cleared so a later failed copy in UpdateImage returns null.
                isProfilePicUpdated = false;
            }
        }
    }

    /**
     * After 50 ms, hint + "*" is built with only the asterisk in red. An unfocused empty field
     * shows it inside the EditText; a filled or focused field shows it on the layout. "Email"
     * becomes "Email*".
     */
    private void addMandateMarkToEditTextHint(final TextInputLayout textInputLay, final EditText editText, final String hintText) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final SpannableString spString = new SpannableString(hintText + "*");
                // The span runs from length-1 to length, covering only the appended asterisk.
                spString.setSpan(new ForegroundColorSpan(Color.RED), spString.length() - 1, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The initial placement depends on focus and content when the delayed task runs.
                if (!editText.hasFocus()) {
                    editText.setHint(spString);
                    if (EditTextUtils.getText(editText).length() == 0) {
                        textInputLay.setHint("");
                        editText.setHint(spString);
                    } else if (EditTextUtils.getText(editText).length() > 0) {
                        textInputLay.setHint(spString);
                        editText.setHint("");
                    }
                } else {
                    textInputLay.setHint(spString);
                }


                // Replaces any focus listener already on the field. Gaining focus moves the hint
                // to the layout; losing focus while empty moves it back inside.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            textInputLay.setHint(spString);
                            editText.setHint("");
                        } else {
                            if (EditTextUtils.getText(editText).length() == 0) {
                                textInputLay.setHint("");
                                editText.setHint(spString);
                            }
                        }
                    }
                });
            }
        }, 50);
    }

    /**
     * Makes the root layout focusable and gives it focus, taking focus off any input field.
     */
    private void clearEditTextsFocus() {
        mainLayout.setFocusable(true);
        mainLayout.setFocusableInTouchMode(true);
        mainLayout.setClickable(true);
        mainLayout.requestFocus();
    }

    /**
     * Looks up a drawable by name; getIdentifier returns 0 when none exists. It is drawn
     * circle-cropped at 30 dp square and always reloaded because of the time-based signature.
     */
    private void updateFlag(String flagname) {
        int flag = getResources().getIdentifier("drawable/" + flagname, null, getPackageName());
        Glide.with(AddServiceEngineerActivity.this)
                .load(flag)
                .apply(RequestOptions.noTransformation()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .skipMemoryCache(true)
                        .circleCrop().override(DeviceScreenResolutionUtil.getValueInPx(30, AddServiceEngineerActivity.this), DeviceScreenResolutionUtil.getValueInPx(30, AddServiceEngineerActivity.this)))
                .into(countryFlagIv);
    }

    /**
     * Fetches a user with GET /user/{guid} and fills the form through updateUIWithDetails. An
     * empty body or a missing message calls showErrorDialog; a parse exception is only printed.
     */
    private void fetchServiceEngineerDetails(String userGuid) {
        showProgressDialog(this, getResources().getString(R.string.fecthing_details));
        RestCall restCall = new RestCall();
        restCall.get(AddServiceEngineerActivity.this, false, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/user/" + userGuid, new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(AddServiceEngineerActivity.this, R.string.service_engineer_details_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String resultMessage, List<ErrorMessage> errorMessagesList, String internalErrorMessage) {
                // Progress is dismissed before the body is checked, so every response path clears
                // it.
                dismissProgressDialog();
                if (resultMessage != null && resultMessage.length() > 0) {
                    try {
                        UserModelResponse userModelResponse = JSONAdaptor.fromJSON(resultMessage, UserModelResponse.class);
                        UserModel payload = userModelResponse.getMessage();
                        if (payload != null) {
                            updateUIWithDetails(payload.getGuid(),payload);
                        } else {
                            showErrorDialog();
                        }
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Shows a connection error whose OK button closes this screen.
     */
    private void showErrorDialog() {
        OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    finish();
                }
            }
        };
        AlertUtil.showAlert(AddServiceEngineerActivity.this, R.string.service_engineer_details_label, R.string.connection_socket_ssl_exception, getResources().getString(R.string.ok), mOnClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
    }
}
