package com.dorbevio.vendor.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.InvoiceScanCopyModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.enums.DocumentTypeEnum;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceItemModel;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IssueDigitalKitFragment extends BaseAbstractFragment
    implements   View.OnClickListener, DorbevioActionListener {

    private MaterialEditText customer_name_edittext,customer_mobile_number_edittext,purchase_date_et,
            warranty_till_date_et,product_serial_no_edittext,purchase_amount_edittext,amount_paid_edittext;
    private RelativeLayout generate_invoice_rl;
    private MaterialEditText customer_mobile_number_country_code_edittext;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private TypefaceButton save_button;
    private String title ="";
    private LinearLayout product_details;
    private LinearLayout uplaod_invoice_ll;
    private RadioGroup dkIssueType;
    private RadioButton dkIssueMaunal,uploadInvoiceDkIssue;
    private List<String> countryCodesList;
    private HashMap<String,String> countriesCodesMap;
    private DialogPlus countriesDialog;
    private String selectedCountryISOCode;
    private HashMap<Integer, DocumentModel> dkInvoiceDocumentsList;
    private List<DocumentModel> documentModelList;
    private ProductModel selectedProductModel;
    private InvoiceScanCopyModel invoiceScanCopyModel;
    private DigitalKitModel digitalKitModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity()!=null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        try {
            MessageModel modelToTakeActions = DorbevioApplication.getModelToTakeActions();
            // Only a DigitalKitModel is kept. Any other model leaves the field null, and a new kit
            // is built on save.
            if(modelToTakeActions != null && modelToTakeActions instanceof DigitalKitModel){
                digitalKitModel = (DigitalKitModel) modelToTakeActions;
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }
    public static Fragment newInstance() {
        return new IssueDigitalKitFragment();
    }

    @Override
    public boolean onBackPressed() {

        // An open country dialog is closed first. Returning true consumes the back press.
        if (countriesDialog!=null &&  countriesDialog.isShowing()) {
            countriesDialog.dismiss();
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_digital_kit, container, false);
        title = getResources().getString(R.string.issue_digital_kit_tilte);
        // The cast requires the host to be IssueDigitalKitActivity. In edit mode the title
        // switches to the update label.
        if(((IssueDigitalKitActivity)getActivity()).isEditDkCalled())
        {
            title = getResources().getString(R.string.update_digital_kit_lbl);
        }

        String[] countryCodesArray = getResources().getStringArray(R.array.CountryCodes);
        countryCodesList = Arrays.asList(countryCodesArray);
        countriesCodesMap = new HashMap<>();
        for(String countryString : countryCodesList){
            // Each entry must have at least two comma-separated parts; "A,B" maps A to B. An entry
            // without a comma throws, and a repeated key keeps the last value.
            String[] splitCountryString = countryString.split(",");
            countriesCodesMap.put(splitCountryString[0],splitCountryString[1]);
        }

        rootView = initView(rootView);
        View bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet starts fully expanded.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        initDataAndClick();

        save_button.setOnClickListener(issueDigitalKit);
        generate_invoice_rl.setOnTouchListener(generateInvoiceOnClickListener);

        // Edit mode relabels the save button and fills the fields after the views are bound.
        if(((IssueDigitalKitActivity)getActivity()).isEditDkCalled())
        {
            save_button.setText(getResources().getString(R.string.update_digital_kit_lbl));
            popupData();
        }

        dkIssueType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Switches between the product details and the invoice upload section. Any other
                // id changes nothing.
                switch (checkedId){
                    case R.id.create_invoice_rb:{
                        uploadInvoiceDkIssue.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        dkIssueMaunal.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        product_details.setVisibility(View.VISIBLE);
                        uplaod_invoice_ll.setVisibility(View.GONE);
                    }break;
                    case R.id.upload_invoice_rb:{
                        uploadInvoiceDkIssue.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        dkIssueMaunal.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        product_details.setVisibility(View.GONE);
                        uplaod_invoice_ll.setVisibility(View.VISIBLE);
                    }break;
                }
            }
        });

        return rootView;
    }

    View.OnClickListener issueDigitalKit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            String errorMessage = null;
            // The checked mode decides both the validation used and whether a kit or a scan-copy
            // model is built.
            if (dkIssueMaunal.isChecked())
                errorMessage = isDigitalKitDetailsValid();
            else
                errorMessage = isDKUploadInvoiceValid();

            if (errorMessage != null) {
                AlertUtil.showAlert(getActivity(), title, errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else if (mSystemService.getActiveNetworkInfo() == null) {
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.no_network_title),
                    getResources().getString(R.string.no_network_message), DialogIconCodes.DIALOG_FAILED.getIconCode());

            } else {
                String customerName = EditTextUtils.getText(customer_name_edittext);
                // Name and mobile number are checked again. A failure marks the field and stops
                // before any model is built.
                if (!Validator.isBusinessNameValid(customerName)) {
                    customer_name_edittext.setError(getResources().getText(R.string.name_validation_hint));
                    dismissProgressDialog();
                    return;
                }
                String customerMobileNumber = EditTextUtils.getText(customer_mobile_number_edittext);
                // All whitespace is removed, so "98765 43210" becomes "9876543210".
                customerMobileNumber = customerMobileNumber.replaceAll("\\s", "");
                if (!Validator.isMobileNumValid(customerMobileNumber, customer_mobile_number_edittext,
                       (IssueDigitalKitActivity)getActivity())) {

                    dismissProgressDialog();
                    return;
                }
                if (dkIssueMaunal.isChecked()) {

                    EditTextUtils.getText(customer_mobile_number_country_code_edittext);

                    if (digitalKitModel == null) {
                        digitalKitModel = new DigitalKitModel();
                    }

                    digitalKitModel.setConsumerName(customerName);
                    digitalKitModel.setConsumerMobileNumber(customerMobileNumber);
                    digitalKitModel.setIsdCode(selectedCountryISOCode);

                    if (!EditTextUtils.isEmpty(purchase_date_et)) {
                        digitalKitModel.setPurchaseDate(DateUtil.getDateTimeInMillis(EditTextUtils.getText(purchase_date_et), "dd-MM-yyyy"));
                    } else {
                        digitalKitModel.setPurchaseDate(null);

                    }
                    if (selectedProductModel != null) {
                        digitalKitModel.setProductModelNumber(selectedProductModel.getModel());
                        digitalKitModel.setProductGuid(selectedProductModel.getGuid());
                        digitalKitModel.setProductCategory(selectedProductModel.getProductCatName());
                        digitalKitModel.setProductSubCategory(selectedProductModel.getProductSubCatName());
                        digitalKitModel.setManufacturerName((selectedProductModel.getManufacturerName()));
                    }
                    // The warranty field must hold a whole number by this point; Integer.parseInt
                    // throws on empty or non-numeric text.
                    digitalKitModel.setWarrantyPeriod(Integer.parseInt(EditTextUtils.getText(warranty_till_date_et)));
                    if (EditTextUtils.getText(product_serial_no_edittext).length() > 0) {
                        digitalKitModel.setProductSerialNumber(EditTextUtils.getText(product_serial_no_edittext));
                    } else {
                        digitalKitModel.setProductSerialNumber(null);
                    }

                    if (!EditTextUtils.isEmpty(purchase_amount_edittext)) {
                        String purchaseAmount = EditTextUtils.getText(purchase_amount_edittext);

                        if(purchaseAmount.contains(Util.getCurrencySymbol()))
                        {
                            // A field holding only the currency symbol becomes empty, which sets
                            // the amount to null below.
                            if(purchaseAmount.length() > 1)
                                purchaseAmount = Util.getDoubleFromCurrencyString(purchaseAmount).toString();
                            else
                                purchaseAmount = "";
                        }

                        // A leading dot gets a zero, so ".5" becomes "0.5" before parsing.
                        if (purchaseAmount.startsWith(".")) {
                            purchaseAmount = purchaseAmount.replace(".", "0.");
                        }
                        if (purchaseAmount.length() > 0)
                            digitalKitModel.setAmount(Double.parseDouble(purchaseAmount));
                        else
                            digitalKitModel.setAmount(null);

                    }
                    if (!EditTextUtils.isEmpty(amount_paid_edittext)) {
                        String amountPaid = EditTextUtils.getText(amount_paid_edittext);

                        // Same cleanup as the purchase amount: the symbol alone clears the value,
                        // and a leading dot gets a zero.
                        if(amountPaid.contains(Util.getCurrencySymbol()))
                        {
                            if(amountPaid.length() > 1)
                                amountPaid = Util.getDoubleFromCurrencyString(amountPaid).toString();
                            else
                                amountPaid = "";
                        }

                        if (amountPaid.startsWith(".")) {
                            amountPaid = amountPaid.replace(".", "0.");
                        }

                        // The invoice model is created on demand so the paid amount has somewhere
                        // to go. An empty value clears the total to null.
                        if(digitalKitModel.getDigitalKitInvoiceModel() == null)
                        {
                            DigitalKitInvoiceModel digitalKitInvoiceModel = new DigitalKitInvoiceModel();
                            digitalKitModel.setDigitalKitInvoiceModel(digitalKitInvoiceModel);
                        }

                        if(amountPaid.length() > 0)
                            digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(Double.parseDouble(amountPaid));
                        else
                            digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(null);
                    }

                    if (!EditTextUtils.isEmpty(purchase_date_et)) {
                        Date purchaseDate = DateUtil.convertDateStrToDate(EditTextUtils.getText(purchase_date_et), "dd-MM-yyyy");
                        digitalKitModel.setPurchaseDate(purchaseDate.getTime());
                    }

                    // Picked documents are merged into the kit's list, skipping ones already
                    // present by equals. If the kit has no list or an empty one, a new list of the
                    // picked documents replaces it.
                    if(dkInvoiceDocumentsList!=null && dkInvoiceDocumentsList.size() > 0){
                        if(digitalKitModel !=null && digitalKitModel.getDocumentModel() !=null && digitalKitModel.getDocumentModel().size() > 0){
                            for(DocumentModel documentModel : dkInvoiceDocumentsList.values()){
                                if(!digitalKitModel.getDocumentModel().contains(documentModel)){
                                    digitalKitModel.getDocumentModel().add(documentModel);
                                }
                            }
                        }else{
                            List<DocumentModel> documentModelList = new ArrayList<>();
                            documentModelList.addAll(dkInvoiceDocumentsList.values());
                            digitalKitModel.setDocumentModel(documentModelList);
                        }
                    }

                    // The generated invoice document is attached only when the invoice has at
                    // least one item.
                    if(digitalKitModel.getDigitalKitInvoiceModel() != null &&
                        digitalKitModel.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems() != null &&
                        digitalKitModel.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems().size() > 0  ){
                        DigitalKitInvoiceModel invoiceModel = digitalKitModel.getDigitalKitInvoiceModel();

                        if(invoiceModel.getDigitalKitInvoiceItems() != null && invoiceModel.getDigitalKitInvoiceItems().size() > 0){
                            DigitalKitInvoiceItemModel digitalKitInvoiceItemModel = invoiceModel.getDigitalKitInvoiceItems()
                                    .get(0);
                            double finAmt = digitalKitInvoiceItemModel.getAmount();
                            if(invoiceModel != null &&
                                invoiceModel.getTaxPercent() != null &&
                                invoiceModel.getTaxPercent()>0){
                                double tax1 = invoiceModel.getTaxPercent();
                                finAmt = finAmt +  (tax1/100)*finAmt;
                            }
                            // The kit amount becomes the first invoice item's rate, replacing any
                            // purchase amount set from the field above.
                            digitalKitModel.setAmount(digitalKitInvoiceItemModel.getRate());
                        }
                        // Describes the generated invoice: type INVOICE, upload type
                        // GENERATE_INVOICE, status NEW, uploaded by BRAND.
                        DocumentModel documentModel = new DocumentModel();
                        List<Integer> documentTypeCodes = new ArrayList<>();
                        documentTypeCodes.add(DocumentTypeEnum.INVOICE.getCode());
                        documentModel.setDocumentTypes(documentTypeCodes);
                        documentModel.setDocumentName(DocumentTypeEnum.INVOICE.getText());
                        documentModel.setFileUploadType(FileUploadType.GENERATE_INVOICE.getCode());
                        documentModel.setDocumentStatus(Status.NEW.getCode());
                        documentModel.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());

                        // This assigns the field, unlike the local lists of the same name in the
                        // other branches.
                        documentModelList = digitalKitModel.getDocumentModel();

                        if(documentModelList == null)
                            documentModelList = new ArrayList<>();

                        List<DocumentModel> newDocumentModelList = new ArrayList<>();
                        for(DocumentModel model : documentModelList){
                            // Existing documents whose first type and status both match the
                            // generated invoice (INVOICE, NEW) are dropped, so the kit carries at
                            // most one new generated invoice. Every listed document needs a
                            // non-empty type list and a non-null status here, or this comparison
                            // throws.
                            if(!model.getDocumentTypes().get(0).equals(documentModel.getDocumentTypes().get(0)) ||
                                !model.getDocumentStatus().equals(documentModel.getDocumentStatus())){
                                newDocumentModelList.add(model);
                            }
                        }

                        newDocumentModelList.add(documentModel);

                        digitalKitModel.setDocumentModel(newDocumentModelList);
                    }

                    if(digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0){
                        List<DocumentModel> documentModelList = new ArrayList<>();
                        for(DocumentModel documentModel : digitalKitModel.getDocumentModel()){
                            // Duplicates by equals and documents with a null status are skipped.
                            // Only DELETED and NEW documents are kept, and any other status is
                            // left out of the kit's list.
                            if(!documentModelList.contains(documentModel) && documentModel.getDocumentStatus() != null){
                                if(documentModel.getDocumentStatus() == Status.DELETED.getCode() ||
                                    documentModel.getDocumentStatus() == Status.NEW.getCode()){
                                    documentModelList.add(documentModel);
                                }
                            }
                        }
                        // The old list is emptied in place before being replaced, so any other
                        // holder of that same list object sees it empty afterwards.
                        digitalKitModel.getDocumentModel().clear();
                        digitalKitModel.setDocumentModel(documentModelList);
                    }

                    // The kit is stored as the shared model to act on, the same slot onCreate
                    // reads back.
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);

                    ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(),
                        "Issue Digital Experience Card is in progress...");
                    initiateDigitalKitIssue();

                } else {

                    invoiceScanCopyModel = new InvoiceScanCopyModel();
                    invoiceScanCopyModel.setConsumerName(customerName);
                    invoiceScanCopyModel.setConsumerMobileNumber(customerMobileNumber);
                    // The selected code must be numeric text here; Integer.valueOf throws on null
                    // or non-digits. The manual path stores the same value as a string.
                    invoiceScanCopyModel.setIsdCode(Integer.valueOf(selectedCountryISOCode));

                    if(dkInvoiceDocumentsList!=null && dkInvoiceDocumentsList.size() > 0){
                        List<DocumentModel> documentModelList = new ArrayList<>();
                        documentModelList.addAll(dkInvoiceDocumentsList.values());
                        // Only one picked document goes with the scan copy. HashMap values have no
                        // key order, so with several entries which one is sent is not fixed.
                        invoiceScanCopyModel.setDocumentModel(documentModelList.get(0));
                    }

                    initiateIssueTemporaryDk();
                }
            }
        }
    };


    private boolean isNewModelAdded = false;

    private String getFormattedAmount(Double d) {
        // Rounds to at most two decimals and prints without an exponent. For example 3.14159 gives
        // "3.14", 10.0 gives "10" and 1.0E7 gives "10000000". Null gives an empty string.
        return  d != null ? BigDecimal.valueOf(Double.parseDouble(new DecimalFormat("0.##").format(d))).toPlainString() : "";
    }

}
