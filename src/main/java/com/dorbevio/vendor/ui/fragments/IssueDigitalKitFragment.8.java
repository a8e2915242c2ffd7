package com.dorbevio.vendor.ui.fragments;

import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MobileDeviceInfo;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.AddressModelFindResponse;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelFindResponse;
import com.dorbevio.vendor.model.newapis.enums.AddressType;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class IssueDigitalKitFragment extends BaseAbstractFragment  implements View.OnClickListener, DorbevioActionListener {
    public static final String TAG = IssueDigitalKitFragment.class.getName();

    // views
    private AppCompatImageView product_icon_doc;
    private AppCompatTextView product_name_model_tv;
    private MaterialEditText purchase_date_et, warranty_till_date_et,
            customer_name_edittext, purchase_amount_edittext,
            amount_paid_edittext, customer_mobile_number_edittext;



    // values
    private String selectedCountryISOCode;
    private ProductModel selectedProductModel;
    private DigitalKitModel digitalKitModel;
    private boolean isPopupDataCalled;

    private boolean isDigitalKitIssued;

    /**
     * The action's outcome is routed by the runtime type of the shared model to take action, so
     * callers must set that model before starting an action. Nothing runs once the fragment is
     * detached from its activity.
     */
    @Override
    public void onActionResult(final ActionResult result, Object response) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dismissProgressDialog();
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    if (result == ActionResult.SUCCESS) {

                        try {
                            MessageModel requestModel = DorbevioApplication.getModelToTakeActions();

                            if (requestModel != null && requestModel instanceof ProductModel) {

                                selectedProductModel = null;
                                selectedProductModel = (ProductModel) requestModel;

                                if (selectedProductModel != null) {

                                    refreshLayoutAndData(View.VISIBLE);

                                    if (selectedProductModel.getDocuments() != null && selectedProductModel.getDocuments().size() > 0) {
                                        for (DocumentModel model : selectedProductModel.getDocuments()) {
                                            // Only the first listed document type is checked, and
                                            // a document needs a non-null path to be loaded.
                                            if (model != null && model.getDocumentTypes().get(0) == DocumentType.PRODUCT.getCode() && model.getDocumentPath() != null) {
                                                // The time-based signature and skipped memory cache
                                                // make Glide fetch the image again on every refresh
                                                // instead of reusing a cached bitmap. When several
                                                // documents match, each load targets the same view.
                                                Glide.with(getActivity()).asBitmap().load(model.getDocumentPath())
                                                        .apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true))
                                                        .into(product_icon_doc);

                                            }
                                        }
                                    }

                                    // Builds "model - manufacturer" when both are present, e.g.
                                    // "X100 - Acme". If only one is set, it is shown alone. If
                                    // neither is set, the label is cleared to an empty string.
                                    StringBuilder builder = new StringBuilder();

                                    if (selectedProductModel.getModel() != null) {
                                        builder.append(selectedProductModel.getModel());
                                        if (selectedProductModel.getManufacturerName() != null) {
                                            builder.append(" - " + selectedProductModel.getManufacturerName());
                                        }
                                    } else if (selectedProductModel.getManufacturerName() != null) {
                                        builder.append(selectedProductModel.getManufacturerName());
                                    }
                                    product_name_model_tv.setText(builder.toString());

                                    // Null or a negative period leaves the field untouched. Zero
                                    // is accepted and shown as "0".
                                    if (selectedProductModel.getWarrantyPeriod() != null && selectedProductModel.getWarrantyPeriod() > -1) {
                                        warranty_till_date_et.setText(String.valueOf( selectedProductModel.getWarrantyPeriod()));
                                    }

                                    // A warranty value from the popup overrides the product's
                                    // value once. Clearing the flag means later refreshes show the
                                    // product's own period again.
                                    if (isPopupDataCalled && digitalKitModel != null && digitalKitModel.getWarrantyPeriod() != null && digitalKitModel.getWarrantyPeriod() > -1) {
                                        isPopupDataCalled = false;
                                        warranty_till_date_et.setText(Integer.toString(digitalKitModel.getWarrantyPeriod()));
                                    }
                                }
                            } else if (requestModel != null && requestModel instanceof DigitalKitModel) {
                                isDigitalKitIssued = true;
                                showSuccessAlert("");
                            } else if (requestModel != null && requestModel instanceof SyncModel) {
                                // After a newly added model has synced, product details are
                                // requested again for the current product. Any other sync goes to
                                // the dashboard.
                                if (isNewModelAdded) {
                                    isNewModelAdded = false;
                                    if (selectedProductModel != null) {
                                        handleGetProductDetails(selectedProductModel);
                                    }
                                } else {
                                    moveToDashboard();
                                }
                            } else {
                                isDigitalKitIssued = true;
                                showSuccessAlert("");
                            }

                        } catch (DorbevioException e) {
                            e.printStackTrace();
                            isDigitalKitIssued = true;
                            showSuccessAlert("");
                        }

                    } else if (result == ActionResult.FAILED) {

                        refreshLayoutAndData(View.GONE);

                        if (isNewModelAdded) {
                            isNewModelAdded = false;
                        }

                        if (getActivity() != null) {
                            try {
                                // check whether error comes from product details
                                MessageModel modelToBeTreated = DorbevioApplication.getModelToTakeActions();
                                // A failed product-details lookup goes back to the dashboard
                                // rather than showing the issue or update error.
                                if (modelToBeTreated != null && modelToBeTreated instanceof ProductModel) {
                                    moveToDashboard();
                                } else {
                                    String messageToDisplay = getResources().getString(R.string.digital_kit_issue_failed);
                                    // The edit flow shows the update-failed text instead of the
                                    // issue-failed text.
                                    if (((IssueDigitalKitActivity) getActivity()).isEditDkCalled()) {
                                        messageToDisplay = getResources().getString(R.string.digital_kit_update_failed);
                                    }
                                    AlertUtil.showAlert(getActivity(), title, messageToDisplay, DialogIconCodes.DIALOG_FAILED.getIconCode());
                                }
                            } catch (DorbevioException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    private String title = "";
    private int DELAY_TIME = 500;

    private boolean isNewModelAdded = false;

    private void moveToInvoiceGenerateScreen() {
        ((IssueDigitalKitActivity) getActivity()).loadDesiredFragment(2);
    }

    /**
     * The consumer lookup is best effort. Every failure, empty result or exception still carries
     * the typed name forward and opens the invoice screen, so the flow never stops here.
     */
    private void fetchConsumerDetails() {

        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), "Fetching consumer details if exists..");
        final UserModel apiCallModel = new UserModel();
        apiCallModel.setRequestType(31);
        apiCallModel.setSkipUserId(true);

        // The ISO code must be numeric. parseInt throws NumberFormatException otherwise, and only
        // IOException and DorbevioException are caught below.
        if (selectedCountryISOCode != null && selectedCountryISOCode.length() > 0) {
            apiCallModel.setIsdCode(Integer.parseInt(selectedCountryISOCode));
        }

        if (!EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
            apiCallModel.setMobile(EditTextUtils.getText(customer_mobile_number_edittext));
        }

        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                carryForwardEnteredNameToIGS();
                moveToInvoiceGenerateScreen();
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> responseErrors, String s1) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    carryForwardEnteredNameToIGS();
                    moveToInvoiceGenerateScreen();
                    return;
                }
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                try {
                    LOG.d(TAG, "" + response);
                    UserModelFindResponse findResponse = JSONAdaptor.fromJSON(response, UserModelFindResponse.class);
                    // Only the first match is used when the lookup returns several users.
                    if (findResponse != null && findResponse.getCount() != null && findResponse.getCount() > 0) {
                        UserModel userModel = (UserModel) findResponse.getResults().get(0);
                        if (userModel != null) {

                            // keep the entered name when the found user has none
                            if (!EditTextUtils.isEmpty(customer_name_edittext)) {
                                if (userModel.getFirstName() == null || (userModel.getFirstName() != null && userModel.getFirstName().length() == 0)) {
                                    userModel.setFirstName(EditTextUtils.capitalize(EditTextUtils.getText(customer_name_edittext)));
                                }
                            }

                            // The found user replaces any user on the kit, and its guid is what
                            // syncAddress queries addresses by.
                            digitalKitModel.setUserModelWithDetails(userModel);
                            DorbevioApplication.setModelToTakeAction(digitalKitModel);

                            // sync addresses for that users
                            syncAddress(digitalKitModel);

                        } else {
                            carryForwardEnteredNameToIGS();
                            moveToInvoiceGenerateScreen();
                        }
                    } else {
                        carryForwardEnteredNameToIGS();
                        moveToInvoiceGenerateScreen();
                    }

                } catch (Exception e) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    e.printStackTrace();
                    carryForwardEnteredNameToIGS();
                    moveToInvoiceGenerateScreen();
                }
            }
        });

        try {
            Application application = Application.getInstance();
            // Brings the shared Application's type in line with this build's resource value before
            // it is copied into the request.
            int applicationType = getResources().getInteger(R.integer.application_type);
            if (application.getApplicationType() != applicationType) {
                application.setApplicationType(applicationType);
            }
            apiCallModel.setApplicationType(application.getApplicationType());
            apiCallModel.setDefaultLocale("en_US");
            apiCallModel.setTenantId(application.getTenantId());
            apiCallModel.setApplicationVersion(Application.getInstance().getVersionNumber());
            // A null or empty MAC address leaves the device id unset rather than sending an empty
            // value.
            if (apiCallModel.getDeviceId() == null) {
                String deviceId = MobileDeviceInfo.getMacAddr();
                if (deviceId != null && deviceId.length() > 0) {
                    apiCallModel.setDeviceId(deviceId);
                }
            }
            restCall.post(getActivity(), false, "updating..", DorbevioApplication.getApplication().getBackendUrl() + "/user/findConsumer", JSONAdaptor.toJSON(apiCallModel));
        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            carryForwardEnteredNameToIGS();
            moveToInvoiceGenerateScreen();
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            carryForwardEnteredNameToIGS();
            moveToInvoiceGenerateScreen();
        }
    }

    /**
     * Does nothing when no name was typed, so the kit and the shared model keep whatever they
     * already held. Otherwise a new user is built from the fields and replaces any user already on
     * the kit.
     */
    private void carryForwardEnteredNameToIGS() {
        // carry forward the entered customer name
        if (!EditTextUtils.isEmpty(customer_name_edittext)) {
            if (digitalKitModel == null) {
                digitalKitModel = new DigitalKitModel();
            }
            UserModel tempUserModel = new UserModel();
            tempUserModel.setFirstName(EditTextUtils.capitalize(EditTextUtils.getText(customer_name_edittext)));
            // Integer.valueOf throws when the ISO code is null or not numeric, so a country must
            // be selected before this runs.
            tempUserModel.setIsdCode(Integer.valueOf(selectedCountryISOCode));
            tempUserModel.setMobile(customer_mobile_number_edittext.getText().toString());
            digitalKitModel.setUserModelWithDetails(tempUserModel);
            DorbevioApplication.setModelToTakeAction(digitalKitModel);
        }
    }

    /**
     * Line 372 replaces the shared model with the address request. Every exit path below therefore
     * sets the kit back as the model to take action before opening the invoice screen.
     */
    public void syncAddress(final DigitalKitModel digitalKitModel) {

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                DorbevioApplication.setModelToTakeAction(digitalKitModel);
                moveToInvoiceGenerateScreen();
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> responseErrors, String s1) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);
                    moveToInvoiceGenerateScreen();
                    return;
                }

                try {

                    AddressModelFindResponse addressModelResponse = JSONAdaptor.fromJSON(response, AddressModelFindResponse.class);
                    // A null parse result throws here and is handled by the generic catch, which
                    // still moves on.
                    List<AddressModel> addressList = addressModelResponse.getResults();

                    if (addressList != null && addressList.size() > 0) {
                        digitalKitModel.getUserModelWithDetails().setAddress(addressList);
                        // set default address of user
                        if (addressList != null && addressList.size() > 0) {
                            AddressModel defaultAddress = null;
                            for (AddressModel addressModel : addressList) {
                                // The profile-default address wins. Failing that, the first
                                // address in the list becomes the default.
                                if (addressModel.getAddressType() != null && addressModel.getAddressType().intValue() == AddressType.USER_PROFILE_DEFAULT.getCode().intValue()) {
                                    defaultAddress = addressModel;
                                    break;
                                }
                            }
                            if (defaultAddress == null) {
                                defaultAddress = addressList.get(0);
                            }
                            if (defaultAddress != null) {
                                digitalKitModel.getUserModelWithDetails().setDefaultAddress(defaultAddress);
                            }
                        }

                        DorbevioApplication.setModelToTakeAction(digitalKitModel);
                        moveToInvoiceGenerateScreen();
                    } else {
                        DorbevioApplication.setModelToTakeAction(digitalKitModel);
                        moveToInvoiceGenerateScreen();
                    }

                } catch (DorbevioException e) {
                    e.printStackTrace();
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);
                    moveToInvoiceGenerateScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);
                    moveToInvoiceGenerateScreen();
                }
            }
        });

        try {

            // prepare request
            AddressModel addressModel = new AddressModel();
            DorbevioApplication.setModelToTakeAction(addressModel);

            UserManagementAction mAction = new UserManagementAction();
            mAction.addCommonRequestParameters(addressModel);

            // Requires the kit to already hold a user; the guid comes from the user found by the
            // consumer lookup.
            String guid = digitalKitModel.getUserModelWithDetails().getGuid();
            addressModel.setUserId(guid);

            restCall.post(getActivity(), true, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/user/findUserAddress", JSONAdaptor.toJSON(addressModel));
        } catch (IOException e) {
            e.printStackTrace();
            DorbevioApplication.setModelToTakeAction(digitalKitModel);
            moveToInvoiceGenerateScreen();
        } catch (DorbevioException e) {
            e.printStackTrace();
            DorbevioApplication.setModelToTakeAction(digitalKitModel);
            moveToInvoiceGenerateScreen();
        }
    }

    /**
     * Validation and navigation run after DELAY_TIME (500 ms), posted to the looper of the calling
     * thread, which must therefore have one.
     */
    void setonGenerateInvoiceListener() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String errorMessage = isDigitalKitDetailsValid();

                // Checks run in order: field validation first, then a product must be selected,
                // and only then is the kit built.
                if (errorMessage != null) {
                    AlertUtil.showAlert(getActivity(), title, errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return;
                }

                if (selectedProductModel == null) {
                    AlertUtil.showAlert(getActivity(), title, "Product details required to fill and generate invoice.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return;
                }

                if (digitalKitModel == null) {
                    digitalKitModel = new DigitalKitModel();
                }

                // parse purchase date
                if (!EditTextUtils.isEmpty(purchase_date_et)) {
                    // The date field must be day-month-year with dashes, matching the pattern
                    // passed here.
                    digitalKitModel.setPurchaseDate(DateUtil.getDateTimeInMillis(EditTextUtils.getText(purchase_date_et), "dd-MM-yyyy"));
                }

                if (!EditTextUtils.isEmpty(purchase_amount_edittext)) {
                    String amountPurchased = EditTextUtils.getText(purchase_amount_edittext);

                    // Text with the currency symbol goes through the currency parser. A lone
                    // symbol (length 1) leaves the amount unset. Plain text must be a bare number
                    // for parseDouble, e.g. "1200.50"; grouping commas throw
                    // NumberFormatException.
                    if (amountPurchased.contains(Util.getCurrencySymbol())) {
                        if (amountPurchased.length() > 1) {
                            digitalKitModel.setAmount(Util.getDoubleFromCurrencyString(amountPurchased));
                        }
                    } else {
                        digitalKitModel.setAmount(Double.parseDouble(amountPurchased));
                    }
                }

                // The paid amount is stored as the invoice total, and the invoice model is created
                // on first use.
                if (!EditTextUtils.isEmpty(amount_paid_edittext)) {
                    String amountPurchased = EditTextUtils.getText(amount_paid_edittext);

                    if (amountPurchased.contains(Util.getCurrencySymbol())) {
                        if (amountPurchased.length() > 1) {
                            if (digitalKitModel.getDigitalKitInvoiceModel() == null) {
                                digitalKitModel.setDigitalKitInvoiceModel(new DigitalKitInvoiceModel());
                            }
                            digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(Util.getDoubleFromCurrencyString(amountPurchased));
                        }
                    } else {
                        if (digitalKitModel.getDigitalKitInvoiceModel() == null) {
                            digitalKitModel.setDigitalKitInvoiceModel(new DigitalKitInvoiceModel());
                        }
                        digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(Double.parseDouble(amountPurchased));
                    }

                }

                // The product is attached and the kit published before the network branch, so the
                // invoice screen sees them on every path, offline included.
                digitalKitModel.setSelectedProductModel(selectedProductModel);
                DorbevioApplication.setModelToTakeAction(digitalKitModel);

                NetworkInfo activeNetworkInfo = ((BaseFragmentActivity) getActivity()).mSystemService.getActiveNetworkInfo();
                // Without an active network, or without a mobile number, the consumer lookup is
                // skipped and only the typed name is carried forward.
                if (activeNetworkInfo == null) {
                    carryForwardEnteredNameToIGS();
                    moveToInvoiceGenerateScreen();
                } else {
                    if (!EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
                        fetchConsumerDetails();
                    } else {
                        carryForwardEnteredNameToIGS();
                        moveToInvoiceGenerateScreen();
                    }
                }
            }
        }, DELAY_TIME);
    }

}
