package com.dorbevio.vendor.ui.fragments;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.InvoiceScanCopyModel;
import com.dorbevio.vendor.model.InvoiceScanCopyModelResponse;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DigitalKitOperationAction;
import com.dorbevio.vendor.ui.action.DocumentManagementAction;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Collects customer, model, serial and warranty details, then issues or updates a digital kit.
 * Action results arrive through DorbevioActionListener and are handled on the UI thread.
 */
public class IssueDigitalKitFragment extends BaseAbstractFragment implements View.OnClickListener, DorbevioActionListener {

    public static final String TAG = IssueDigitalKitFragment.class.getName();
    private MaterialEditText customer_name_edittext;
    private MaterialEditText customer_mobile_number_edittext;
    private MaterialEditText selectModelEt;
    private MaterialEditText product_serial_no_edittext;
    private MaterialEditText warranty_till_date_et;
    private String title = "";
    private HashMap<Integer, DocumentModel> dkInvoiceDocumentsList;
    // Whether the digital kit has been issued
    private boolean isDigitalKitIssued;
    // This flag is used to prefill data on Warranty textview box when popup data called
    private boolean isPopupDataCalled;
    private RelativeLayout validated_data_result_rl;
    private AppCompatImageView product_icon_doc;
    private AppCompatTextView product_name_model_tv;
    private List<ProductModel> queryModels;
    private boolean isNewModelAdded = false;
    private String selectedModel;
    private ProductModel selectedProductModel;
    private DigitalKitModel digitalKitModel;
    private InvoiceScanCopyModel invoiceScanCopyModel;

    /**
     * Drops the document stored under requestCode; a null map or unknown code does nothing. When
     * isInserted is set and an equal document is already in the kit, that entry is kept but marked
     * DELETED. A failed database delete is only logged, and the map entry is removed anyway.
     */
    public void removeDocument(int requestCode, boolean isInserted) {
        if (dkInvoiceDocumentsList != null && dkInvoiceDocumentsList.containsKey(requestCode)) {
            if(isInserted && digitalKitModel.getDocumentModel().contains(dkInvoiceDocumentsList.get(requestCode))) {
                // contains and indexOf both use equals, so only the first equal entry in the kit
                // list is marked.
                digitalKitModel.getDocumentModel().get(digitalKitModel.getDocumentModel().indexOf(dkInvoiceDocumentsList.get(requestCode))).setDocumentStatus(Status.DELETED.getCode());
            }
            // Only documents with a non-empty guid trigger a database delete, which is keyed by
            // document id rather than guid.
            if(dkInvoiceDocumentsList.get(requestCode).getGuid()!=null && dkInvoiceDocumentsList.get(requestCode).getGuid().length() > 0){
                try {
                    DocumentManagementAction documentManagementAction = new DocumentManagementAction();
                    documentManagementAction.deleteDocumentFromDB(dkInvoiceDocumentsList.get(requestCode).getDocumentId());
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
            }
            dkInvoiceDocumentsList.remove(requestCode);
        }
    }

    /**
     * Posts invoiceScanCopyModel to uploadInvoiceScanCopy. Both callbacks dismiss the progress
     * dialog, and network failure, FAILED and EXCEPTION all show the same failure alert.
     */
    private void initiateIssueTemporaryDk(){
        ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(), "Issue Digital Experience Card is in progress...");
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both the fragment's and the activity's progress dialogs are dismissed, since
                // either may be showing.
                dismissProgressDialog();
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                e.printStackTrace();
                String errorMessage = getResources().getString(R.string.digital_kit_issue_failed);
                AlertUtil.showAlert(getActivity(), title, errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result Result, String result, List<ErrorMessage> errors, String logRequestId) {
                dismissProgressDialog();
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                if(Result==RestCall.Result.FAILED || Result==RestCall.Result.EXCEPTION){
                    String errorMessage = getResources().getString(R.string.digital_kit_issue_failed);
                    AlertUtil.showAlert(getActivity(), title, errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    try {
                        LOG.d(TAG, "" + result);
                        InvoiceScanCopyModelResponse response = JSONAdaptor.fromJSON(result, InvoiceScanCopyModelResponse.class);
                        response.getMessage();
                        // Reached only if the response parses. A parse error is logged, and no
                        // analytics event or alert is shown.
                        new MixPanelUtils().issueDECSuccessful();
                        showSuccessAlert("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try{
            UserManagementAction userManagementAction = new UserManagementAction();
            // Common parameters must be added before serialising, because toJSON captures the
            // model as it is at this point.
            userManagementAction.addCommonRequestParameters(invoiceScanCopyModel);
            restCall.post(getActivity(), false, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/digitalKit/uploadInvoiceScanCopy", JSONAdaptor.toJSON(invoiceScanCopyModel));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    public void initiateDigitalKitIssue() {
        try {
            String currencyCode = BusinessProfileTable.getStringColumnValue(BusinessProfileTable.COLUMN_CURRENCY_CODE, BusinessProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            // A null currency from the business profile falls back to a fixed code. An empty
            // string is not null, so it is kept as it is.
            digitalKitModel.setCurrencyCode(currencyCode == null ?"20b9": currencyCode);
            // The host activity must be an IssueDigitalKitActivity, or this cast throws. The edit
            // flag chooses update over issue, and only the update path sets the user guid.
            if((((IssueDigitalKitActivity) getActivity()).isEditDkCalled())) {
                 digitalKitModel.setUserGuid(Application.getInstance().getUserProfileUserIdOrGuid());
                 // The kit is placed in DorbevioApplication before either action starts. The action
                 // is handed only this listener, and its result comes back through onActionResult.
                 DorbevioApplication.setModelToTakeAction(digitalKitModel);
                 new DigitalKitOperationAction().updateDigitalKit(this);
             } else {
                 DorbevioApplication.setModelToTakeAction(digitalKitModel);
                 new DigitalKitOperationAction().issueDigitalKit(this);
             }
        } catch (DorbevioException e) {
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

     /* ---------------------------------------------------------------
	 * Validates the details entered before issuing the digital kit
	 * ---------------------------------------------------------------*/
    private String isDigitalKitDetailsValid() {
        // Returns the message of the first rule that fails, or null when all pass, so the order of
        // the checks decides which message the user sees. The serial number is optional: its rules
        // apply only when it is non-empty.
        String data = EditTextUtils.getText(customer_name_edittext);
        String errorMessage = null;

        if (data.length() == 0) {
            errorMessage = getResources().getString(R.string.please_enter_name);
        } else if (!Validator.isBusinessNameValid(data)) {
            errorMessage = getResources().getString(R.string.name_validation_hint);
        } else if (EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
            errorMessage = getResources().getString(R.string.please_enter_mobile_number);
        } else if (EditTextUtils.getText(customer_mobile_number_edittext).length() > getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
            errorMessage = getResources().getString(R.string.mobile_number_max_count);
        } else if(!EditTextUtils.isEmpty(customer_mobile_number_edittext) && !EditTextUtils.getText(customer_mobile_number_edittext).matches("\\S+")){
            errorMessage = getResources().getString(R.string.whitespace_not_allowed);
        } else if ((!EditTextUtils.isEmpty(customer_mobile_number_edittext) && !Patterns.PHONE.matcher(EditTextUtils.getText(customer_mobile_number_edittext)).matches()) || EditTextUtils.getText(customer_mobile_number_edittext).contains(".")) {
            errorMessage = getResources().getString(R.string.invalid_mobile_number);
        } else if (EditTextUtils.isEmpty(selectModelEt)) {
            errorMessage = getResources().getString(R.string.please_select_model_number);
        } else if (EditTextUtils.isEmpty(warranty_till_date_et)) {
            errorMessage = getResources().getString(R.string.please_select_warranty_period);
        } else if (!EditTextUtils.isEmpty(product_serial_no_edittext) && EditTextUtils.isStartsWithSpecialChar(EditTextUtils.getText(product_serial_no_edittext))) {
            errorMessage = getResources().getString(R.string.product_serial_number_should_not_start_with_special_character);
        } else if (!EditTextUtils.isEmpty(product_serial_no_edittext) && !EditTextUtils.isAlphaNumericExists(EditTextUtils.getText(product_serial_no_edittext))) {
            errorMessage = getResources().getString(R.string.product_serial_number_should_not_contain_only_special_character);
        } else if (!EditTextUtils.isEmpty(selectModelEt) && selectedProductModel==null) {
            errorMessage = getResources().getString(R.string.please_select_valid_Model_Number);
        }
        return errorMessage;
    }

    private String isDKUploadInvoiceValid(){
        // The invoice-upload variant checks the name with isPersonNameValid instead of
        // isBusinessNameValid. It skips the model and warranty checks but requires at least one
        // invoice document.
        String data = EditTextUtils.getText(customer_name_edittext);
        String errorMessage = null;

        if (data.length() == 0) {
            errorMessage = getResources().getString(R.string.please_enter_name);
        } else if (!Validator.isPersonNameValid(data)) {
            errorMessage = getResources().getString(R.string.name_validation_hint);
        } else if (EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
            errorMessage = getResources().getString(R.string.please_enter_mobile_number);
        } else if (EditTextUtils.getText(customer_mobile_number_edittext).length() > getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
            errorMessage = getResources().getString(R.string.mobile_number_max_count);
        } else if(!EditTextUtils.isEmpty(customer_mobile_number_edittext) && !EditTextUtils.getText(customer_mobile_number_edittext).matches("\\S+")){
            errorMessage = getResources().getString(R.string.whitespace_not_allowed);
        } else if ((!EditTextUtils.isEmpty(customer_mobile_number_edittext) && !Patterns.PHONE.matcher(EditTextUtils.getText(customer_mobile_number_edittext)).matches()) || EditTextUtils.getText(customer_mobile_number_edittext).contains(".")) {
            errorMessage = getResources().getString(R.string.invalid_mobile_number);
        } else if(dkInvoiceDocumentsList==null || dkInvoiceDocumentsList.size() == 0){
            errorMessage = getString(R.string.please_upload_invoice);
        }
        return errorMessage;
    }

    /* ---------------------------------------------------------------
	 * Get Action results from Backend to perform operation
	 * ---------------------------------------------------------------*/
    @Override
    public void onActionResult(final ActionResult result, final String message) {
        // The outcome is decided by the type of the model currently held in DorbevioApplication, not
        // by the message. ProductModel means product details were loaded. SyncModel means the
        // master sync finished. DigitalKitModel, any other type or null means the kit was issued
        // or updated. Nothing happens once the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    if (result == ActionResult.SUCCESS) {
                        try {
                            MessageModel messageModel = DorbevioApplication.getModelToTakeActions();
                            if(messageModel!= null && messageModel instanceof ProductModel) {
                                selectedProductModel = null;
                                selectedProductModel = (ProductModel)messageModel;
                                if(selectedProductModel!=null){
                                    // When called on the UI thread, runOnUiThread runs its action
                                    // at once. So this reset of the icon and name text finishes
                                    // before the product image and label below are set, and the
                                    // new values are not overwritten.
                                    refreshLayoutAndData(View.VISIBLE);
                                    if (selectedProductModel.getDocuments()!= null && selectedProductModel.getDocuments().size() > 0) {
                                        List<DocumentModel> documentsActiveList = selectedProductModel.getDocuments();
                                        for (DocumentModel documentModel : documentsActiveList) {
                                            // Only the first document type is compared. Every
                                            // product document with a path loads into the same
                                            // view, so the last one wins. The timestamp signature
                                            // and skipped memory cache make Glide reload the image
                                            // each time.
                                            if (documentModel != null && documentModel.getDocumentTypes().get(0) == DocumentType.PRODUCT.getCode() && documentModel.getDocumentPath() != null) {
                                                Glide.with(getActivity()).asBitmap().load(documentModel.getDocumentPath()).apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)).into(product_icon_doc);
                                            }
                                        }
                                    }
                                    // For model "X100" and manufacturer "Acme" the label is "X100
                                    // - Acme". With only a manufacturer it is "Acme", and with
                                    // neither it is empty.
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

                                    // A warranty of 0 or more is prefilled and a negative one is
                                    // ignored. The pop-up value below then overrides it once.
                                    if (selectedProductModel.getWarrantyPeriod() != null && selectedProductModel.getWarrantyPeriod() > -1) {
                                        warranty_till_date_et.setText(String.valueOf(selectedProductModel.getWarrantyPeriod()));
                                    }
                                    // Prefill the warranty period from the pop-up data
                                    if(isPopupDataCalled && digitalKitModel != null && digitalKitModel.getWarrantyPeriod()!= null && digitalKitModel.getWarrantyPeriod()>-1){
                                        // Cleared first so the pop-up warranty is applied to one
                                        // product result only.
                                        isPopupDataCalled = false;
                                        warranty_till_date_et.setText(Integer.toString(digitalKitModel.getWarrantyPeriod()));
                                    }
                                }
                            } else if(messageModel!= null && messageModel instanceof DigitalKitModel) {
                                isDigitalKitIssued = true;
                                showSuccessAlert(message);
                            } else if(messageModel!=null && messageModel instanceof SyncModel){
                                // After a new model was added, the finished sync is used to load
                                // that model's details by name instead of leaving the screen.
                                if(isNewModelAdded){
                                    isNewModelAdded = false;
                                    ProductModel productModel = (ProductModel)getProductByModelName(queryModels, selectedModel);
                                    handleGetProductDetails(productModel);
                                } else{
                                    moveToDashboard();
                                }
                            } else {
                                isDigitalKitIssued = true;
                                showSuccessAlert(message);
                            }
                        } catch (DorbevioException e) {
                            e.printStackTrace();
                            // Failing to read the shared model is treated as a completed issue.
                            isDigitalKitIssued = true;
                            showSuccessAlert(message);
                        }
                    } else if (result == ActionResult.FAILED) {
                        // Any failure hides the result panel and clears the new-model flag so a
                        // later sync result leaves the screen.
                        refreshLayoutAndData(View.GONE);
                        if(isNewModelAdded){
                            isNewModelAdded = false;
                        }
                        if (getActivity() != null) {
                            try {
                                MessageModel messageModel = DorbevioApplication.getModelToTakeActions();
                                // A failed product lookup leaves the screen. Other failures show
                                // the server message if present, otherwise the issue or update
                                // failure text.
                                if(messageModel == null || !(messageModel instanceof ProductModel)) {
                                    String errorMessage = getResources().getString(R.string.digital_kit_issue_failed);

                                    if(((IssueDigitalKitActivity) getActivity()).isEditDkCalled())
                                        errorMessage = getResources().getString(R.string.digital_kit_update_failed);

                                    AlertUtil.showAlert(getActivity(), title, message != null ? message : errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                                } else {
                                    moveToDashboard();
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

    /**
     * Pressing OK replaces the shared model with a plain MessageModel before starting the master
     * sync. Without that, the sync result would still find the previous ProductModel or
     * DigitalKitModel in DorbevioApplication and be routed as that kind of result. The SyncModel
     * result then leads to the dashboard, or to the new model's details when isNewModelAdded is
     * set. If the sync cannot be started, it goes straight to the dashboard.
     */
    private void showSuccessAlert(final String message){
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    // Reset the model to take action and synchronize master data
                    DorbevioApplication.setModelToTakeAction(new MessageModel());
                    try{
                        ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.gethering_info));
                        MasterDataAction masterDataAction = new MasterDataAction();
                        masterDataAction.performSyncMaster(IssueDigitalKitFragment.this);
                    } catch (DorbevioException e){
                        e.printStackTrace();
                        moveToDashboard();
                    }
                }
            }
        };
        String successAlertMessage = getResources().getString(R.string.digital_kit_issued);

        if(((IssueDigitalKitActivity) getActivity()).isEditDkCalled())
            successAlertMessage = getResources().getString(R.string.digital_kit_updated);
        AlertUtil.showAlert(getActivity(), title, successAlertMessage, getString(R.string.ok), clickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
    }

    /**
     * CLEAR_TOP removes any activities above an existing dashboard, and finish closes this screen
     * as well.
     */
    private void moveToDashboard(){
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Shows or hides the result panel, resets the icon to the placeholder and clears the product
     * name.
     */
    private void refreshLayoutAndData(final int visibility){
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    validated_data_result_rl.setVisibility(visibility);
                    Glide.with(getActivity()).asBitmap().load(R.drawable.ic_documents).apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)).into(product_icon_doc);
                    product_name_model_tv.setText("");
                }
            });
        }
    }

    /**
     * Only FAILED and EXCEPTION show alerts. A DorbevioException of type NO_DETAILS_AVAILABLE is
     * silent, and a null exception gets a generic server-error alert. An error while showing an
     * alert is itself shown as an alert.
     */
    @Override
    public void onActionResult(final ActionResult actionResult, final Exception exception) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    try{
                        if(actionResult== ActionResult.FAILED || actionResult==ActionResult.EXCEPTION) {
                            if (exception == null) {
                                AlertUtil.showAlert(getActivity(), title, getResources().getString(R.string.failed_to_fetch_or_update_details), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                            } else {
                                if (exception instanceof DorbevioException) {
                                    if (((DorbevioException) exception).getErrorType() != DorbevioException.NO_DETAILS_AVAILABLE) {
                                        AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                                    }
                                } else {
                                    AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                }
                            }
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                        AlertUtil.showAlert(getActivity(), title, ex.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            });

        }
    }

}
