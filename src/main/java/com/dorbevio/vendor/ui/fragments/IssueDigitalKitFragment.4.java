package com.dorbevio.vendor.ui.fragments;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.BarcodeCaptureActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import java.util.HashMap;

public class IssueDigitalKitFragment extends BaseAbstractFragment implements View.OnClickListener, DorbevioActionListener {


    private MaterialEditText product_serial_no_edittext, customer_mobile_number_edittext, customer_mobile_number_country_code_edittext, customer_name_edittext, purchase_date_et, warranty_till_date_et, purchase_amount_edittext, amount_paid_edittext, selectModelEt;
    private AppCompatImageView clear_purchase_date_iv, purchase_date_iv;

    SyncModel businessProfileDetails;
    private DigitalKitModel digitalKitModel;
    private boolean isModelNo;
    private HashMap<String, String> countriesCodesMap;

    private RelativeLayout attach_invoice_rl;
    private CardView invoice_document_card_view;

    private AppCompatImageView invoice_copy_delete_iv, invoice_success_iv, invoice_add_iv;
    private AppCompatImageView warranty_copy_delete_iv, warranty_success_iv, warranty_add_iv;

    private String tempBusinessLogoFilePath;

    private AppCompatTextView invoice_copy_tv;
    private AppCompatTextView warranty_copy_tv;

    private View generate_invoice_iv;

    private String selectedCountryISOCode, selectedModel;

    private CardView warranty_document_card_view;
    /**
     * Keyed by document type code, holding at most one document per type.
     */
    private HashMap<Integer, DocumentModel> dkInvoiceDocumentsList;
    /**
     * -1 means no invoice or document entry from digitalKitModel has been shown.
     */
    private int serverInvoiceDocumentIndex = -1;

    private ProductModel selectedProductModel;


    /**
     * Fills the form from digitalKitModel and locks the fields that arrive prefilled. It does
     * nothing when the model is null.
     */
    private void popupData() {
        if (digitalKitModel != null) {

            // Name is locked only when non-empty. Mobile number is locked whenever non-null, and
            // its country code stops reacting to touch.
            if (digitalKitModel.getConsumerName() != null && digitalKitModel.getConsumerName().length() > 0) {
                customer_name_edittext.setText(digitalKitModel.getConsumerName());
                customer_name_edittext.setTextColor(getResources().getColor(R.color.md_grey_400));
                customer_name_edittext.setFocusable(false);
            }

            if (digitalKitModel.getConsumerMobileNumber() != null) {
                customer_mobile_number_edittext.setText(digitalKitModel.getConsumerMobileNumber());
                customer_mobile_number_edittext.setTextColor(getResources().getColor(R.color.md_grey_400));
                customer_mobile_number_edittext.setFocusable(false);
                customer_mobile_number_country_code_edittext.setOnTouchListener(null);
            }//end if condition

            if (digitalKitModel.getProductSerialNumber() != null) {
                product_serial_no_edittext.setText(digitalKitModel.getProductSerialNumber());
            }//end if condition
            // Serial number is locked even when the model carries none.
            product_serial_no_edittext.setFocusable(false);
            product_serial_no_edittext.setOnTouchListener(null);

            // A null or zero purchase date leaves the field empty. Through the text watcher, the
            // picker icon then shows instead of the clear icon.
            if (digitalKitModel.getPurchaseDate() != null && digitalKitModel.getPurchaseDate() > 0) {
                purchase_date_et.setText(DateUtil.convertTimeInMillisToDateStr(digitalKitModel.getPurchaseDate(), "dd-MM-yyyy"));
            } else {
                purchase_date_et.setText("");
            }//end else condition

            if (digitalKitModel.getAmount() != null && digitalKitModel.getAmount() > 0) {
                purchase_amount_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitModel.getAmount()));
            }//end if condition

            if (digitalKitModel.getDigitalKitInvoiceModel() != null && digitalKitModel.getDigitalKitInvoiceModel().getTotalAmount() != null && digitalKitModel.getDigitalKitInvoiceModel().getTotalAmount() > 0) {
                amount_paid_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitModel.getDigitalKitInvoiceModel().getTotalAmount()));
            }//end if condition

            // A warranty period of 0 is still shown. Only null or negative values leave the field
            // untouched.
            if (digitalKitModel.getWarrantyPeriod() != null && digitalKitModel.getWarrantyPeriod() > -1) {
                warranty_till_date_et.setText(Integer.toString(digitalKitModel.getWarrantyPeriod()));
            }//end if condition

            if (digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0) {
                // index counts every entry of getDocumentModel(), including null and deleted ones,
                // so serverInvoiceDocumentIndex is a position in that full list. For example, with
                // [deleted document, invoice] the invoice gets index 1, not 0.
                int index = -1;
                for (DocumentModel documentModel : digitalKitModel.getDocumentModel()) {
                    index++;
                    // Only entries with at least one type and a status other than DELETED are
                    // shown. The first type alone picks the invoice slot or the documents slot.
                    if (documentModel != null && documentModel.getDocumentTypes() != null && documentModel.getDocumentTypes().size() > 0 && documentModel.getDocumentStatus() != null && isDocumentCanViewAble(documentModel.getDocumentStatus())) {

                        // The map is created only when a showable document exists, so it stays
                        // null when none does.
                        if (dkInvoiceDocumentsList == null) {
                            dkInvoiceDocumentsList = new HashMap<>();
                        }//end if condition
                        // Codes are compared with intValue() because == on two Integer objects
                        // compares references, not values.
                        if (documentModel.getDocumentTypes().get(0).intValue() == DocumentType.INVOICE.getCode().intValue()) {
                            if (documentModel.getDocumentExtention() != null) {


                                tempBusinessLogoFilePath = documentModel.getDocumentPath();
                                serverInvoiceDocumentIndex = index;

                                if (documentModel.getDocumentExtention() != null && documentModel.getDocumentExtention().length() > 0) {
                                    invoice_copy_tv.setText(documentModel.getDocumentName() + "." + documentModel.getDocumentExtention());
                                } else {
                                    invoice_copy_tv.setText(documentModel.getDocumentName());
                                }//end else condition

                                invoice_copy_delete_iv.setVisibility(View.VISIBLE);
                                invoice_success_iv.setVisibility(View.VISIBLE);
                                invoice_add_iv.setVisibility(View.GONE);
                                generate_invoice_iv.setVisibility(View.GONE);

                                // The host activity must be an IssueDigitalKitActivity, or this
                                // cast throws ClassCastException.
                                invoice_copy_delete_iv.setOnClickListener(new DeleteAttachedInvoice(null, false, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
                                invoice_document_card_view.setOnClickListener(null);

                                documentModel.setFileUploadType(FileUploadType.URL.getCode());
                                // The map is keyed by the first type code, so a later entry of the
                                // same type replaces the earlier one. The UI text also ends up
                                // showing the last one.
                                dkInvoiceDocumentsList.put(documentModel.getDocumentTypes().get(0), documentModel);

                                // Once an invoice document is prefilled, both amount fields are
                                // locked.
                                amount_paid_edittext.setEnabled(false);
                                purchase_amount_edittext.setEnabled(false);
                            }//end if condition
                        } else {
                            if (documentModel.getDocumentTypes().get(0).intValue() == DocumentType.DOCUMENTS.getCode().intValue()) {
                                if (documentModel.getDocumentExtention() != null) {


                                    tempBusinessLogoFilePath = documentModel.getDocumentPath();
                                    serverInvoiceDocumentIndex = index;

                                    if (documentModel.getDocumentExtention() != null && documentModel.getDocumentExtention().length() > 0) {
                                        warranty_copy_tv.setText(documentModel.getDocumentName() + "." + documentModel.getDocumentExtention());
                                    } else {
                                        warranty_copy_tv.setText(documentModel.getDocumentName());
                                    }//end else condition

                                    warranty_copy_delete_iv.setVisibility(View.VISIBLE);
                                    warranty_success_iv.setVisibility(View.VISIBLE);
                                    warranty_add_iv.setVisibility(View.INVISIBLE);

                                    warranty_copy_delete_iv.setOnClickListener(new DeleteAttachedDocument(null, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
                                    warranty_document_card_view.setOnClickListener(null);

                                    documentModel.setFileUploadType(FileUploadType.URL.getCode());
                                    dkInvoiceDocumentsList.put(documentModel.getDocumentTypes().get(0), documentModel);
                                }//end if condition
                            }//end if condition
                        }//end else condition

                    }//end if condition
                }//end for loop
            }//end if condition


            if (digitalKitModel.getProductModelNumber() != null) {
                // Display text is "model - manufacturer", e.g. "M1 - Maker". The model field's
                // touch listener checks for both parts with contains().
                selectedModel = digitalKitModel.getProductModelNumber() + " - " + digitalKitModel.getManufacturerName();
                selectModelEt.setText(selectedModel);
                selectModelEt.setTextColor(getResources().getColor(R.color.md_grey_400));
                // Disabling the field and removing its drawables stops any further model search
                // from this screen.
                selectModelEt.setEnabled(false);
                selectModelEt.setOnTouchListener(null);
                selectModelEt.setCompoundDrawables(null, null, null, null);
                fetchProductDetailsBasedOnModel(digitalKitModel.getProductGuid());
            }
        }//end if condition
    }

    /**
     * True for every status except DELETED, including unknown codes.
     */
    private boolean isDocumentCanViewAble(int status) {
        return status != Status.DELETED.getCode();
    }//end method

    private void initDataAndClick() {

        customer_mobile_number_country_code_edittext.setOnTouchListener(selectedCountryCodeOnTouchListener);
        // "91" is the default dialing code until the business profile supplies one. The field
        // holds digits only, without "+".
        selectedCountryISOCode = "91";
        try {
            // On failure the trace is printed and businessProfileDetails stays unchanged, so the
            // default code is kept.
            businessProfileDetails = new UserManagementAction().getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());
        } catch (DorbevioException ee) {
            ee.printStackTrace();
        }
        if (businessProfileDetails != null && businessProfileDetails.getContact() != null && businessProfileDetails.getContact().getIsdCode() != null) {
            selectedCountryISOCode = Integer.toString(businessProfileDetails.getContact().getIsdCode());
            customer_mobile_number_country_code_edittext.setText("+" + Integer.toString(businessProfileDetails.getContact().getIsdCode()));
            String flagImageRef = countriesCodesMap.get(selectedCountryISOCode).toLowerCase();
            // getIdentifier returns 0 when no drawable matches, and 0 leaves the left drawable
            // empty.
            int resourceId = getActivity().getResources().getIdentifier("drawable/" + flagImageRef, null, getActivity().getPackageName());
            customer_mobile_number_country_code_edittext.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, R.drawable.ic_dropdown_arrow_dummy, 0);
        }//end if condition

        selectModelEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (product_serial_no_edittext.getRight() - product_serial_no_edittext.getCompoundDrawables()[2].getBounds().width())) {
                        // Empty and one-character input get the same error, so a search always has
                        // at least 2 characters.
                        if (EditTextUtils.isEmpty(selectModelEt)) {
                            selectModelEt.setError(getActivity().getResources().getString(R.string.please_type_atleast_2_chars));
                        }//end if condition
                        else if (EditTextUtils.getText(selectModelEt).length() < 2) {
                            selectModelEt.setError(getActivity().getResources().getString(R.string.please_type_atleast_2_chars));
                        }//end else condition
                        else if (!EditTextUtils.isEmpty(selectModelEt) && EditTextUtils.isStartsWithSpecialChar(EditTextUtils.getText(selectModelEt))) {
                            selectModelEt.setError(getResources().getString(R.string.model_number_should_not_start_with_special_character));
                        }//end if condition
                        else if (selectedProductModel != null && selectedProductModel.getModel() != null) {
                            // While the text still contains the selected model and its
                            // manufacturer, the search uses the bare model number rather than the
                            // combined "model - manufacturer" text.
                            if (EditTextUtils.getText(selectModelEt).contains(selectedProductModel.getModel()) && EditTextUtils.getText(selectModelEt).contains(selectedProductModel.getManufacturerName())) {
                                getProductModels(selectedProductModel.getModel(), true);
                            }//end if condition
                            else {
                                getProductModels(EditTextUtils.getText(selectModelEt), true);
                            }//end else condition
                        }//end else
                        else {
                            getProductModels(EditTextUtils.getText(selectModelEt), true);
                        }//end else condition
                        // Returning true consumes the ACTION_UP on the icon area. Other touches
                        // fall through to normal editing.
                        return true;
                    }
                }
                return false;
            }
        });

        product_serial_no_edittext.setLongClickable(false);
        product_serial_no_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables() is the right-hand drawable. A tap at or
                    // right of its left edge opens the scanner.
                    if (event.getRawX() >= (product_serial_no_edittext.getRight() - product_serial_no_edittext.getCompoundDrawables()[2].getBounds().width())) {
                        isModelNo = false;
                        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                        // Started through getActivity(), so the result with request code 9001 is
                        // delivered to the host activity's onActivityResult, not to this
                        // fragment's.
                        getActivity().startActivityForResult(intent, 9001);
                        return true;
                    }
                }
                return false;
            }
        });

        product_serial_no_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next key on the serial field opens the date picker instead of moving focus.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    launchDatePicker();
                    return true;
                }
                return false;
            }
        });

        purchase_date_et.setLongClickable(false);
        purchase_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatePicker();
            }
        });

        purchase_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatePicker();
            }
        });

        clear_purchase_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase_date_et.setText("");
            }
        });

        purchase_date_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly one of the picker and clear icons is visible: picker when empty, clear
                // otherwise.
                if (EditTextUtils.getText(purchase_date_et).length() == 0) {
                    purchase_date_iv.setVisibility(View.VISIBLE);
                    clear_purchase_date_iv.setVisibility(View.GONE);
                } else if (EditTextUtils.getText(purchase_date_et).length() > 0) {
                    purchase_date_iv.setVisibility(View.GONE);
                    clear_purchase_date_iv.setVisibility(View.VISIBLE);
                }
            }
        });

        purchase_amount_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 && !EditTextUtils.isEmpty(purchase_amount_edittext)) {
                    String str = EditTextUtils.getText(purchase_amount_edittext);
                    if (Application.getInstance().getIsdCode().equals("971")) {
                        // With ISD "971", the symbol is stripped only when the text is exactly 3
                        // characters. Elsewhere it is stripped only at exactly 1 character. If
                        // only the symbol was present, str becomes empty and nothing is written.
                        if (str.length() == 3) {
                            if (str.contains(Util.getCurrencySymbol())) {
                                str = str.replace(Util.getCurrencySymbol(), "");
                            }
                        }
                    } else if (str.length() == 1) {
                        if (str.contains(Util.getCurrencySymbol())) {
                            str = str.replace(Util.getCurrencySymbol(), "");
                        }
                    }//end else condition

                    if (str.length() > 0) {
                        if (str.contains(Util.getCurrencySymbol())) {
                            str = Util.getDoubleFromCurrencyString(str).toString();
                        }
                        // Only a leading "." is written back, so ".5" becomes "0.5". setText runs
                        // this watcher again, but the new text starts with "0", so there is no
                        // second rewrite. Double.toString never starts with ".", so a value
                        // converted on the line above never reaches this branch.
                        if (str.startsWith(".")) {
                            str = str.replace(".", "0.");

                            purchase_amount_edittext.setText(str);
                            purchase_amount_edittext.setSelection(str.length());
                        }
                    }
                }
            }
        });

        amount_paid_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 && !EditTextUtils.isEmpty(amount_paid_edittext)) {
                    String str = EditTextUtils.getText(amount_paid_edittext);
                    if (Application.getInstance().getIsdCode().equals("971")) {
                        if (str.length() == 3) {
                            if (str.contains(Util.getCurrencySymbol())) {
                                str = str.replace(Util.getCurrencySymbol(), "");
                            }
                        }
                    } else if (str.length() == 1) {
                        if (str.contains(Util.getCurrencySymbol())) {
                            str = str.replace(Util.getCurrencySymbol(), "");
                        }
                    }//end else condition

                    if (str.length() > 0) {
                        if (str.contains(Util.getCurrencySymbol())) {
                            str = Util.getDoubleFromCurrencyString(str).toString();
                        }
                        if (str.startsWith(".")) {
                            str = str.replace(".", "0.");

                            amount_paid_edittext.setText(str);
                            amount_paid_edittext.setSelection(str.length());
                        }
                    }
                }
            }
        });

        attach_invoice_rl.setOnTouchListener(attachInvoiceOnClickListener);
    }

    /**
     * Hides the keyboard, then registers purchase_date_et as the date target before showing dialog
     * 1111, so the picked date lands in this field. The host must be a BaseFragmentActivity.
     */
    private void launchDatePicker() {
        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
        ((BaseFragmentActivity) getActivity()).setDateResultTo(purchase_date_et, null, false);
        getActivity().showDialog(1111);
    }//end method

}//end class
