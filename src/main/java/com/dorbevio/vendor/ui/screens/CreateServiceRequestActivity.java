/*
 * Guides a user through creating a service request for a consumer. The steps are: look the
 * consumer up by ISD code and mobile number, load their products, pick a product and one of its
 * service types, optionally assign a service engineer, choose an address, attach up to four files,
 * and post the request. A single button drives the flow, and its action depends on the int field
 * CURRENT_STATUS. Successful lookups move CURRENT_STATUS forward and the matching error handlers
 * set it back one step. REST results arrive through RestCall listeners, and view changes are
 * pushed through runOnUiThread, while AsyncTasks rebuild the attachment rows and base64-encode
 * files before the final POST. Attachments sit in an insertion-ordered map keyed by file base
 * name, and the address picker exchanges data through static fields and DorbevioApplication's
 * shared model.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.MobileDeviceInfo;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.AddressModelFindResponse;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModelFindResponse;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ProductServiceConfigModel;
import com.dorbevio.vendor.model.newapis.RoleModel;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModelResponse;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelFindResponse;
import com.dorbevio.vendor.model.newapis.enums.AddressType;
import com.dorbevio.vendor.model.newapis.enums.DocumentSupportTypeEnum;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.ServiceRequestStatusEnum;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.CountriesAdap;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.AssignServiceEngineerDialog;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.commons.io.FilenameUtils;

/**
 * Relies on members inherited from BaseFragmentActivity and not declared here: mSystemService,
 * showProgressDialog, dismissProgressDialog, hideSoftKeyPad, setUpNavigationDrawer, getCountryID,
 * getCountryDialCode and the edit-text error helpers.
 */
public class CreateServiceRequestActivity extends BaseFragmentActivity {

    private static final String TAG = CreateServiceRequestActivity.class.getName();
    /**
     * Set in onCreate and read only by the static updateCurrentUserAddressList, so that method
     * works only after an instance has been created. It then acts on the most recently created
     * instance.
     */
    private static CreateServiceRequestActivity mInstance;

    /**
     * Static and reused by updateCurrentUserAddressList: later calls clear and refill this same
     * list instead of allocating a new one.
     */
    private static List<AddressModel> updatedAddressList;

    private CountriesAdap adapter;
    private DialogPlus countriesDialog;
    /**
     * Maps the first comma-separated field of each R.array.CountryCodes entry, which the picker
     * treats as the ISD code, to the second field, used as the flag drawable name. For an entry
     * "12,ab,..." the map holds "12" -> "ab". If two entries share a first field, the later one
     * wins.
     */
    private HashMap<String, String> countriesCodesMap;
    private List<String> countryCodesList;

    private RelativeLayout mainLayout;
    private CardView enterMobileCardView;
    private LinearLayout countryCodeLay;
    private AppCompatTextView countryFlagTv;
    private AppCompatImageView countryFlagIv;
    private AppCompatTextView countryISDCodeTv;
    private TextInputLayout inputLayMobileNumber;
    private TextInputEditText inputMobileNumber;
    private RelativeLayout consumerDetailsLayout;
    private AppCompatTextView nameTv;
    private AppCompatTextView emailTv;
    private RelativeLayout selectProductLayout;
    private MaterialEditText selectProductEt;
    private MaterialEditText selectServTypeEt;
    private LinearLayout serviceReqInfoLayout;
    private TextInputLayout inputLayAmount;
    private TextInputLayout inputLaySubject;
    private TextInputLayout inputLayMessage;
    private TextInputEditText amountEt;
    private TextInputEditText subjectEt;
    private TextInputEditText messageEt;
    private MaterialEditText assignServEngEt;
    private MaterialEditText statusEt;
    private RelativeLayout addressLayout;
    private AppCompatTextView addressNameTv;
    private AppCompatTextView addressTv;
    private AppCompatImageView editAddressIv;

    private AppCompatImageView capturePhotoIv;
    private AppCompatImageView browseDocIv;
    private LinearLayout attachments_docs_ll;
    private LinearLayout attachments_docs_container_ll;
    private LinearLayout attachment1_container;
    private LinearLayout attachment2_container;
    private LinearLayout attachment3_container;
    private LinearLayout attachment4_container;
    private HorizontalScrollView attachments_docs_hsv;

    private AppCompatButton fetchDetailsButton;


    /**
     * Request code for ChangeAddressActivity. The chosen address is read from
     * DorbevioApplication's shared model in onActivityResult, not from the result Intent.
     */
    private static final int REQUEST_USER_LOCATION = 1110;
    /**
     * capturePhoto and browseFile both start ScanCropBrowseAttachmentActivity with this one code,
     * so onActivityResult treats a captured photo and a browsed document the same way.
     */
    private static final int CAPTURED_ATTACHMENT_REQUEST_CODE = ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT;

    /**
     * Public static flag set to true by sendServiceRequest once the server accepts a request.
     * Nothing in this class sets it back to false.
     */
    public static boolean SERVICE_REQUEST_CREATED = false;

    /**
     * Steps of the button-driven flow in increasing order. setConsumerDetails,
     * populateUserProductsOnUI, onFetchServiceReqTypes and populateServiceEngsOnUI move
     * CURRENT_STATUS forward. setConsumerNotExistsError, showFetchProductsError,
     * showServiceTypeNotAvailableError and showFetchServEngError set it to the step before the one
     * that failed.
     */
    private final int JUST_STARTED = 0;
    private final int FETCHED_USER = 1;
    private final int FETCHED_USER_PRODUCTS = 2;
    private final int FETCHED_PRODUCT_SERVICE_TYPES = 3;
    private final int FETCHED_SERVICE_ENGINEERS = 4;
    private int CURRENT_STATUS = JUST_STARTED;

    // Variables related to Mobile Number
    private UserModel currentUserModel;
    private boolean IS_SERV_ENGR_LIST_FETCHED = false;
    private boolean IS_USER_ADDRESS_LIST_FETCHED = false;
    private SyncModel businessProfileDetails;

    // Variables related to country code
    private String selectedCountryIsdCode = "";

    // Variables related to Models
    private String DIALOG_MODEL_TITLE = "";
    private CommonSearchFilterWithKeyValueDialog selectProductModelDialog;
    private String selectedProduct = "";
    /**
     * Labels are built in the same order as the kit list handed to showUserProductsDialog, so a
     * label's index in this array is also its kit's index in that list.
     */
    private String[] userProductsArray;
    /**
     * Product the request is placed for. It is read by fetchProductServiceTypes for the URL and by
     * PrepareDataToPlaceRequest for digitalKitGuid.
     */
    private DigitalKitModel selectedDk = null;

    //Variables related to Service Types
    private String DIALOG_SERV_TYPE_TITLE = "";
    private CommonSearchFilterWithKeyValueDialog selectServiceTypeMenuDialog;
    private String selectedServiceTypeName = "";
    /**
     * Filled in menu order, so the index of a name here is the index of its
     * ProductServiceConfigModel in the menu list.
     */
    private String[] serviceTypesArray;
    /**
     * Source of subject, amount, service type guid and name in PrepareDataToPlaceRequest. Cleared
     * on dismiss or on a rejected pick.
     */
    private ProductServiceConfigModel selectedServiceType = null;

    //Variables related to Service Engineers
    private String DIALOG_SERV_ENGS_TITLE = "";
    private AssignServiceEngineerDialog selectServiceEngsDialog;
    private String selectedServiceEngineerName = "";
    /**
     * First names in list order. showServEngsDialog looks up the picked engineer by first name in
     * this array.
     */
    private String[] servEngsArray;
    /**
     * Optional. When set with a non-empty guid, it becomes serviceEngineerUserId on the request.
     * The clear icon and a dismissed dialog both reset it to null.
     */
    private UserModel selectedServiceEngineer = null;

    // Variables related to Addresses
    private List<AddressModel> addressesOfUserFromServer;
    /**
     * Address sent as addressId. setAddressToUI sets it only when the formatted text is non-empty,
     * and syncAddress sets it directly from the server list.
     */
    private AddressModel selectedAddress;

    // Variables related to attach docs
    private ServiceRequestModel serviceRequest;
    /**
     * Target path passed to the capture screen. It names the first free slot, Attachment1.jpg to
     * Attachment4.jpg, in the folder from createStorageForSerReqFiles.
     */
    private String tempFilepathToCapture;
    /**
     * Like tempFilepathToCapture but without an extension, for documents picked with the browse
     * option.
     */
    private String tempFilepathToBrowse;

    /**
     * Insertion order decides which of the four containers shows each file. capturePhoto and
     * browseFile refuse a new attachment once the map holds four entries. It is null until
     * updateUiWithAttachment first runs.
     */
    LinkedHashMap<String, String> attachmentsFileLocationsStringStringMap = null; // file name without extension, file path

    // Variables related to service request status
    private String DIALOG_STATUS_TITLE = "";
    private CommonSearchFilterWithKeyValueDialog selectServiceReqStatusDialog;
    private String selectedStatusName = "";
    private String[] statusArray;

    /**
     * Builds the views, then wires three controls: the country picker, the placeholder engineer
     * listener and the main button whose action is chosen from CURRENT_STATUS.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_service_request);

        // Must be assigned before anything calls the static updateCurrentUserAddressList, which
        // reads it without a null check.
        mInstance = this;
        initViews();

        // Constructed only for whatever its constructor does; the instance is not kept.
        new MixPanelUtils();

        // Country Code Lay clicked
        countryCodeLay.setOnClickListener(v -> {

            hideSoftKeyPad();

            // A new dialog and a new CountriesAdap are built on every tap. The adapter is given
            // the search field, the empty-result label and the dialog itself.
            countriesDialog = DialogPlus.newDialog(this)
                    .setExpanded(false)
                    .setGravity(Gravity.CENTER)
                    .setContentHolder(new ViewHolder(R.layout.country_list_lay))
                    .setCancelable(true)
                    .setContentBackgroundResource(R.color.transparent)
                    .setOnBackPressListener(new OnBackPressListener() {
                        @Override
                        public void onBackPressed(DialogPlus dialogPlus) {
                            dialogPlus.dismiss();
                        }
                    })
                    .create();

            countriesDialog.show();

            // The search field, empty-result label and list are found inside the dialog's content
            // layout, R.layout.country_list_lay.
            View holderView = countriesDialog.getHolderView();
            final AppCompatEditText searchEt = (AppCompatEditText) holderView.findViewById(R.id.searchable_et);
            final AppCompatTextView noResultTv = (AppCompatTextView) holderView.findViewById(R.id.no_result_tv);
            final RecyclerView countriesRv = (RecyclerView) holderView.findViewById(R.id.country_lv);
            adapter = new CountriesAdap(CreateServiceRequestActivity.this, countryCodesList, searchEt, noResultTv, countriesDialog);
            countriesRv.setAdapter(adapter);
            countriesRv.setLayoutManager(new LinearLayoutManager(CreateServiceRequestActivity.this));
            adapter.setOnItemClickListener(new CountriesAdap.CountryClickListener() {
                @Override
                public void onCountryClick(View view, int position, String[] countryData) {

                    final AppCompatTextView flagTv = view.findViewById(R.id.flag_tv);
                    final AppCompatTextView countryNameTv = view.findViewById(R.id.country_name_tv);
                    // Copies the tapped row's flag text into the header, then resolves the flag
                    // drawable from the entry's second field, trimmed and lowercased.
                    countryFlagTv.setText(flagTv.getText());
                    String flagFileName = countryData[1].trim().toLowerCase();
                    // getIdentifier returns 0 when no drawable has that name.
                    int drawableResourceId = getResources().getIdentifier("drawable/" + flagFileName, null, getPackageName());
                    countryFlagIv.setImageResource(drawableResourceId);
                    // The time-based signature and the skipped memory cache make Glide load the
                    // drawable afresh on every pick instead of reusing a cached bitmap. circleCrop
                    // draws it round.
                    Glide.with(CreateServiceRequestActivity.this)
                            .load(drawableResourceId)
                            .apply(RequestOptions.noTransformation()
                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                    .skipMemoryCache(true)
                                    .dontTransform()
                                    .centerCrop()
                                    .circleCrop()
                            )
                            .into(countryFlagIv);

                    LOG.d("CountryISOCode", countryData[0] + "");

                    // The first field becomes selectedCountryIsdCode, which fetchDetailsByMobile
                    // parses to an int and sends with the mobile number.
                    String isdCode = countryData[0]; // Country ISD Code
                    countryISDCodeTv.setText("");
                    countryISDCodeTv.setText("+" + isdCode);
                    selectedCountryIsdCode = isdCode;
                    countryISDCodeTv.invalidate();

                    hideSoftKeyPad();
                    countriesDialog.dismiss();

                }
            });

        });


        // handles show assign service engineer dialog click event
        assignServEngEt.setOnClickListener(v -> {
            // A placeholder listener. It passes an empty list, and showServEngsDialog shows
            // nothing for an empty list. populateServiceEngsOnUI or showNoServEnggError later
            // replaces this listener.
            List<UserModel> servEnggs = new ArrayList<UserModel>();
            showServEngsDialog(servEnggs);
        });

        // Fetch details or Place Request button clicked
        fetchDetailsButton.setOnClickListener(v -> {

            // Each click re-reads CURRENT_STATUS. On a fresh screen it is JUST_STARTED, so the
            // first click looks up the consumer. After a product and its service types load, it is
            // FETCHED_PRODUCT_SERVICE_TYPES or FETCHED_SERVICE_ENGINEERS, and a click validates
            // the form and places the request.
            switch (CURRENT_STATUS) {
                case JUST_STARTED:
                    //Fetch user and it's products
                    validateMobile();
                    break;

                // In FETCHED_USER and FETCHED_USER_PRODUCTS the button does not advance the flow.
                // Progress comes from picking a product in its dialog, so the button only warns
                // when the product field is still empty.
                case FETCHED_USER:
                    // isShown is true only when this layout and all its ancestors are visible.
                    if (consumerDetailsLayout.isShown()) {
                        if (EditTextUtils.getText(selectProductEt).length() == 0) {
                            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.select_product_error_msg), DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                        }
                    }
                    break;

                case FETCHED_USER_PRODUCTS:
                    if (consumerDetailsLayout.isShown()) {
                        if (EditTextUtils.getText(selectProductEt).length() == 0) {
                            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.select_product_error_msg), DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                        }
                    }
                    break;

                // Placing checks the network first, then the form. A fresh ServiceRequestModel is
                // built for each attempt, so nothing from an earlier failed attempt carries over.
                case FETCHED_PRODUCT_SERVICE_TYPES:
                    // A null active network info counts as offline. The alert is shown and the
                    // click does nothing else.
                    if (mSystemService.getActiveNetworkInfo() == null) {
                        AlertUtil.showAlert(CreateServiceRequestActivity.this, R.string.no_network_title, R.string.no_network_message, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                        return;
                    }

                    if (!isPlaceRequestDataValid()) {
                        LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                        return;
                    }

                    serviceRequest = new ServiceRequestModel();

                    // Set Data for new request
                    new PrepareDataToPlaceRequest().execute();
                    break;

                // Same path as FETCHED_PRODUCT_SERVICE_TYPES. The only difference is that the
                // engineer list has loaded; assigning an engineer is still optional.
                case FETCHED_SERVICE_ENGINEERS:

                    if (mSystemService.getActiveNetworkInfo() == null) {
                        AlertUtil.showAlert(CreateServiceRequestActivity.this, R.string.no_network_title, R.string.no_network_message, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                        return;
                    }

                    if (!isPlaceRequestDataValid()) {
                        LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                        return;
                    }

                    serviceRequest = new ServiceRequestModel();

                    // Set Data for new request
                    new PrepareDataToPlaceRequest().execute();

                    break;
            }
        });

    }

    /**
     * Finds the views, sets the default country, first from the device and then from the business
     * profile, and hides every section below the mobile-number card. Each hide call must come
     * after the findViewById calls for the views it touches.
     */
    private void initViews() {
        setUpNavigationDrawer(getResources().getString(R.string.create_service_req), findViewById(R.id.scroll_view));

        // Arrays.asList returns a fixed-size list backed by the resource array. It feeds the map
        // loop below and is passed to CountriesAdap.
        countryCodesList = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));
        countriesCodesMap = new HashMap<>();
        for (String country : countryCodesList) {
            String[] countryData = country.split(",");
            countriesCodesMap.put(countryData[0], countryData[1]);
        }

        mainLayout = findViewById(R.id.main_lay);
        enterMobileCardView = findViewById(R.id.enter_moile_card_view);
        countryCodeLay = findViewById(R.id.country_lay);
        countryFlagTv = findViewById(R.id.flag_tv);
        countryFlagIv = findViewById(R.id.flag_iv);
        countryISDCodeTv = findViewById(R.id.country_mobile_code_tv);

        // The default flag comes from getCountryID and the default code from getCountryDialCode.
        // Both are replaced below when the business profile has an ISD code.
        String countryISO = getCountryID();

        int drawableResourceId = getResources().getIdentifier("drawable/" + countryISO, null, getPackageName());
        Glide.with(this)
                .load(drawableResourceId)
                .apply(RequestOptions.noTransformation()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .skipMemoryCache(true)
                        .dontTransform()
                        .centerCrop()
                        .circleCrop()
                )
                .into(countryFlagIv);
        countryISDCodeTv.setText("+" + getCountryDialCode());
        selectedCountryIsdCode = getCountryDialCode();

        // Fetch Business Profile
        try {
            UserManagementAction action = new UserManagementAction();
            // Called synchronously inside onCreate. A DorbevioException is only logged and leaves
            // businessProfileDetails null, so the device defaults stay.
            businessProfileDetails = action.getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        if (businessProfileDetails != null) {
            if (businessProfileDetails.getContact() != null) {
                if (businessProfileDetails.getContact().getIsdCode() != null){
                    // The profile's ISD code is expected to be a key of countriesCodesMap, because
                    // its mapped flag name is lowercased immediately.
                    selectedCountryIsdCode = Integer.toString(businessProfileDetails.getContact().getIsdCode());
                    String flagFileName = countriesCodesMap.get(selectedCountryIsdCode).toLowerCase();
                    countryISDCodeTv.setText("+" + selectedCountryIsdCode);

                    int resourceID = getResources().getIdentifier("drawable/" + flagFileName, null, getPackageName());
                    Glide.with(this)
                            .load(resourceID)
                            .apply(RequestOptions.noTransformation()
                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                    .skipMemoryCache(true)
                                    .dontTransform()
                                    .centerCrop()
                                    .circleCrop()
                            )
                            .into(countryFlagIv);
                }
            }
        }

        inputLayMobileNumber = findViewById(R.id.input_lay_mobile_no);
        inputMobileNumber = findViewById(R.id.input_mobile_no);
        // Sets the phone input type for the soft keyboard. isMobileValid still checks the text
        // itself.
        inputMobileNumber.setInputType(InputType.TYPE_CLASS_PHONE);

        consumerDetailsLayout = findViewById(R.id.consumer_details_layout);
        nameTv = findViewById(R.id.name_tv);
        emailTv = findViewById(R.id.email_tv);

        selectProductLayout = findViewById(R.id.select_product_rl);
        selectProductEt = findViewById(R.id.select_product_et);
        // Hides the consumer details and product picker until a consumer is found. Hiding does not
        // re-enable the mobile field.
        showUserDetailsAndProdSelectionLays(false);

        selectServTypeEt = findViewById(R.id.select_service_type_et);
        showServiceTypeEt(false);

        serviceReqInfoLayout = findViewById(R.id.serv_req_info_layout);
        showServiceReqInfoLay(false);

        inputLayAmount = findViewById(R.id.input_lay_amt);
        inputLaySubject = findViewById(R.id.input_lay_subject);
        inputLayMessage = findViewById(R.id.input_lay_message);
        // Appends the required asterisk to the message hint. The message is the only free-text
        // field that isPlaceRequestDataValid requires.
        inputLayMessage.setHint(TextUtils.concat(inputLayMessage.getHint(), Html.fromHtml(getResources().getString(R.string.required_asterisk))));

        amountEt = findViewById(R.id.input_amt);
        subjectEt = findViewById(R.id.input_subject);
        messageEt = findViewById(R.id.input_message);
        assignServEngEt = findViewById(R.id.assign_serv_eng_et);
        statusEt = findViewById(R.id.status_et);

        addressLayout = findViewById(R.id.address_layout);
        addressNameTv = findViewById(R.id.address_name_tv);
        addressTv = findViewById(R.id.address_tv);
        editAddressIv = findViewById(R.id.edit_address_iv);

        capturePhotoIv = findViewById(R.id.capture_photo_iv);
        browseDocIv = findViewById(R.id.browse_doc_iv);

        /* --------------Docs-----------------------------------*/
        attachments_docs_ll = findViewById(R.id.attachments_docs_ll);
        // The attachments strip stays hidden until prepareAttachmentUI finds at least one map
        // entry.
        attachments_docs_ll.setVisibility(View.GONE);

        attachments_docs_container_ll = findViewById(R.id.attachments_docs_container_ll);

        // 4 document views are available
        attachment1_container = findViewById(R.id.attachment1_container);
        attachment2_container = findViewById(R.id.attachment2_container);
        attachment3_container = findViewById(R.id.attachment3_container);
        attachment4_container = findViewById(R.id.attachment4_container);

        /* --------------Docs END Here-----------------------------------*/

        fetchDetailsButton = findViewById(R.id.fetch_details_button);

        checkAndRemoveEditTextError(inputMobileNumber, inputLayMobileNumber);
        removeEditTextError(messageEt);

    }

    private void showServiceTypeEt(boolean visibility) {
        if (visibility) {
            selectServTypeEt.setVisibility(View.VISIBLE);
        } else {
            selectServTypeEt.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the section also calls syncAddress for the current consumer, so each call with true
     * starts a new address lookup. With no consumer or no guid, it only makes the layout visible.
     */
    private void showServiceReqInfoLay(boolean visibility) {
        if (visibility) {
            serviceReqInfoLayout.setVisibility(View.VISIBLE);
            if (currentUserModel != null) {
                if (currentUserModel.getGuid() != null)
                    syncAddress(currentUserModel.getGuid());
            }
        } else {
            serviceReqInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Showing locks the mobile field and the country picker, so the found consumer cannot be
     * swapped mid-flow. The hide branch does not unlock them.
     */
    private void showUserDetailsAndProdSelectionLays(boolean visibility) {
        if (visibility) {
            consumerDetailsLayout.setVisibility(View.VISIBLE);
            selectProductLayout.setVisibility(View.VISIBLE);
            inputMobileNumber.setEnabled(false);
            countryCodeLay.setEnabled(false);

        } else {
            consumerDetailsLayout.setVisibility(View.GONE);
            selectProductLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point of the JUST_STARTED step. It checks the network, then the number's format, then
     * starts the lookup. An early return leaves CURRENT_STATUS as it was, apart from what
     * setConsumerNotExistsError does inside isMobileValid.
     */
    private void validateMobile() {

        if (mSystemService.getActiveNetworkInfo() == null) {
            AlertUtil.showAlert(CreateServiceRequestActivity.this, R.string.no_network_title, R.string.no_network_message, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
            return;
        }

        if (!isMobileValid()) {
            LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
            return;
        }

        fetchDetailsByMobile();

    }

    /**
     * Checks run in this order: empty; non-numeric or containing '@' or '.'; shorter than
     * MIN_MOBILE_NO_LENGTH; longer than MOBILE_NO_LENGTH. The first failure goes through
     * setConsumerNotExistsError, which shows the message, clears currentUserModel and resets to
     * JUST_STARTED, and the method returns false. Both limits are inclusive: a number exactly
     * MIN_MOBILE_NO_LENGTH or MOBILE_NO_LENGTH long passes. isValid is never changed, so passing
     * all checks returns true.
     */
    private boolean isMobileValid() {

        boolean isValid = true;

        if (EditTextUtils.isEmpty(inputMobileNumber)) {
            setConsumerNotExistsError(getResources().getString(R.string.please_enter_mobile_number));
            return false;
        } else if (EditTextUtils.getText(inputMobileNumber).length() > 0) {

            if (!EditTextUtils.isNumeric(EditTextUtils.getText(inputMobileNumber)) || EditTextUtils.getText(inputMobileNumber).contains("@") || EditTextUtils.getText(inputMobileNumber).contains(".")) {
                setConsumerNotExistsError(getResources().getString(R.string.invalid_mobile_number));
                return false;
            } else if (EditTextUtils.getText(inputMobileNumber).length() < getResources().getInteger(R.integer.MIN_MOBILE_NO_LENGTH)) {
                setConsumerNotExistsError(getResources().getString(R.string.mobile_number_min_count));
                return false;
            } else if (EditTextUtils.getText(inputMobileNumber).length() > getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {

                setConsumerNotExistsError(getResources().getString(R.string.mobile_number_max_count));
                return false;
            }

        }

        return isValid;
    }

    /**
     * Looks the consumer up with POST /user/findConsumer. A transport failure, a FAILED or
     * EXCEPTION result, an empty result, a null first result or a parse error all end in
     * setConsumerNotExistsError(null), which shows the default message. On success,
     * setConsumerDetails gets the first result.
     */
    private void fetchDetailsByMobile() {

        showProgressDialog(CreateServiceRequestActivity.this, getResources().getString(R.string.please_wait));

        final UserModel userModel = new UserModel();
        userModel.setRequestType(RequestTypes.FIND_USER_BY);
        userModel.setSkipUserId(true);

        // Only a non-empty code is parsed and sent. With an empty code, the request carries just
        // the mobile number.
        if (selectedCountryIsdCode != null)
            if (selectedCountryIsdCode.length() > 0) {
                userModel.setIsdCode(Integer.parseInt(selectedCountryIsdCode));
            }

        if (!EditTextUtils.isEmpty(inputMobileNumber)) {
            userModel.setMobile(EditTextUtils.getText(inputMobileNumber));
        }

        final RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {

                dismissProgressDialog();
                e.printStackTrace();
                setConsumerNotExistsError(null);

            }

            @Override
            public void onResponse(RestCall.Result result, String responseObject, List<ErrorMessage> errorMessageObjects, String message) {

                // FAILED and EXCEPTION are handled alike. Any other result is parsed as a
                // UserModelFindResponse.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    setConsumerNotExistsError(null);
                } else {
                    //Parse response and proceed to next step if user found else show error user not exists
                    dismissProgressDialog();
                    try {
                        LOG.d(TAG, responseObject + "");
                        UserModelFindResponse userModelFindResponse = JSONAdaptor.fromJSON(responseObject, UserModelFindResponse.class);
                        // A null response, a null count, or a count of zero or less all count as
                        // "consumer not found".
                        if (userModelFindResponse == null || userModelFindResponse.getCount() == null || userModelFindResponse.getCount() <= 0) {
                            setConsumerNotExistsError(null);
                        } else {
                            // When several users match, only the first result is used.
                            UserModel consumerUserModel = userModelFindResponse.getResults().get(0);
                            if (consumerUserModel != null) {

                                setConsumerDetails(consumerUserModel);

                            } else {
                                setConsumerNotExistsError(null);
                            }
                        }

                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        setConsumerNotExistsError(null);
                    }
                }

            }
        };

        restCall.setOnRestCallListener(restCallListener);

        try {

            // Keeps the stored application type in step with the build's
            // R.integer.application_type before it is copied into the request, along with locale,
            // tenant and version.
            Application app = Application.getInstance();
            int currentAppType = getResources().getInteger(R.integer.application_type);
            if (app.getApplicationType() != currentAppType) {
                app.setApplicationType(currentAppType);
            }
            userModel.setApplicationType(app.getApplicationType());
            userModel.setDefaultLocale("en_US");
            userModel.setTenantId(app.getTenantId());
            userModel.setApplicationVersion(Application.getInstance().getVersionNumber());
            // A device id from MobileDeviceInfo.getMacAddr is added only when the model has none
            // and the call returns a non-empty value.
            if (userModel.getDeviceId() == null) {
                String deviceId = MobileDeviceInfo.getMacAddr();
                if (deviceId != null && deviceId.length() > 0) {
                    userModel.setDeviceId(deviceId);
                }
            }

            // The request body is the JSON of the UserModel built above. Exceptions thrown while
            // preparing or posting reset the flow just like a failed lookup.
            restCall.post(CreateServiceRequestActivity.this, false, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/user/findConsumer", JSONAdaptor.toJSON(userModel));

        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            setConsumerNotExistsError(null);
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            setConsumerNotExistsError(null);
        }


    }

    /**
     * Sets FETCHED_USER on the callback's thread. Then, on the UI thread, it clears the mobile
     * error, fills name and email, reveals the product picker and starts fetchUserProducts.
     */
    private void setConsumerDetails(final UserModel userModel) {
        CURRENT_STATUS = FETCHED_USER;

        currentUserModel = userModel;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkAndRemoveEditTextError(inputMobileNumber, inputLayMobileNumber);

                nameTv.setText(userModel.getFirstName());
                emailTv.setText(userModel.getEmail());
                showUserDetailsAndProdSelectionLays(true);
                fetchUserProducts(userModel);

            }
        });
    }

    /**
     * Resets the flow to its first step. It drops the found consumer at once; then, on the UI
     * thread, it shows the error under the mobile field and sets JUST_STARTED. A null or empty
     * message falls back to R.string.consumer_does_not_exists.
     */
    private void setConsumerNotExistsError(String errorMessage) {
        currentUserModel = null;
        final String error = errorMessage != null && errorMessage.length() > 0 ? errorMessage : getResources().getString(R.string.consumer_does_not_exists);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inputLayMobileNumber.setError(error);
                CURRENT_STATUS = JUST_STARTED;
            }
        });
    }

    /**
     * Loads the consumer's digital kits with POST /digitalKit/digitalKits. The search criteria
     * filter consumerGuid by the consumer's guid, with pagination skipped and last sync time 0.
     * Kits without a manufacturer name or model number are dropped. If none remain, nothing
     * further happens and CURRENT_STATUS stays FETCHED_USER.
     */
    private void fetchUserProducts(UserModel userModel) {

        SearchCriteria searchCriteria = new SearchCriteria();

        searchCriteria.setPropertyName("consumerGuid");
        List<String> consumerGuids = new ArrayList<String>();
        consumerGuids.add(userModel.getGuid());
        searchCriteria.setPropertyValue(consumerGuids);

        final EntitySearchRequest entitySearchRequest = new EntitySearchRequest();

        entitySearchRequest.setSkipPagination(true);

        List<SearchCriteria> searchCriterias = new ArrayList<>();
        searchCriterias.add(searchCriteria);
        entitySearchRequest.setSearchCriteriaList(searchCriterias);
        entitySearchRequest.setLastSyncTime(0L);
        entitySearchRequest.setRequestType(28);
        // The search request is also stored as DorbevioApplication's shared model before posting.
        DorbevioApplication.setModelToTakeAction(entitySearchRequest);

        final RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showFetchProductsError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), e.getMessage());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseObject, List<ErrorMessage> errorMessageObjects, String message) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    showFetchProductsError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), errorMessageObjects.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, responseObject + "");

                        DigitalKitModelFindResponse digitalKitModelFindResponse = JSONAdaptor.fromJSON(responseObject, DigitalKitModelFindResponse.class);
                        List<DigitalKitModel> digitalKitModelList = digitalKitModelFindResponse.getResults();

                        // Display only the digital kits whose manufacturer name and model no are not NULL
                        List<DigitalKitModel> digitalKitModelListFilteredByNullCheck = new LinkedList<DigitalKitModel>();
                        // A kit needs both manufacturer name and model number, because the two
                        // together form its label in showUserProductsDialog.
                        for (DigitalKitModel digitalKit : digitalKitModelList) {
                            if (digitalKit.getManufacturerName() != null && digitalKit.getProductModelNumber() != null) {
                                digitalKitModelListFilteredByNullCheck.add(digitalKit);
                            }
                        }
                        // With no usable kits, populateUserProductsOnUI is skipped, so this lookup
                        // leaves the product field without a click listener.
                        if (digitalKitModelListFilteredByNullCheck.size() > 0) {
                            populateUserProductsOnUI(digitalKitModelListFilteredByNullCheck);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showFetchProductsError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
                    }
                }
            }
        };

        restCall.setOnRestCallListener(restCallListener);

        try {
            UserManagementAction action = new UserManagementAction();
            // addCommonRequestParameters runs before toJSON, so whatever it sets on the request is
            // in the posted body.
            action.addCommonRequestParameters(entitySearchRequest);

            restCall.post(CreateServiceRequestActivity.this, true, "Loading user products...",
                    DorbevioApplication.getApplication().getBackendUrl() + "/digitalKit/digitalKits", JSONAdaptor.toJSON(entitySearchRequest));

        } catch (IOException e) {
            e.printStackTrace();
            showFetchProductsError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
        } catch (DorbevioException e) {
            e.printStackTrace();
            showFetchProductsError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
        }
    }

    /**
     * Dismisses any progress dialog and shows the given message, or the default connection error
     * when the message is null or empty. It then steps back to FETCHED_USER.
     */
    private void showFetchProductsError(String dialogIconCode, String message) {
        dismissProgressDialog();
        final String defaultErrorMsg = getResources().getString(R.string.connection_socket_ssl_exception);
        final String error = message != null && message.length() > 0 ? message : defaultErrorMsg;
        AlertUtil.showAlert(CreateServiceRequestActivity.this, R.string.create_service_req, error, dialogIconCode);
        CURRENT_STATUS = FETCHED_USER;
    }

    /**
     * Sets FETCHED_USER_PRODUCTS and binds the product field to a dialog over this kit list. The
     * dialog opens only when the field is tapped, and each tap builds a new one.
     */
    private void populateUserProductsOnUI(final List<DigitalKitModel> digitalKitModels) {
        dismissProgressDialog();
        CURRENT_STATUS = FETCHED_USER_PRODUCTS;
        DIALOG_MODEL_TITLE = getResources().getString(R.string.select_prod);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Selected DK & Show ServiceTypeET
                selectProductEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUserProductsDialog(digitalKitModels);
                    }
                });
            }
        });
    }

    /**
     * Builds "manufacturer model" labels in list order and opens a searchable dialog. A pick is
     * mapped back to its kit with indexOf on the labels, so two kits with identical labels both
     * resolve to the first. A null or empty list shows nothing.
     */
    private void showUserProductsDialog(final List<DigitalKitModel> digitalKitModels) {

        if (digitalKitModels != null && digitalKitModels.size() > 0) {
            // Convert DigitalKitModels to String Array
            if (userProductsArray == null) {
                userProductsArray = new String[digitalKitModels.size()];
            }
            for (int i = 0; i < digitalKitModels.size(); i++) {
                userProductsArray[i] = digitalKitModels.get(i).getManufacturerName() + " " + digitalKitModels.get(i).getProductModelNumber();
            }

            selectProductModelDialog = new CommonSearchFilterWithKeyValueDialog(CreateServiceRequestActivity.this, new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
                @Override
                public void onCommonSearchKeyValueSelected(String value) {
                    hideSoftKeyPad();
                    try {

                        // A value that Util.isStartsWithSpecialChar flags is rejected and the
                        // field is cleared. selectedDk keeps whatever it held before.
                        if (value != null && value.length() > 0 && Util.isStartsWithSpecialChar(value)) {
                            selectedProduct = null;
                            selectProductModelDialog = null;
                            selectProductEt.setText("");

                            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), "Model number should not start with special character.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                        } else {
                            selectProductModelDialog = null;
                            selectedProduct = value;
                            List<String> productLabels = Arrays.asList(userProductsArray);
                            int selectedProductIndex = productLabels.indexOf(selectedProduct);
                            selectedDk = digitalKitModels.get(selectedProductIndex);
                            // An accepted pick clears the service type text and, when the kit has
                            // a non-empty guid, reloads service types for that kit.
                            selectProductEt.setText(value);
                            // Clear Service Type Text
                            selectServTypeEt.setText("");
                            // Fetch the product's service types here
                            if (selectedDk != null) {
                                if (selectedDk.getGuid() != null) {
                                    if (selectedDk.getGuid().length() > 0) {
                                        fetchProductServiceTypes();
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }

                @Override
                public void onCommonSearchKeyValueDismissed(String value) {
                    hideSoftKeyPad();
                    selectedProduct = null;
                    selectProductModelDialog = null;
                }

                @Override
                public void onAddCustomValueSelected(boolean isFirst, String val) {
                    // Do nothing
                }
            }, userProductsArray, DIALOG_MODEL_TITLE, false, false);

            hideSoftKeyPad();
            selectProductModelDialog.show();
        }
    }

    /**
     * GETs /serviceRequest/getProductServiceTypeMenu/{guid} for selectedDk. The parsed model goes
     * to onFetchServiceReqTypes before its menu is checked. So even an empty menu shows the
     * service-type field and starts fetchServiceEngineers, and the alert that follows sets
     * CURRENT_STATUS back to FETCHED_USER_PRODUCTS.
     */
    private void fetchProductServiceTypes() {

        final RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showServiceTypeNotAvailableError(e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseObject, List<ErrorMessage> errorMessageObjects, String message) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    showServiceTypeNotAvailableError(errorMessageObjects.get(0).getMessageDescription(), DialogIconCodes.DIALOG_ALERT.getIconCode());
                } else {
                    try {
                        LOG.d(TAG, responseObject + "");
                        // The response wraps the request model; it is taken from the response's
                        // message field.
                        ServiceRequestModel serviceRequest = JSONAdaptor.fromJSON(responseObject, ServiceRequestModelResponse.class).getMessage();
                        onFetchServiceReqTypes(serviceRequest);

                        if (serviceRequest.getProductServiceTypeMenu() == null || serviceRequest.getProductServiceTypeMenu().size() < 1) {
                            showServiceTypeNotAvailableError(null, DialogIconCodes.DIALOG_ALERT.getIconCode());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showServiceTypeNotAvailableError(e.getLocalizedMessage(), DialogIconCodes.DIALOG_ALERT.getIconCode());
                    }
                }
            }
        };

        restCall.setOnRestCallListener(restCallListener);

        try {

            restCall.get(CreateServiceRequestActivity.this, false, "Fetching Service Type Menus...",
                    DorbevioApplication.getApplication().getBackendUrl() + "/serviceRequest/getProductServiceTypeMenu/" + selectedDk.getGuid());

        } catch (IOException e) {
            e.printStackTrace();
            showServiceTypeNotAvailableError(e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (Exception e) {
            e.printStackTrace();
            showServiceTypeNotAvailableError(e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }

    }

    /**
     * A null or empty icon code falls back to DIALOG_ALERT, and a null or empty message falls back
     * to R.string.serv_type_not_available. The alert has no title. It sets CURRENT_STATUS to
     * FETCHED_USER_PRODUCTS.
     */
    private void showServiceTypeNotAvailableError(String errorMSG, String dialogType) {
        final String dType = dialogType != null && dialogType.length() > 0 ? dialogType : DialogIconCodes.DIALOG_ALERT.getIconCode();
        final String defaultErrorMsg = getResources().getString(R.string.serv_type_not_available);
        final String error = errorMSG != null && errorMSG.length() > 0 ? errorMSG : defaultErrorMsg;
        AlertUtil.showAlert(CreateServiceRequestActivity.this, "", error, dType);
        CURRENT_STATUS = FETCHED_USER_PRODUCTS;
    }

    /**
     * Sets FETCHED_PRODUCT_SERVICE_TYPES, then on the UI thread hides the request form, shows the
     * type field and starts loading engineers. The click listener captures this response, so later
     * taps use the latest product's menu.
     */
    private void onFetchServiceReqTypes(final ServiceRequestModel serviceRequest) {

        CURRENT_STATUS = FETCHED_PRODUCT_SERVICE_TYPES;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding the form here keeps an earlier product's form hidden until a type is
                // picked for the new product.
                showServiceReqInfoLay(false);
                showServiceTypeEt(true);
                fetchServiceEngineers();

                selectServTypeEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showServiceTypeMenus(serviceRequest);
                    }
                });
            }
        });

    }

    /**
     * Shows the service types in the current product's menu. A null model, null menu or empty menu
     * shows the "not available" alert instead. A pick is resolved to its ProductServiceConfigModel
     * by name with indexOf, so duplicate names resolve to the first. A type with a non-empty guid
     * fills the request form.
     */
    private void showServiceTypeMenus(final ServiceRequestModel serviceRequest) {

        DIALOG_SERV_TYPE_TITLE = getResources().getString(R.string.select_serv_type);

        if (serviceRequest != null) {
            if (serviceRequest.getProductServiceTypeMenu() != null) {
                if (serviceRequest.getProductServiceTypeMenu().size() > 0) {
                    final List<ProductServiceConfigModel> productServiceConfigModels = serviceRequest.getProductServiceTypeMenu();

                    // The name array is rebuilt from the menu on every call, so its length always
                    // matches the current menu.
                    serviceTypesArray = null;
                    if (serviceTypesArray == null) {
                        serviceTypesArray = new String[productServiceConfigModels.size()];
                    }

                    for (int i = 0; i < productServiceConfigModels.size(); i++) {
                        serviceTypesArray[i] = productServiceConfigModels.get(i).getServiceTypeName();
                    }

                    selectServiceTypeMenuDialog = new CommonSearchFilterWithKeyValueDialog(CreateServiceRequestActivity.this, new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
                        @Override
                        public void onCommonSearchKeyValueSelected(String value) {
                            hideSoftKeyPad();
                            try {

                                if (value != null && value.length() > 0 && Util.isStartsWithSpecialChar(value)) {
                                    selectedServiceTypeName = null;
                                    selectedServiceType = null;
                                    selectServiceTypeMenuDialog = null;
                                    selectServTypeEt.setText("");

                                    AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), "Model number should not start with special character.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                                } else {
                                    selectedServiceType = null;
                                    selectServiceTypeMenuDialog = null;
                                    selectedServiceTypeName = value;
                                    List<String> serviceTypeNames = Arrays.asList(serviceTypesArray);
                                    int selectedServiceTypeIndex = serviceTypeNames.indexOf(selectedServiceTypeName);
                                    selectedServiceType = productServiceConfigModels.get(selectedServiceTypeIndex);
                                    selectServTypeEt.setText(value);
                                    if (selectedServiceType != null) {
                                        if (selectedServiceType.getServiceTypeGuid() != null) {
                                            if (selectedServiceType.getServiceTypeGuid().length() > 0) {
                                                populateServReqData(serviceRequest, selectedServiceType);
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        }

                        @Override
                        public void onCommonSearchKeyValueDismissed(String value) {
                            hideSoftKeyPad();
                            selectedServiceTypeName = null;
                            selectedServiceType = null;
                            selectServiceTypeMenuDialog = null;
                        }

                        @Override
                        public void onAddCustomValueSelected(boolean isFirst, String val) {
                            // Do nothing
                        }

                    }, serviceTypesArray, DIALOG_SERV_TYPE_TITLE, false, false);

                    hideSoftKeyPad();
                    selectServiceTypeMenuDialog.show();
                } else {
                    showServiceTypeNotAvailableError(null, DialogIconCodes.DIALOG_ALERT.getIconCode());
                }
            } else {
                showServiceTypeNotAvailableError(null, DialogIconCodes.DIALOG_ALERT.getIconCode());
            }
        } else {
            showServiceTypeNotAvailableError(null, DialogIconCodes.DIALOG_ALERT.getIconCode());
        }
    }

    /**
     * Fills the request form for the chosen type and wires its controls. It expects
     * currentUserModel to be set, which holds once a consumer has been found. Each call empties
     * the message and engineer fields and sets the status to NEW, so picking another type starts
     * the form over.
     */
    private void populateServReqData(ServiceRequestModel serviceRequestModel, ProductServiceConfigModel productServiceConfigModel) {
        //fill up the form and dialog to select service type

        showServiceReqInfoLay(true);

        // Default INR Symbol when no currency unicode is given
        String amtCurrencyType = "20B9";
        // When the response has no currency code, the literal above is used.
        // Util.getCurrencySymbolFromUniCode turns either one into the symbol appended to the
        // amount hint.
        String currencySymbol = serviceRequestModel.getCurrencyUnicode() != null ? serviceRequestModel.getCurrencyUnicode() : amtCurrencyType;
        currencySymbol = Util.getCurrencySymbolFromUniCode(currencySymbol);
        String amtHint = getResources().getString(R.string.amount) + " " + currencySymbol;
        inputLayAmount.setHint(amtHint);

        // A missing amount shows as zero. The Double becomes text through + "" before formatting,
        // so 250.0 reaches Util.getFormattedAmount as "250.0".
        Double amt = 0d;
        if (productServiceConfigModel.getAmount() != null) {
            amt = productServiceConfigModel.getAmount();
        }
        amountEt.setText(Util.getFormattedAmount(amt + ""));

        // Subject is prefilled only from a non-empty service type name. PrepareDataToPlaceRequest
        // sends the type name as subject whatever subjectEt holds.
        if (productServiceConfigModel.getServiceTypeName() != null) {
            if (productServiceConfigModel.getServiceTypeName().length() > 0) {
                subjectEt.setText(productServiceConfigModel.getServiceTypeName());
            }
        }

        messageEt.setText("");
        clearEditTextsFocus();

        assignServEngEt.setText("");

        // The clear icon starts hidden and the dropdown arrow is shown. The watcher below swaps
        // them each time the engineer text becomes non-empty or empty.
        final AppCompatImageView clearTextIv = findViewById(R.id.clear_text_iv);
        clearTextIv.setVisibility(View.GONE);

        assignServEngEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_arrow_dummy, 0);

        // A fresh form starts as NEW, which keeps the status field editable.
        setServiceReqStatus(ServiceRequestStatusEnum.NEW.getCode());

        assignServEngEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text hides the arrow and shows the clear icon. Tapping the icon
                // empties the text, drops selectedServiceEngineer and returns the status to NEW,
                // which re-enables the status field.
                if (editable.toString().length() > 0) {
                    assignServEngEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    clearTextIv.setVisibility(View.VISIBLE);
                    clearTextIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            assignServEngEt.setText("");
                            selectedServiceEngineer = null;
                            setServiceReqStatus(ServiceRequestStatusEnum.NEW.getCode());
                        }
                    });
                } else {
                    clearTextIv.setVisibility(View.GONE);
                    assignServEngEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_arrow_dummy, 0);
                }
            }
        });

        // Prefers the consumer's default address when its guid is non-empty, otherwise the first
        // entry of the address list. syncAddress, started by showServiceReqInfoLay, may replace
        // this choice when its response arrives.
        AddressModel address = null;

        if (currentUserModel.getDefaultAddress() != null) {
            if (currentUserModel.getDefaultAddress().getGuid() != null) {
                if (currentUserModel.getDefaultAddress().getGuid().length() > 0) {
                    address = currentUserModel.getDefaultAddress();
                    setAddressToUI(address);
                }
            }
        }

        if (address == null) {
            if (currentUserModel.getAddress() != null) {
                if (currentUserModel.getAddress().size() > 0) {
                    if (currentUserModel.getAddress().get(0) != null) {
                        setAddressToUI(currentUserModel.getAddress().get(0));
                    }
                }
            }
        }

        // The address, camera, browse and status taps each call clearEditTextsFocus first.
        // setOnClickListener replaces any listener bound by an earlier call.
        editAddressIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditTextsFocus();
                goToAddressListActivity();
            }
        });

        capturePhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditTextsFocus();
                capturePhoto();
            }
        });

        browseDocIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditTextsFocus();
                browseFile();
            }
        });

        statusEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditTextsFocus();
                showServReqStatusDialog();
            }
        });

        // From here on the button shows the create label, matching the request-placing branches of
        // the onCreate switch.
        fetchDetailsButton.setText(getResources().getString(R.string.create_label));
    }

    /**
     * Marks the root layout focusable, focusable in touch mode and clickable. It does not call
     * requestFocus itself.
     */
    private void clearEditTextsFocus() {
        mainLayout.setFocusable(true);
        mainLayout.setFocusableInTouchMode(true);
        mainLayout.setClickable(true);
    }

    /**
     * Runs on the UI thread. A null address, or one whose formatted text is empty, is neither
     * shown nor selected, so selectedAddress keeps its previous value.
     */
    private void setAddressToUI(final AddressModel address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (address != null) {
                    final String addressToBeSet = getFormattedAddress(address);
                    if (addressToBeSet != null) {
                        if (addressToBeSet.length() > 0) {
                            addressTv.setText(addressToBeSet);
                            selectedAddress = address;
                        }
                    }
                }
            }
        });
    }

    /**
     * Joins the non-empty parts as "line one, line two, city, state, ", then the country plus a
     * space, then " - pin". For line one A, city C, country N and pin P the result is "A, C, N  -
     * P", with two spaces before the dash. With only line one, the trailing ", " stays. A null
     * address returns null; an address with every part empty returns "".
     */
    private String getFormattedAddress(AddressModel selectedAddress) {

        String addressToBeSet = null;
        if (selectedAddress != null) {
            StringBuilder addressBuilder = new StringBuilder();
            if (selectedAddress.getLineOne() != null) {
                if (selectedAddress.getLineOne().length() > 0)
                    addressBuilder.append(selectedAddress.getLineOne() + ", ");
            }
            if (selectedAddress.getLineTwo() != null) {
                if (selectedAddress.getLineTwo().length() > 0)
                    addressBuilder.append(selectedAddress.getLineTwo() + ", ");
            }
            if (selectedAddress.getCity() != null) {
                if (selectedAddress.getCity().length() > 0)
                    addressBuilder.append(selectedAddress.getCity() + ", ");
            }
            if (selectedAddress.getState() != null) {
                if (selectedAddress.getState().length() > 0)
                    addressBuilder.append(selectedAddress.getState() + ", ");
            }
            if (selectedAddress.getCountry() != null) {
                if (selectedAddress.getCountry().length() > 0)
                    addressBuilder.append(selectedAddress.getCountry() + " ");
            }
            if (selectedAddress.getPinCode() != null) {
                if (selectedAddress.getPinCode().length() > 0)
                    addressBuilder.append(" - " + selectedAddress.getPinCode());
            }
            addressToBeSet = addressBuilder.toString();
        }
        return addressToBeSet;
    }

    /**
     * Loads users with role ROLE_SERVICE_ENGINEER through POST /user/findUserListWithImgDoc. A
     * non-empty list moves on to FETCHED_SERVICE_ENGINEERS. A null or empty list makes the
     * engineer field show an alert when tapped. Failures show an alert and set CURRENT_STATUS to
     * FETCHED_PRODUCT_SERVICE_TYPES.
     */
    private void fetchServiceEngineers() {

        final UserModel userModel = new UserModel();

        RoleModel roleModel = new RoleModel();
        roleModel.setName("ROLE_SERVICE_ENGINEER");
        userModel.setRole(roleModel);

        final RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showFetchServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), e.getMessage());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseObject, List<ErrorMessage> errorMessageObjects, String message) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    showFetchServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), errorMessageObjects.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, responseObject + "");
                        UserModelFindResponse userList = JSONAdaptor.fromJSON(responseObject, UserModelFindResponse.class);
                        List<UserModel> userModels = userList.getResults();
                        if (userModels != null) {
                            if (userModels.size() > 0) {
                                populateServiceEngsOnUI(userModels);
                            } else {
                                showNoServEnggError();
                            }
                        } else {
                            showNoServEnggError();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showFetchServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
                    }
                }

            }
        };

        restCall.setOnRestCallListener(restCallListener);

        try {
            UserManagementAction action = new UserManagementAction();
            action.addCommonRequestParameters(userModel);

            restCall.post(CreateServiceRequestActivity.this, false, "Fetching service engineers...",
                    DorbevioApplication.getApplication().getBackendUrl() + "/user/findUserListWithImgDoc", JSONAdaptor.toJSON(userModel));

        } catch (IOException e) {
            e.printStackTrace();
            showFetchServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
        } catch (DorbevioException e) {
            e.printStackTrace();
            showFetchServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
        }
    }

    /**
     * Replaces the engineer field's listener. A tap then shows R.string.no_serv_eng_available
     * through showFetchServEngError, which also sets CURRENT_STATUS to
     * FETCHED_PRODUCT_SERVICE_TYPES.
     */
    private void showNoServEnggError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assignServEngEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearEditTextsFocus();
                        showFetchServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), getResources().getString(R.string.no_serv_eng_available));
                    }
                });
            }
        });
    }

    /**
     * Null or empty messages fall back to the connection error string. Unlike
     * showFetchProductsError, it does not dismiss a progress dialog.
     */
    private void showFetchServEngError(String dialogIconCode, String message) {
        final String defaultErrorMsg = getResources().getString(R.string.connection_socket_ssl_exception);
        final String error = message != null && message.length() > 0 ? message : defaultErrorMsg;
        AlertUtil.showAlert(CreateServiceRequestActivity.this, R.string.create_service_req, error, dialogIconCode);
        CURRENT_STATUS = FETCHED_PRODUCT_SERVICE_TYPES;
    }

    private void populateServiceEngsOnUI(final List<UserModel> userModels) {

        CURRENT_STATUS = FETCHED_SERVICE_ENGINEERS;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Setting item selected click listener for the assign service engineer button
                assignServEngEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearEditTextsFocus();
                        showServEngsDialog(userModels);
                    }
                });
            }
        });
    }

    /**
     * Opens AssignServiceEngineerDialog over the given list; a null or empty list shows nothing.
     * The dialog returns a UserModel, which is mapped back by first name with indexOf, so
     * engineers who share a first name resolve to the first in the list. A pick sets the status to
     * UNDER_PROGRESS.
     */
    private void showServEngsDialog(List<UserModel> userModels) {

        DIALOG_SERV_ENGS_TITLE = getResources().getString(R.string.assign_serv_eng);

        if (userModels != null) {
            if (userModels.size() > 0) {

                servEngsArray = null;
                if (servEngsArray == null) {
                    servEngsArray = new String[userModels.size()];
                }

                for (int i = 0; i < userModels.size(); i++) {
                    servEngsArray[i] = userModels.get(i).getFirstName();
                }

                selectServiceEngsDialog = new AssignServiceEngineerDialog(CreateServiceRequestActivity.this, new AssignServiceEngineerDialog.AssignServiceEngineerSelectListener() {
                    @Override
                    public void onServiceEngineerSelected(UserModel value) {
                        hideSoftKeyPad();
                        try {
                            selectedServiceEngineer = null;
                            selectServiceEngsDialog = null;
                            selectedServiceEngineerName = value.getFirstName();
                            List<String> engineerNames = Arrays.asList(servEngsArray);
                            int selectedEngineerIndex = engineerNames.indexOf(selectedServiceEngineerName);
                            selectedServiceEngineer = userModels.get(selectedEngineerIndex);
                            assignServEngEt.setText(value.getFirstName());
                            // Show Status field and set status as UNDERPROGRESS
                            setServiceReqStatus(ServiceRequestStatusEnum.UNDER_PROGRESS.getCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }

                    @Override
                    public void onSelectionDismissed(String value) {
                        hideSoftKeyPad();
                        selectedServiceEngineerName = null;
                        selectedServiceEngineer = null;
                        selectServiceEngsDialog = null;
                    }
                }, userModels, DIALOG_SERV_ENGS_TITLE, false);

                hideSoftKeyPad();
                selectServiceEngsDialog.show();
            }
        }
    }

    /**
     * Handles only NEW and UNDER_PROGRESS. NEW leaves the status field enabled. UNDER_PROGRESS
     * disables it, and a disabled view gets no clicks, so the status dialog cannot open while an
     * engineer is assigned. Other codes change nothing.
     */
    private void setServiceReqStatus(int status) {
        if (status == ServiceRequestStatusEnum.NEW.getCode()) {
            statusEt.setEnabled(true);
            statusEt.setText(ServiceRequestStatusEnum.NEW.getText());
        } else if (status == ServiceRequestStatusEnum.UNDER_PROGRESS.getCode()) {
            statusEt.setEnabled(false);
            statusEt.setText(ServiceRequestStatusEnum.UNDER_PROGRESS.getText());
        }
    }

    /**
     * Checks in order: service type text, status text, message text, that an address is selected,
     * and that its guid is non-empty. The first failure shows its alert and returns false; the
     * message case also sets an error on the field. Amount, subject and engineer are not checked.
     */
    private boolean isPlaceRequestDataValid() {
        boolean isDataValid = false;

        if (EditTextUtils.getText(selectServTypeEt) == null || EditTextUtils.getText(selectServTypeEt).length() == 0) {
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.please_choose_service_request_type), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } else if (EditTextUtils.getText(statusEt) == null || EditTextUtils.getText(statusEt).length() == 0) {
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.please_select_service_request_status), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } else if (EditTextUtils.getText(messageEt).length() == 0) {
            messageEt.setError(getResources().getString(R.string.please_enter_service_request_message));
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.please_enter_service_request_message), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } else if (selectedAddress == null) {
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.please_choose_address), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } else if (selectedAddress.getGuid() == null || selectedAddress.getGuid().length() == 0) {
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.please_choose_another_address), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } else {
            isDataValid = true;
        }

        return isDataValid;
    }

    /**
     * Stores the request in DorbevioApplication before sending. A DorbevioException here dismisses the
     * progress dialog shown just above.
     */
    private void placeNewRequest() {
        try { // show progress dialog

            showProgressDialog(CreateServiceRequestActivity.this, getResources().getString(R.string.creating_service_req));
            DorbevioApplication.setModelToTakeAction(serviceRequest);
            sendServiceRequest();

        } catch (DorbevioException e) {
            e.printStackTrace();
            dismissProgressDialog();
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Posts serviceRequest to /serviceRequest. On success it sets SERVICE_REQUEST_CREATED, records
     * MixPanelUtils events, shows a success alert whose OK button finishes the activity, and
     * starts a master-data sync. Every failure path dismisses the progress dialog and shows the
     * error, leaving the user on this screen.
     */
    private void sendServiceRequest() throws DorbevioException {

        serviceRequest.setRequestType(RequestTypes.CREATE_SERVICE_REQUEST_REQ);

        RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            @Override
            public void onResponse(RestCall.Result result, String responseObject, List<ErrorMessage> errorMessageObjects, String message) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), errorMessageObjects.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                } else {
                    try {
                        LOG.d(TAG, responseObject + "");
                        // The engineer-assignment event depends on the request returned by the
                        // server, not on the local serviceRequest field.
                        final ServiceRequestModel serviceRequest = JSONAdaptor.fromJSON(responseObject, ServiceRequestModelResponse.class).getMessage();
                        serviceRequest.setRequestType(RequestTypes.CREATE_SERVICE_REQUEST_REQ);

                        dismissProgressDialog();

                        SERVICE_REQUEST_CREATED = true;
                        MixPanelUtils mixPanelUtils = new MixPanelUtils();
                        mixPanelUtils.createSRSuccessful();

                        if (serviceRequest.getServiceEngineerUserId() != null) {
                            if (serviceRequest.getServiceEngineerUserId().length() > 0) {
                                mixPanelUtils.SRAssignEngineer();
                            }
                        }

                        OnClickListener dialogListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialog, View view) {
                                final int id = view.getId();
                                if (id == R.id.positive_btn) {
                                    dialog.dismiss();
                                    CreateServiceRequestActivity.this.finish();
                                }
                            }
                        };

                        AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.place_request_successful), getResources().getString(R.string.ok), dialogListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());

                        MasterDataAction masterDataAction = new MasterDataAction();
                        // performSyncMaster(null) starts while the success alert is still on
                        // screen.
                        masterDataAction.performSyncMaster(null);

                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                }

            }
        };

        restCall.setOnRestCallListener(restCallListener);

        try {
            UserManagementAction action = new UserManagementAction();
            action.addCommonRequestParameters(serviceRequest);

            restCall.post(CreateServiceRequestActivity.this, false, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/serviceRequest", JSONAdaptor.toJSON(serviceRequest));

        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }

    }

    /**
     * Refuses a fifth attachment. Otherwise it picks the first free slot name and opens the
     * capture screen with selectContent 4. Example: with Attachment1 and Attachment3 in the map,
     * slot 1 is taken and slot 2 is free, so the photo path ends in Attachment2.jpg. Before any
     * attachment exists, the map is null and Attachment1.jpg is used.
     */
    private void capturePhoto() {

        if ((attachmentsFileLocationsStringStringMap != null && (attachmentsFileLocationsStringStringMap == null || attachmentsFileLocationsStringStringMap.size() >= 4))) {
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.could_not_attach_document_more_than_four), DialogIconCodes.DIALOG_FAILED.getIconCode());
            return;
        }

        if (attachmentsFileLocationsStringStringMap != null) {
            for (int i = 1; i <= 4; i++) {
                tempFilepathToCapture = DorbevioApplication.getApplication()
                        .createStorageForSerReqFiles() + "/" + "Attachment" + i + ".jpg";

                // Slots are compared by base name without extension. A photo slot and a
                // browsed-document slot with the same number therefore count as the same slot.
                String tempToCaptureFileName = FilenameUtils.getName(tempFilepathToCapture);
                tempToCaptureFileName = FilenameUtils.removeExtension(tempToCaptureFileName);

                if (!attachmentsFileLocationsStringStringMap.containsKey(tempToCaptureFileName)) {
                    break;
                }
            }
        } else {
            tempFilepathToCapture = DorbevioApplication.getApplication()
                    .createStorageForSerReqFiles() + "/" + "Attachment1" + ".jpg";
        }

        Intent intent = new Intent(CreateServiceRequestActivity.this, ScanCropBrowseAttachmentActivity.class);
        Bundle data = new Bundle();
        data.putInt("selectContent", 4);
        data.putString("CapturedPhotoResultOrFilePathTag", tempFilepathToCapture);

        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", data);
        startActivityForResult(intent, CAPTURED_ATTACHMENT_REQUEST_CODE);
    }

    /**
     * Same limit and slot search as capturePhoto, but the path has no extension, and the screen
     * opens with selectContent 5 and DOCUMENT_BROWSE_REQUIRED set.
     */
    private void browseFile() {
        if ((attachmentsFileLocationsStringStringMap != null && (attachmentsFileLocationsStringStringMap == null || attachmentsFileLocationsStringStringMap.size() >= 4))) {
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.could_not_attach_document_more_than_four), DialogIconCodes.DIALOG_FAILED.getIconCode());
            return;
        }

        if (attachmentsFileLocationsStringStringMap != null) {
            for (int i = 1; i <= 4; i++) {
                tempFilepathToBrowse = DorbevioApplication.getApplication()
                        .createStorageForSerReqFiles() + "/" + "Attachment" + i;

                String tempToBrowseFileName = FilenameUtils.getName(tempFilepathToBrowse);
                tempToBrowseFileName = FilenameUtils.removeExtension(tempToBrowseFileName);

                if (!attachmentsFileLocationsStringStringMap.containsKey(tempToBrowseFileName)) {
                    break;
                }
            }
        } else {
            tempFilepathToBrowse = DorbevioApplication.getApplication()
                    .createStorageForSerReqFiles() + "/" + "Attachment1";
        }

        Intent intent = new Intent(CreateServiceRequestActivity.this, ScanCropBrowseAttachmentActivity.class);
        Bundle data = new Bundle();
        data.putInt("selectContent", 5);
        data.putBoolean("DOCUMENT_BROWSE_REQUIRED", true);
        data.putString("CapturedPhotoResultOrFilePathTag", tempFilepathToBrowse);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", data);
        startActivityForResult(intent, CAPTURED_ATTACHMENT_REQUEST_CODE);
    }

    /**
     * Hands the address data to ChangeAddressActivity through its static setters before starting
     * it. When the consumer model has an address list, that list is set after the server list and
     * replaces it. The chosen address comes back in onActivityResult.
     */
    public void goToAddressListActivity() {
        Intent intent = new Intent(CreateServiceRequestActivity.this, ChangeAddressActivity.class);
        if (addressesOfUserFromServer != null) {
            if (addressesOfUserFromServer.size() > 0) {
                ChangeAddressActivity.setAddressModels(addressesOfUserFromServer);
            }
        }

        if (currentUserModel != null) {
            ChangeAddressActivity.setCurrentUserId(currentUserModel.getGuid());
            if (currentUserModel.getAddress() != null) {
                if (currentUserModel.getAddress() != null) {
                    ChangeAddressActivity.setAddressModels(new ArrayList<>(currentUserModel.getAddress()));
                }
            }
        }

        startActivityForResult(intent, REQUEST_USER_LOCATION);
        CreateServiceRequestActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    /**
     * Static entry point that pushes a new address list onto the current consumer. It copies the
     * given addresses into updatedAddressList and sets that list on mInstance's currentUserModel.
     * A null or empty input clears updatedAddressList but leaves the consumer's list alone.
     * mInstance and its currentUserModel must already be set.
     */
    public static void updateCurrentUserAddressList(List<AddressModel> addAddressModels) {
        if (updatedAddressList == null) {
            updatedAddressList = new ArrayList<>();
        } else {
            updatedAddressList.clear();
        }

        if (addAddressModels != null) {
            if (addAddressModels.size() > 0) {
                for (AddressModel addressModel : addAddressModels) {
                    updatedAddressList.add(addressModel);
                }
            }
        }

        if (updatedAddressList != null) {
            if (updatedAddressList.size() > 0) {
                mInstance.currentUserModel.setAddress(updatedAddressList);
            }
        }
    }

    /**
     * Called when the attachment screen is cancelled; drops the pending capture path.
     */
    public void updateCapturedCanceled() {
        tempFilepathToCapture = null;
    }

    /**
     * Called alongside updateCapturedCanceled, so a cancel clears both pending paths.
     */
    public void updateBrowseCanceled() {
        tempFilepathToBrowse = null;
    }

    /**
     * Adds a returned file under its base name and rebuilds the rows. A base name already in the
     * map is refused with the "already attached" alert, and a null path shows "attachment not
     * found". The map is created first, so it exists even when the path is then refused.
     */
    public void updateUiWithAttachment(String filePathToShow) {

        if (attachmentsFileLocationsStringStringMap == null) {
            attachmentsFileLocationsStringStringMap = new LinkedHashMap<String, String>();
        }

        if (filePathToShow != null) {

            String filePathToShowFileName = FilenameUtils.getName(filePathToShow);
            filePathToShowFileName = FilenameUtils.removeExtension(filePathToShowFileName);

            if (!attachmentsFileLocationsStringStringMap.containsKey(filePathToShowFileName)) {

                // Add the temp attachment file paths here and show the UI
                LOG.d(TAG, "Captured document attached with temp location : " + filePathToShow);
                attachmentsFileLocationsStringStringMap.put(filePathToShowFileName, filePathToShow);
                new PrepareAttachmentUI().execute();

            } else {
                AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.document_already_attached), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        } else {
            AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.attachment_not_found), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Empties all four containers so that prepareAttachmentUI can refill them from the map without
     * duplicate rows.
     */
    private void resetAttachmentUI() {

        // reset all the 4 container first
        attachment1_container.removeAllViews();
        attachment2_container.removeAllViews();
        attachment3_container.removeAllViews();
        attachment4_container.removeAllViews();

    }

    /**
     * Wraps prepareAttachmentUI in a progress dialog. The background step only posts the rebuild
     * to the UI thread, where the views actually change.
     */
    class PrepareAttachmentUI extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            //show progress dialog
            showProgressDialog(CreateServiceRequestActivity.this, "");
        }

        @Override
        protected Void doInBackground(Void... params) {
            prepareAttachmentUI();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //dismiss progress dialog
            dismissProgressDialog();
        }
    }

    /**
     * Clears the four containers, then fills them in map order: the first value goes to
     * attachment1_container, the second to attachment2_container, and so on. Example: attach
     * Attachment1, then Attachment2, then delete Attachment1, then take a photo, which reuses the
     * name Attachment1. The map order is now Attachment2, Attachment1, so Attachment2 shows in the
     * first container. An empty map hides the strip.
     */
    private void prepareAttachmentUI() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                resetAttachmentUI();

                if (attachmentsFileLocationsStringStringMap != null && attachmentsFileLocationsStringStringMap.size() > 0) {

                    attachments_docs_ll.setVisibility(View.VISIBLE);

                    List<String> filePaths = new ArrayList<>(attachmentsFileLocationsStringStringMap.values());

                    for (int i = 0; i < filePaths.size(); i++) {

                        final String filePath = filePaths.get(i);
                        final String title = FilenameUtils.getBaseName(filePath);
                        String extension = FilenameUtils.getExtension(filePath);

                        // An effectively final copy of i, so the anonymous delete listeners below
                        // can capture it.
                        int position = i;



                        switch (position) {
                            case 0: // attachment 1

                                final View itemView1 = LayoutInflater.from(CreateServiceRequestActivity.this).inflate(R.layout.place_service_request_attachment_docs_item_row, null, false);

                                // A file whose lowercased extension contains
                                // DocumentSupportTypeEnum.PDF's text gets the document card and
                                // its delete icon. Any other file is treated as an image: Glide
                                // loads it from its path into the image card, which has its own
                                // delete icon.
                                if (extension.toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {
                                    itemView1.<CardView>findViewById(R.id.card_view_doc).setVisibility(View.VISIBLE);
                                    itemView1.<CardView>findViewById(R.id.card_view).setVisibility(View.INVISIBLE);
                                    itemView1.<AppCompatImageView>findViewById(R.id.thumbnail_doc).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    itemView1.<AppCompatImageView>findViewById(R.id.delete_document_iv).setVisibility(View.VISIBLE);

                                    itemView1.<AppCompatImageView>findViewById(R.id.delete_document_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAlertBeforeDeleteAttachment(filePath, position);
                                        }
                                    });
                                } else {
                                    itemView1.<CardView>findViewById(R.id.card_view_doc).setVisibility(View.INVISIBLE);
                                    itemView1.<CardView>findViewById(R.id.card_view).setVisibility(View.VISIBLE);

                                    final AppCompatImageView thumbNail = itemView1.findViewById(R.id.thumbnail);
                                    // Glide skips its memory cache and uses a time-based
                                    // signature, so a slot name reused for a new file shows the
                                    // new image, not a cached one.
                                    Glide.with(CreateServiceRequestActivity.this)
                                            .asBitmap()
                                            .load(filePath)
                                            .apply(RequestOptions.noTransformation()
                                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                                    .skipMemoryCache(true))
                                            .into(thumbNail);

                                    itemView1.<AppCompatImageView>findViewById(R.id.thumbnail).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    itemView1.<AppCompatImageView>findViewById(R.id.delete_doc_iv).setVisibility(View.VISIBLE);

                                    itemView1.<AppCompatImageView>findViewById(R.id.delete_doc_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAlertBeforeDeleteAttachment(filePath, position);
                                        }
                                    });
                                }

                                itemView1.<AppCompatTextView>findViewById(R.id.title).setText(title);

                                attachment1_container.addView(itemView1);

                                break;

                            // Same row building as case 0, added to the second container.
                            case 1: // attachment 2

                                final View itemView2 = LayoutInflater.from(CreateServiceRequestActivity.this).inflate(R.layout.place_service_request_attachment_docs_item_row, null, false);

                                if (extension.toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {
                                    itemView2.<CardView>findViewById(R.id.card_view_doc).setVisibility(View.VISIBLE);
                                    itemView2.<CardView>findViewById(R.id.card_view).setVisibility(View.INVISIBLE);
                                    itemView2.<AppCompatImageView>findViewById(R.id.thumbnail_doc).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    itemView2.<AppCompatImageView>findViewById(R.id.delete_document_iv).setVisibility(View.VISIBLE);

                                    itemView2.<AppCompatImageView>findViewById(R.id.delete_document_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAlertBeforeDeleteAttachment(filePath, position);
                                        }
                                    });
                                } else {
                                    itemView2.<CardView>findViewById(R.id.card_view_doc).setVisibility(View.INVISIBLE);
                                    itemView2.<CardView>findViewById(R.id.card_view).setVisibility(View.VISIBLE);

                                    final AppCompatImageView thumbNail = itemView2.findViewById(R.id.thumbnail);
                                    Glide.with(CreateServiceRequestActivity.this)
                                            .asBitmap()
                                            .load(filePath)
                                            .apply(RequestOptions.noTransformation()
                                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                                    .skipMemoryCache(true))
                                            .into(thumbNail);

                                    itemView2.<AppCompatImageView>findViewById(R.id.thumbnail).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    itemView2.<AppCompatImageView>findViewById(R.id.delete_doc_iv).setVisibility(View.VISIBLE);

                                    itemView2.<AppCompatImageView>findViewById(R.id.delete_doc_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAlertBeforeDeleteAttachment(filePath, position);
                                        }
                                    });
                                }

                                itemView2.<AppCompatTextView>findViewById(R.id.title).setText(title);

                                attachment2_container.addView(itemView2);

                                break;

                            // Same row building as case 0, added to the third container.
                            case 2: // attachment 3


                                final View itemView3 = LayoutInflater.from(CreateServiceRequestActivity.this).inflate(R.layout.place_service_request_attachment_docs_item_row, null, false);

                                if (extension.toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {
                                    itemView3.<CardView>findViewById(R.id.card_view_doc).setVisibility(View.VISIBLE);
                                    itemView3.<CardView>findViewById(R.id.card_view).setVisibility(View.INVISIBLE);
                                    itemView3.<AppCompatImageView>findViewById(R.id.thumbnail_doc).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    itemView3.<AppCompatImageView>findViewById(R.id.delete_document_iv).setVisibility(View.VISIBLE);

                                    itemView3.<AppCompatImageView>findViewById(R.id.delete_document_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAlertBeforeDeleteAttachment(filePath, position);
                                        }
                                    });
                                } else {
                                    itemView3.<CardView>findViewById(R.id.card_view_doc).setVisibility(View.INVISIBLE);
                                    itemView3.<CardView>findViewById(R.id.card_view).setVisibility(View.VISIBLE);

                                    final AppCompatImageView thumbNail = itemView3.findViewById(R.id.thumbnail);
                                    Glide.with(CreateServiceRequestActivity.this)
                                            .asBitmap()
                                            .load(filePath)
                                            .apply(RequestOptions.noTransformation()
                                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                                    .skipMemoryCache(true))
                                            .into(thumbNail);

                                    itemView3.<AppCompatImageView>findViewById(R.id.thumbnail).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    itemView3.<AppCompatImageView>findViewById(R.id.delete_doc_iv).setVisibility(View.VISIBLE);

                                    itemView3.<AppCompatImageView>findViewById(R.id.delete_doc_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAlertBeforeDeleteAttachment(filePath, position);
                                        }
                                    });
                                }

                                itemView3.<AppCompatTextView>findViewById(R.id.title).setText(title);

                                attachment3_container.addView(itemView3);

                                break;

                            // Same row building as case 0, added to the fourth container. The
                            // limit checks keep the map at four entries, so there is no fifth
                            // case.
                            case 3: // attachment 4

                                final View itemView4 = LayoutInflater.from(CreateServiceRequestActivity.this).inflate(R.layout.place_service_request_attachment_docs_item_row, null, false);

                                if (extension.toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {
                                    itemView4.<CardView>findViewById(R.id.card_view_doc).setVisibility(View.VISIBLE);
                                    itemView4.<CardView>findViewById(R.id.card_view).setVisibility(View.INVISIBLE);
                                    itemView4.<AppCompatImageView>findViewById(R.id.thumbnail_doc).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    itemView4.<AppCompatImageView>findViewById(R.id.delete_document_iv).setVisibility(View.VISIBLE);

                                    itemView4.<AppCompatImageView>findViewById(R.id.delete_document_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAlertBeforeDeleteAttachment(filePath, position);
                                        }
                                    });
                                } else {
                                    itemView4.<CardView>findViewById(R.id.card_view_doc).setVisibility(View.INVISIBLE);
                                    itemView4.<CardView>findViewById(R.id.card_view).setVisibility(View.VISIBLE);

                                    final AppCompatImageView thumbNail = itemView4.findViewById(R.id.thumbnail);
                                    Glide.with(CreateServiceRequestActivity.this)
                                            .asBitmap()
                                            .load(filePath)
                                            .apply(RequestOptions.noTransformation()
                                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                                    .skipMemoryCache(true))
                                            .into(thumbNail);

                                    itemView4.<AppCompatImageView>findViewById(R.id.thumbnail).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    itemView4.<AppCompatImageView>findViewById(R.id.delete_doc_iv).setVisibility(View.VISIBLE);

                                    itemView4.<AppCompatImageView>findViewById(R.id.delete_doc_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAlertBeforeDeleteAttachment(filePath, position);
                                        }
                                    });
                                }

                                itemView4.<AppCompatTextView>findViewById(R.id.title).setText(title);

                                attachment4_container.addView(itemView4);

                                break;
                        }
                    }

                } else {
                    attachments_docs_ll.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Asks for confirmation. Delete passes the path and the position, as a string, to
     * PrepareAttachmentUIAfterDelete; Cancel only closes the dialog.
     */
    private void showAlertBeforeDeleteAttachment(final String filePath, final int position) {
        OnClickListener dialogListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                final int id = view.getId();
                switch (id) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        // Delete the selected document
                        new PrepareAttachmentUIAfterDelete().execute(filePath, position + "");
                        break;

                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.delete_attachment_message), getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel), dialogListener, DialogIconCodes.DIALOG_DELETE.getIconCode());

    }

    /**
     * Deletes the file and its map entry off the main thread, then posts the row rebuild to the UI
     * thread. The entry is found by the path's base name, the same key that updateUiWithAttachment
     * stored.
     */
    class PrepareAttachmentUIAfterDelete extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            //show progress dialog
            showProgressDialog(CreateServiceRequestActivity.this, "");
        }

        @Override
        protected Void doInBackground(String... params) {
            String filePath = params[0];
            int position = Integer.parseInt(params[1]);

            File file = new File(filePath);

            // Delete the file here
            FileUtil.deleteFile(file);

            String filePathToShowFileName = FilenameUtils.getName(filePath);
            filePathToShowFileName = FilenameUtils.removeExtension(filePathToShowFileName);

            // Remove the attachment from Map
            attachmentsFileLocationsStringStringMap.remove(filePathToShowFileName);
            prepareAttachmentUI();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //dismiss progress dialog
            dismissProgressDialog();
        }
    }

    /**
     * Handles the address picker and the shared attachment request code. Any other request code
     * goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_USER_LOCATION) {
            if (resultCode == RESULT_OK) {
                try {
                    // ChangeAddressActivity returns the chosen address through DorbevioApplication's
                    // shared model, not through the Intent. The cast assumes an AddressModel was
                    // stored there.
                    final AddressModel addressModel = (AddressModel) DorbevioApplication.getModelToTakeActions();
                    setAddressToUI(addressModel);
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CAPTURED_ATTACHMENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // The attachment screen returns a Uri under the same key that was used to pass it
                // the target path.
                Uri capturedImgPathOrDocPath = data.getParcelableExtra("CapturedPhotoResultOrFilePathTag");
                File capturedDocFile = capturedImgPathOrDocPath != null ? new File(capturedImgPathOrDocPath.getPath()) : null;

                // A missing Uri, or a path with no file behind it, shows the not-found alert and
                // adds nothing.
                if (capturedImgPathOrDocPath == null || !capturedDocFile.exists()) {
                    AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), "Could not find the attachment.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    // Size in units of 1024 × 1024 bytes. Example: 6,291,456 bytes gives 6.0,
                    // which is over the limit, so the file is deleted and a warning shown.
                    // 5,242,880 bytes gives exactly 5.0 and is accepted, because the test is
                    // strictly greater than.
                    double docFileLengthInMB = (double) capturedDocFile.length() / (1024 * 1024);

                    // Attachments are limited to 5 MB
                    if (docFileLengthInMB > 5) {
                        if (capturedDocFile.exists()) {
                            capturedDocFile.delete();
                        }
                        AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.max_file_length_warning_msg), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else {
                        // The returned file's own path, not the pending temp path, becomes the map
                        // value.
                        updateUiWithAttachment(capturedImgPathOrDocPath.getPath());
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Both pending paths are cleared on cancel, because capture and browse share one
                // request code and the result does not say which was cancelled.
                updateBrowseCanceled();
                updateCapturedCanceled();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Offers two fixed labels. The picked label is written to statusEt as is.
     * PrepareDataToPlaceRequest later turns status text into a code only when it equals a
     * ServiceRequestStatusEnum text.
     */
    private void showServReqStatusDialog() {

        DIALOG_STATUS_TITLE = this.getResources().getString(R.string.select_serv_req_status);

        statusArray = null;
        if (statusArray == null) {
            Map<Integer, String> statusArrayMap = new LinkedHashMap<>();
            statusArrayMap.put(1, "New");
            statusArrayMap.put(2, "Underprogress");
            // Insertion order of the LinkedHashMap puts "New" first in the two-element array.
            statusArray = statusArrayMap.values().toArray(new String[statusArrayMap.keySet().size()]);
        }

        selectServiceReqStatusDialog = new CommonSearchFilterWithKeyValueDialog(CreateServiceRequestActivity.this, new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String value) {
                hideSoftKeyPad();
                try {
                    if (value != null && value.length() > 0 && Util.isStartsWithSpecialChar(value)) {
                        selectedStatusName = null;
                        selectServiceReqStatusDialog = null;
                        statusEt.setText("");
                        AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), "Model number should not start with special character.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else {
                        selectedStatusName = null;
                        selectServiceReqStatusDialog = null;
                        selectedStatusName = value;
                        List<String> statusNames = Arrays.asList(statusArray);
                        int selectedStatusIndex = statusNames.indexOf(selectedStatusName);
                        statusEt.setText(selectedStatusName);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String value) {
                hideSoftKeyPad();
                selectedStatusName = null;
                selectServiceReqStatusDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean isFirst, String addedCustomVal) {

            }
        }, statusArray, DIALOG_STATUS_TITLE, false, false);
        hideSoftKeyPad();
        selectServiceReqStatusDialog.show();
    }

    /**
     * Back first closes an open country dialog. Otherwise it asks for confirmation, so one press
     * does not discard a half-filled request.
     */
    @Override
    public void onBackPressed() {
        if (countriesDialog != null) {
            if (countriesDialog.isShowing()) {
                countriesDialog.dismiss();
            } else {
                showActivityCloseDialog();
            }
        } else {
            showActivityCloseDialog();
        }
    }

    /**
     * Yes finishes the activity; No only closes the dialog and keeps the form.
     */
    private void showActivityCloseDialog() {
        OnClickListener dialogListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                final int id = view.getId();
                switch (id) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        CreateServiceRequestActivity.this.finish();
                        break;

                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertUtil.showAlert(CreateServiceRequestActivity.this, getResources().getString(R.string.create_service_req), getResources().getString(R.string.create_serv_req_exit_msg),
                getResources().getString(R.string.yes_button), getResources().getString(R.string.no_button), dialogListener, DialogIconCodes.DIALOG_WANT_2_GO_BACK.getIconCode());
    }

    private interface StatusChangeListener {
        void onStatusChanged(int status);
    }

    /**
     * Builds and sends the request in three steps. onPreExecute copies form values from views on
     * the main thread; doInBackground base64-encodes attachments; onPostExecute hands off to
     * placeNewRequest. It expects a new serviceRequest and the selections that
     * isPlaceRequestDataValid checks to be set, plus selectedServiceType and selectedDk.
     */
    class PrepareDataToPlaceRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(CreateServiceRequestActivity.this, getResources().getString(R.string.please_wait));

            // Status text is mapped to a code only when it equals the NEW or UNDER_PROGRESS enum
            // text. Any other text leaves srStatus unset.
            final String srStatusNameText = EditTextUtils.getText(statusEt);

            if (srStatusNameText != null) {
                if (srStatusNameText.length() > 0) {
                    if (srStatusNameText.equals(ServiceRequestStatusEnum.NEW.getText())) {
                        serviceRequest.setSrStatus(ServiceRequestStatusEnum.NEW.getCode());
                    } else if (srStatusNameText.equals(ServiceRequestStatusEnum.UNDER_PROGRESS.getText())) {
                        serviceRequest.setSrStatus(ServiceRequestStatusEnum.UNDER_PROGRESS.getCode());
                    }
                }
            }

            serviceRequest.setAddressId(selectedAddress.getGuid());
            serviceRequest.setConsumerGuid(currentUserModel.getGuid());
            // Subject and amount come from the selected service type, not from subjectEt or
            // amountEt, so edits to those fields are not sent.
            serviceRequest.setSubject(selectedServiceType.getServiceTypeName());
            serviceRequest.setMessage(EditTextUtils.getText(messageEt));
            serviceRequest.setAmount(selectedServiceType.getAmount());
            serviceRequest.setDigitalKitGuid(selectedDk.getGuid());
            serviceRequest.setServiceTypeGuid(selectedServiceType.getServiceTypeGuid());
            serviceRequest.setServiceTypeName(selectedServiceType.getServiceTypeName());

            // The engineer is optional. Only a non-empty guid is sent as serviceEngineerUserId.
            if (selectedServiceEngineer != null) {
                if (selectedServiceEngineer.getGuid() != null) {
                    if (selectedServiceEngineer.getGuid().length() > 0) {
                        serviceRequest.setServiceEngineerUserId(selectedServiceEngineer.getGuid());
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // process docs and set it if any attachments
            if (attachmentsFileLocationsStringStringMap != null && attachmentsFileLocationsStringStringMap.size() > 0) {
                // Each file becomes a DocumentModel with base64 data, base name and extension,
                // typed as a consumer-uploaded FILEUPLOAD document with status NEW. A file that
                // throws IOException or encodes to null is skipped, so the request can carry fewer
                // documents than the rows shown.
                List<DocumentModel> documents = new ArrayList<DocumentModel>();
                for (String filePath : attachmentsFileLocationsStringStringMap.values()) {
                    try {
                        String fileData = FileUtil.encodeFileToBase64BinaryString(new File(filePath));
                        if (fileData != null) {
                            DocumentModel document = new DocumentModel();
                            document.setDocumentData(fileData);
                            String fileName = FilenameUtils.getBaseName(filePath);
                            if (fileName != null) {
                                document.setDocumentName(fileName);
                                document.setDocumentExtention(FilenameUtils.getExtension(filePath));
                            }
                            document.setDocumentType(DocumentType.DOCUMENTS.getCode());
                            document.setDocumentUploadedByType(DocumentUploadedByType.CONSUMER.getCode());
                            document.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
                            document.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
                            document.setFilePath(filePath);
                            documents.add(document);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                serviceRequest.setDocuments(documents);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This progress dialog is dismissed here, and placeNewRequest immediately shows its
            // own.
            dismissProgressDialog();
            placeNewRequest();
        }
    }

    /**
     * POSTs /user/findUserAddress for the consumer and picks an address. It takes the first
     * address whose type equals USER_PROFILE_DEFAULT; otherwise it takes the first in the list,
     * but only when none was already selected. The pick is shown through setAddressToUI, and a
     * null or empty list clears selectedAddress. Failures are only logged and leave the current
     * address.
     */
    public void syncAddress(final String userGuid) {

        final RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(RestCall.Result result, String responseObject, List<ErrorMessage> errorMessageObjects, String message) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    return;
                }

                try {
                    AddressModelFindResponse addressModelFindResponse = JSONAdaptor.fromJSON(responseObject, AddressModelFindResponse.class);

                    // Stored so goToAddressListActivity can pass the server's list to the picker.
                    addressesOfUserFromServer = addressModelFindResponse.getResults();

                    if (addressesOfUserFromServer != null) {
                        if (addressesOfUserFromServer.size() > 0) {

                            for (final AddressModel address : addressesOfUserFromServer) {
                                if (address.getAddressType() != null) {
                                    if (address.getAddressType().intValue() == AddressType.USER_PROFILE_DEFAULT.getCode().intValue()) {
                                        selectedAddress = address;
                                        break;
                                    }
                                }
                            }

                            if (selectedAddress == null) {
                                selectedAddress = addressesOfUserFromServer.get(0);
                            }

                            if (selectedAddress != null) {
                                setAddressToUI(selectedAddress);
                            } else {
                                selectedAddress = null;
                            }

                        } else {
                            selectedAddress = null;
                        }
                    } else {
                        selectedAddress = null;
                    }

                } catch (DorbevioException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        restCall.setOnRestCallListener(restCallListener);

        try {
            AddressModel addressModel = new AddressModel();
            // The new empty model is stored as DorbevioApplication's shared model before its
            // fields are filled and it is posted.
            DorbevioApplication.setModelToTakeAction(addressModel);

            UserManagementAction action = new UserManagementAction();
            action.addCommonRequestParameters(addressModel);
            addressModel.setUserId(userGuid);
            restCall.post(CreateServiceRequestActivity.this, true, "Loading items",
                    DorbevioApplication.getApplication().getBackendUrl() + "/user/findUserAddress", JSONAdaptor.toJSON(addressModel));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (DorbevioException e1) {
            e1.printStackTrace();
        }
    }
}
