package com.dorbevio.vendor.ui.fragments;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.CountriesAdap;
import com.dorbevio.vendor.ui.custom.adapters.ProductEventViewAdapter;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.screens.AddProductActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.util.CollectionsUtil;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for issuing or editing a digital kit. It collects customer details, the product model,
 * serial number, purchase data and warranty period, and attaches invoice and warranty documents.
 * Sections are shown or hidden depending on whether the host IssueDigitalKitActivity is in edit
 * mode.
 */
public class IssueDigitalKitFragment  extends BaseAbstractFragment  implements View.OnClickListener, DorbevioActionListener   {

    private String title = "";

    //Event
    private RecyclerView eventsRv;
    private ViewGroup eventLL;
    private AppCompatTextView eventTitleTv;
    private AppCompatTextView eventRunsTv;

    private CommonSearchFilterWithKeyValueDialog selectProductModelDialog;
    private MaterialEditText customer_name_edittext;
    private MaterialEditText customer_mobile_number_country_code_edittext;
    private MaterialEditText customer_mobile_number_edittext;
    private MaterialEditText selectModelEt;
    private RelativeLayout validated_data_result_rl;
    private RelativeLayout generate_invoice_rl;
    private RelativeLayout attach_invoice_add_edit_rl;
    private View generate_invoice_iv;
    private AppCompatImageView edit_attached_invoice_iv;
    private CardView attach_invoice_cv;
    private RelativeLayout attach_invoice_rl;
    private AppCompatImageView attach_invoice_add_edit_iv;
    private TypefaceButton save_button;
    private LinearLayout document_main_ll;
    private AppCompatTextView document_pending_tv;
    private CardView invoice_document_card_view;
    private LinearLayout uplaod_invoice_ll;
    private CardView upload_invoice_cardview;
    private RadioGroup dkIssueType;
    private RadioButton uploadInvoiceDkIssue;
    private AppCompatImageView upload_invoice_add_iv;
    private AppCompatImageView upload_invoice_copy_iv;
    private AppCompatImageView upload_invoice_success_iv;
    private AppCompatTextView upload_invoice_copy_tv;
    private AppCompatImageView upload_invoice_copy_delete_iv;
    private RadioButton dkIssueMaunal;
    private CardView generate_invoice_cv;
    private CardView warranty_document_card_view;
    private AppCompatImageView invoice_add_iv;
    private AppCompatImageView warranty_add_iv;
    private AppCompatImageView invoice_copy_iv;
    private AppCompatImageView warranty_copy_iv;
    private AppCompatTextView invoice_copy_tv;
    private AppCompatTextView warranty_copy_tv;
    private AppCompatImageView  invoice_copy_delete_iv;
    private AppCompatImageView  warranty_copy_delete_iv;
    private AppCompatImageView  warranty_success_iv;
    private AppCompatImageView  invoice_success_iv;

    private LinearLayout product_details;
    private AppCompatImageView product_icon_doc;
    private AppCompatTextView product_name_model_tv;
    private MaterialEditText product_serial_no_edittext;
    private MaterialEditText purchase_date_et;
    private AppCompatImageView purchase_date_iv;
    private AppCompatImageView clear_purchase_date_iv;
    private MaterialEditText purchase_amount_edittext;
    private MaterialEditText amount_paid_edittext;
    private MaterialEditText warranty_till_date_et;
    private DigitalKitModel digitalKitModel;
    private ProductModel selectedProductModel;
    private String[] modelsArray;
    private List<ProductModel> queryModels;
    /**
     * Set when the add-product screen is launched for a new model, and cleared again in
     * showProductError.
     */
    private boolean isNewModelAdded = false;
    /**
     * One-shot flag. While set, handleGetProductDetails writes the kit's own warranty period over
     * the product default. It is cleared only once such a value has actually been applied.
     */
    private boolean isPopupDataCalled;

    private String selectedModel;

    private CountriesAdap adapter;

    private int documentType;
    private String documentTypeString;

      /**
       * Routes the next scan result to the model field instead of the serial field. It is reset
       * after one use in updateScannedCode.
       */
      private boolean isModelNo ;

     /**
      * A null product only clears the selection; nothing else on screen changes. A non-null
      * product shows the product section and fills it from the model.
      */
     private void handleGetProductDetails(ProductModel  selectedProductModel) {
        this.selectedProductModel = null;
        this.selectedProductModel = selectedProductModel;
        if (this.selectedProductModel != null ) {
            refreshLayoutAndData(View.VISIBLE);
            if (this.selectedProductModel.getDocuments() != null && this.selectedProductModel.getDocuments().size() > 0) {
                for (DocumentModel documentModel : this.selectedProductModel.getDocuments()) {
                    if (documentModel != null) {
                        // Only the first document type of each document is checked. Every PRODUCT
                        // document with a path loads into the same image view, so the last one
                        // wins.
                        if (documentModel.getDocumentTypes().get(0) ==  DocumentType.PRODUCT.getCode()) {
                            if (documentModel.getDocumentPath() != null) {
                                // The time-based signature and skipped memory cache force a fresh
                                // load each time, so an image replaced at the same path is not
                                // served from cache.
                                Glide.with(getActivity()).asBitmap()
                                        .load(documentModel.getDocumentPath())
                                        .apply(RequestOptions.noTransformation().
                                                signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).
                                                skipMemoryCache(true)).into(product_icon_doc);
                            }

                        }
                    }

                }
            }


            // The events section is only filled when editing a kit whose product has schedule
            // configs. Outside edit mode it is always hidden.
            if (((IssueDigitalKitActivity) getActivity()).isEditDkCalled()) {
                if (this.selectedProductModel != null && this.selectedProductModel.getScheduleConfigs() != null && this.selectedProductModel.getScheduleConfigs().size() > 0) {
                    eventLL.setVisibility(View.VISIBLE);
                    eventRunsTv.setText(this.selectedProductModel.getScheduleNotifyRunsAt());
                    eventTitleTv.setText(this.selectedProductModel.getScheduleNotifyTitle());
                    ProductEventViewAdapter productEventViewAdapter = new ProductEventViewAdapter(getActivity(), this.selectedProductModel.getScheduleConfigs());
                    eventsRv.setAdapter(productEventViewAdapter);
                    eventsRv.setVisibility(View.VISIBLE);
                }
            } else {
                eventLL.setVisibility(View.GONE);
            }

            // Label examples: model "M1" with manufacturer "Maker" gives "M1 - Maker". Only a
            // manufacturer gives "Maker". Neither gives an empty label.
            StringBuilder sbuild = new StringBuilder();
            if (this.selectedProductModel.getModel() != null) {
                sbuild.append(this.selectedProductModel.getModel()) ;
                if(this.selectedProductModel.getManufacturerName() != null) {
                    sbuild.append(" - "  + this.selectedProductModel.getManufacturerName());
                }
            } else {
                if(this.selectedProductModel.getManufacturerName() != null) {
                    sbuild.append(this.selectedProductModel.getManufacturerName()) ;
                }
            }
            product_name_model_tv.setText(sbuild.toString());

            // A period of -1 or less counts as unset, while 0 is accepted. The product default is
            // used only when the kit has no warranty period of its own.
            if (this.selectedProductModel.getWarrantyPeriod() != null && this.selectedProductModel.getWarrantyPeriod() >  -1 ) {
                if (digitalKitModel == null || digitalKitModel.getWarrantyPeriod() == null)
                warranty_till_date_et.setText(String.valueOf(this.selectedProductModel.getWarrantyPeriod()));
            }

            // This runs after the product default above, so a stored kit value takes precedence
            // the first time details are shown.
            if (isPopupDataCalled) {
             if (digitalKitModel != null && digitalKitModel.getWarrantyPeriod() != null  && digitalKitModel.getWarrantyPeriod() > -1)  {
                 isPopupDataCalled = false;
                 warranty_till_date_et.setText(Integer.toString(digitalKitModel.getWarrantyPeriod()));
             }
            }


        }
    }

    /**
     * Clears the selection and hides the product section before reporting.
     */
    private void showProductError (String message) {
        selectedProductModel = null;
        refreshLayoutAndData(View.GONE);
        if (isNewModelAdded) {
            isNewModelAdded = false;
        }
        if (getActivity() != null) {
            try {
                MessageModel messageModel =    DorbevioApplication.getModelToTakeActions();
                // When the pending action model is a product, the user is sent to the dashboard
                // instead of seeing an alert.
                if (messageModel != null && messageModel instanceof ProductModel) {
                    moveToDashboard();
                } else {
                    // A null message falls back to the issue-failed text, or to the update-failed
                    // text in edit mode.
                    String defaultMsg = getResources().getString(R.string.digital_kit_issue_failed);
                    if (((IssueDigitalKitActivity) getActivity()).isEditDkCalled()) {
                        defaultMsg = getResources().getString(R.string.digital_kit_update_failed);
                    }
                    AlertUtil.showAlert(getActivity(), title,
                            message == null ? defaultMsg : message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
       } catch (DorbevioException e) {
           // A failure while reading the pending action model is only logged; no alert is shown.
           e.printStackTrace();
        }
    }
    }

    /**
     * Opens the searchable model picker over modelsArray, sorted case-insensitively.
     */
    private void showModelNumbersMasterData() {
        // A null list becomes an empty one, so the dialog still opens and only the
        // add-custom-value path is usable.
        if (modelsArray == null) {
            modelsArray = new String [0];
        }
        selectProductModelDialog = new CommonSearchFilterWithKeyValueDialog((BaseFragmentActivity) getActivity(), new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String selectedValue) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                try {
                    // Null and empty selections pass this check. Only values starting with a
                    // special character are rejected and the model field is cleared.
                    if (selectedValue == null || selectedValue.length() <= 0 || !Util.isStartsWithSpecialChar(selectedValue)) {
                        selectedModel = null;
                        selectProductModelDialog = null;
                        selectModelEt.setText(selectedValue);
                        selectedModel = selectedValue;
                        selectedProductModel = getProductByModelName(queryModels, selectedModel);
                        if (selectedProductModel.getWarrantyPeriod() != null && selectedProductModel.getWarrantyPeriod() >  -1 ) {
                            warranty_till_date_et.setText(String.valueOf(selectedProductModel.getWarrantyPeriod()));
                        }
                    } else {
                        selectedModel = null;
                        selectProductModelDialog = null;
                        selectModelEt.setText("");
                        AlertUtil.showAlert(getActivity(), title,
                                "Model number should not start with special character.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }  catch (Exception ex) {
                    ex.printStackTrace();
                    AlertUtil.showAlert(getActivity(), title,
                            ex.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String dismissedMsg) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                // Dismissing drops both the pending model name and the dialog reference.
                selectedModel = null;
                selectProductModelDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean addCusotmerValue,String customerValue) {
                //Show add product screen and pass the typed model number.
                Intent addProductIntent = new  Intent(getActivity(), AddProductActivity.class);
                // The add-product screen receives the model text as typed in the field, not the
                // value picked in the dialog.
                addProductIntent.putExtra("isAddNewModel", true);
                addProductIntent.putExtra("selectedModel", EditTextUtils.getText(selectModelEt));
                isNewModelAdded = true;
                // The request is started on the activity, so result code 1898 arrives in the
                // activity's result handler, not in this fragment.
                getActivity().startActivityForResult(addProductIntent, 1898);
            }
        }, CollectionsUtil.sortCaseInsensitive(modelsArray), "Select Model", true, true);
        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
        selectProductModelDialog.show();
    }

    /**
     * Null or empty scans are ignored. Otherwise the code fills the serial number, or the model
     * field when isModelNo was set, in which case the flag is reset.
     */
    public void updateScannedCode(String scannedCode, String scannedCodeWithFormat) {
        if (scannedCode != null && scannedCode.length() > 0) {
            if (!isModelNo) {
                product_serial_no_edittext.setText(scannedCode);
            } else  {
                isModelNo = false;
                selectModelEt.setText(scannedCode);
            }
        }
    }

    /**
     * Binds every view once. Each listener setup call below dereferences views bound above it, so
     * those lookups must stay ahead of it.
     */
    private View initView(View view) {
        customer_name_edittext = (MaterialEditText) view.findViewById(R.id.customer_name_edittext);
        customer_name_edittext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        customer_name_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both focus gain and loss, and capitalises any non-empty name.
                if (customer_name_edittext.getText().toString().length() > 0) {
                    customer_name_edittext.setText(EditTextUtils.capitalize(customer_name_edittext.getText().toString()));
                }
            }
        });
        customer_mobile_number_country_code_edittext = (MaterialEditText) view.findViewById(R.id.customer_mobile_number_country_code_edittext);
        customer_mobile_number_edittext = (MaterialEditText) view.findViewById(R.id.customer_mobile_number_edittext);
        selectModelEt = (MaterialEditText) view.findViewById(R.id.select_model_edittext);
        validated_data_result_rl = (RelativeLayout) view.findViewById(R.id.validated_data_result_rl);
        product_details = (LinearLayout) view.findViewById(R.id.product_details);
        validated_data_result_rl = (RelativeLayout) view.findViewById(R.id.validated_data_result_rl);
        product_icon_doc = (AppCompatImageView) view.findViewById(R.id.product_icon_doc);
        product_name_model_tv = (AppCompatTextView) view.findViewById(R.id.product_name_model_tv);
        product_serial_no_edittext = (MaterialEditText) view.findViewById(R.id.product_serial_no_edittext);
        purchase_date_et = (MaterialEditText) view.findViewById(R.id.purchase_date_et);
        // The purchase date defaults to the current day in dd-MM-yyyy form.
        purchase_date_et.setText(DateUtil.convertTimeInMillisToDateStr(Calendar.getInstance().getTimeInMillis(), "dd-MM-yyyy"));
        purchase_date_iv = (AppCompatImageView) view.findViewById(R.id.purchase_date_iv);
        clear_purchase_date_iv = (AppCompatImageView) view.findViewById(R.id.clear_purchase_date_iv);
        purchase_amount_edittext = (MaterialEditText) view.findViewById(R.id.purchase_amount_edittext);
        amount_paid_edittext = (MaterialEditText) view.findViewById(R.id.amount_paid_edittext);

        generate_invoice_iv = (View) view.findViewById(R.id.generate_invoice_iv_1);
        warranty_till_date_et = (MaterialEditText) view.findViewById(R.id.warranty_till_date_et);
        generate_invoice_rl = (RelativeLayout) view.findViewById(R.id.generate_invoice_rl);
        attach_invoice_cv = (CardView) view.findViewById(R.id.attach_invoice_cv);
        attach_invoice_rl = (RelativeLayout) view.findViewById(R.id.attach_invoice_rl);
        dkIssueType = (RadioGroup) view.findViewById(R.id.dk_issue_rg);
        // Edit mode hides the choice between upload and manual invoice, because the issue type is
        // already set.
        if (((IssueDigitalKitActivity) getActivity()).isEditDkCalled()) {
            dkIssueType.setVisibility(View.GONE);
    }
        attach_invoice_add_edit_rl = (RelativeLayout) view.findViewById(R.id.attach_invoice_add_edit_rl);
        attach_invoice_add_edit_iv = (AppCompatImageView) view.findViewById(R.id.attach_invoice_add_edit_iv);
        edit_attached_invoice_iv = (AppCompatImageView) view.findViewById(R.id.edit_attached_invoice_iv);
        generate_invoice_cv = (CardView) view.findViewById(R.id.generate_invoice_cv);
        save_button = (TypefaceButton) view.findViewById(R.id.save_button);
        document_main_ll = (LinearLayout) view.findViewById(R.id.document_main_ll);
        document_pending_tv = (AppCompatTextView) view.findViewById(R.id.document_pending_tv);
        invoice_document_card_view = (CardView) view.findViewById(R.id.invoice_document_card_view);
        upload_invoice_cardview = (CardView) view.findViewById(R.id.upload_invoice_cardview);
        uplaod_invoice_ll = (LinearLayout) view.findViewById(R.id.uplaod_invoice_ll);
        uploadInvoiceDkIssue = (RadioButton) view.findViewById(R.id.upload_invoice_rb);
        upload_invoice_success_iv = (AppCompatImageView) view.findViewById(R.id.upload_invoice_success_iv);
        upload_invoice_copy_iv =  (AppCompatImageView) view.findViewById(R.id.upload_invoice_copy_iv);
        upload_invoice_add_iv =  (AppCompatImageView) view.findViewById(R.id.upload_invoice_add_iv);
        upload_invoice_copy_delete_iv =  (AppCompatImageView) view.findViewById(R.id.upload_invoice_copy_delete_iv);
        warranty_document_card_view = (CardView) view.findViewById(R.id.warranty_document_card_view);
        invoice_add_iv = (AppCompatImageView) view.findViewById(R.id.invoice_add_iv);
        warranty_add_iv = (AppCompatImageView) view.findViewById(R.id.warranty_add_iv);
        invoice_copy_iv = (AppCompatImageView) view.findViewById(R.id.invoice_copy_iv);
        invoice_copy_tv = (AppCompatTextView) view.findViewById(R.id.invoice_copy_tv);
        upload_invoice_copy_tv= (AppCompatTextView) view.findViewById(R.id.upload_invoice_copy_tv);
        invoice_copy_delete_iv = (AppCompatImageView) view.findViewById(R.id.invoice_copy_delete_iv);
        // Needs invoice_add_iv and generate_invoice_iv to be bound before this call.
        handleCaptureOrBrowseAndAttachInvoiceCopy();
        warranty_copy_iv = (AppCompatImageView) view.findViewById(R.id.warranty_copy_iv);
        warranty_copy_tv = (AppCompatTextView) view.findViewById(R.id.warranty_copy_tv);
        warranty_copy_delete_iv = (AppCompatImageView) view.findViewById(R.id.warranty_copy_delete_iv);
        warranty_success_iv = (AppCompatImageView) view.findViewById(R.id.warranty_success_iv);
        invoice_success_iv = (AppCompatImageView) view.findViewById(R.id.invoice_success_iv);
        warranty_success_iv.setVisibility(View.GONE);
        invoice_success_iv.setVisibility(View.GONE);
        dkIssueMaunal = (RadioButton) view.findViewById(R.id.create_invoice_rb);
        // Needs warranty_document_card_view to be bound before this call.
        handleCaptureAndAttachWarrantyCopy();
        // Needs upload_invoice_add_iv and generate_invoice_iv to be bound before this call.
        handleDKIssueInvoiceCopy();
        ((BaseFragmentActivity)getActivity()).removeEditTextError(product_serial_no_edittext);

        // Events list
        eventsRv = (RecyclerView) view.findViewById(R.id.events_rv);
        // Built on the application context, not the activity.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        eventsRv.setLayoutManager(layoutManager);
        eventsRv.setHasFixedSize(false);
        // Nested scrolling stays on, so the list scrolls together with the enclosing layout.
        eventsRv.setNestedScrollingEnabled(true);
        int verticalSpaceHeight = 13;
        eventsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(verticalSpaceHeight));
        eventLL = (ViewGroup) view.findViewById(R.id.event_ll);
        eventTitleTv = (AppCompatTextView) view.findViewById(R.id.event_title_tv);
        eventRunsTv = (AppCompatTextView) view.findViewById(R.id.event_runs_at_tv);
        return view;
    }

    // Attaching warranty copies
    private void handleCaptureAndAttachWarrantyCopy() {
        warranty_document_card_view.setOnClickListener(attach_warranty_onclick_listener);
    }


    private void handleCaptureOrBrowseAndAttachInvoiceCopy() {
        invoice_add_iv.setOnClickListener(attach_invoice_onclick_listener);

        generate_invoice_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setonGenerateInvoiceListener();
            }
        });
    }

    private void handleDKIssueInvoiceCopy() {
        upload_invoice_add_iv.setOnClickListener(upload_dk_issue_invoice_onclick_listener);

        // A view keeps a single click listener, so this replaces the one set in
        // handleCaptureOrBrowseAndAttachInvoiceCopy, which has the same action.
        generate_invoice_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setonGenerateInvoiceListener();
            }
        });
    }

    ///// Start generate Invoice////////Start  capture and attach invoice copy///////////////


    public void captureOrBrowseDocument(int documentType, String documentTypeStr) {
        // The type is stored before the dialog opens, so it is already set when capture or browse
        // runs.
        this.documentType = documentType;
        this.documentTypeString = documentTypeStr;
        DialogPlusCommon dialogPlusCommon = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
            @Override
            public void proceedWithPhotoCapture() {
                capturePhoto();
            }

            @Override
            public void proceedWithBrowse() {
                browseFile();
            }

            // Delete and view are not offered in the option list below, so these callbacks do
            // nothing.
            @Override
            public void deleteCapturedDocument() {

            }

            @Override
            public void viewPhotoClicked() {

            }
        });

        // Only library browsing and photo capture are offered.
        dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
        dialogPlusCommon.show();
    }


    /**
     * Shortcut that opens the capture or browse choice with the invoice document type.
     */
    public void showInvoiceDocsOptions() {
        documentType = DocumentType.INVOICE.getCode();
        documentTypeString = DocumentType.INVOICE.getText();
        captureOrBrowseDocument(documentType, documentTypeString);
    }

}
