/*
 * Builds the invoice form for issuing a digital kit and turns it into a DigitalKitInvoiceModel.
 * The form is filled from the shared DigitalKitModel and the user's business profile, and the user
 * can add, edit and delete line items. Text watchers recompute per-item discount and tax through
 * calculateItemAmountAndUpdate and the invoice total through calculateTotalAmountOnGross. Line
 * items live in invoiceItemModelHashMap, keyed by an ever-increasing index that also tags each
 * inflated row view. The generate button works in two passes: the first locks the fields as a
 * preview, and the second fills the model, publishes it through DorbevioApplication and asks
 * IssueDigitalKitActivity to load another fragment.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceItemModel;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements DorbevioActionListener, so background actions report back through the onActionResult
 * overloads; the overloads that do work post it to the UI thread with runOnUiThread before
 * touching views or dialogs.
 */
public class IssueDigitalKitGenerateInvoiceFragment extends BaseAbstractFragment implements View.OnClickListener, DorbevioActionListener {


    public static final String TAG = IssueDigitalKitGenerateInvoiceFragment.class.getName();
    /**
     * Amount fields such as unit price, gross total and the charges may hold text formatted with
     * the currency symbol, so readers pass them through Util.getDoubleFromCurrencyString before
     * parsing. Quantity, discount and tax percentage are parsed directly as plain numbers.
     */
    private MaterialEditText business_name_edittext, business_address_edittext, invoice_date_et, customer_name_edittext, customer_address_edittext,
            item_edittext, unit_price_edittext, gross_total_edittext, freight_charges_edittext, cod_charges_edittext,
            other_charges_edittext, tax_percentage_edittext, sub_total_edittext, discount_edittext, tax_amount_et, quantity_edittext, terms_edittext, hsnCodeEt;


    /**
     * rb_rupee and rb_percentage choose between a flat discount and a percentage discount, stored
     * on items as discount mode 1 and 2. rb_vat and rb_gst choose the tax name and whether the tax
     * field shows the CGST/SGST split.
     */
    private AppCompatRadioButton rb_rupee, rb_percentage, rb_vat, rb_gst;

    /**
     * Holds every added line item, keyed by the index held in currentIndex when the row was
     * created. The same index, as a string, is the tag of the row view in
     * expandable_item_container_ll, which is how an update finds its row. LinkedHashMap keeps
     * insertion order, so the item list handed to the invoice follows the order in which rows were
     * added, and re-putting an existing key keeps its place.
     */
    private LinkedHashMap<Integer, DigitalKitInvoiceItemModel> invoiceItemModelHashMap;

    private MaterialEditText mobile_number_edittext, mobile_number_country_code_edittext,
            consumer_mobile_number_edittext, consumer_mobile_number_country_code_edittext;

    /**
     * Shared by the business and the consumer ISD code blocks in initDataAndClick; whichever block
     * runs last leaves its code here.
     */
    private String selectedCountryIsdCode;

    private MaterialSpinner payment_mode_spinner;

    private List<String> countryCodesList;

    /**
     * Maps the first comma-separated part of each CountryCodes entry to the second.
     * initDataAndClick looks it up by ISD code and lowercases the value to form a drawable name.
     */
    private HashMap<String, String> countriesCodesMap;

    private RelativeLayout
            edit_business_logo_rl, add_business_logo_rl, hsnCodeRl;

    private CardView add_edit_business_logo_cv;

    private AppCompatImageView
            business_logo_iv, edit_business_logo_iv;

    private AppCompatImageView invoice_date_iv,
            clear_invoice_date_iv;

    private RadioGroup discount_type_rg, tax_type_rg;
    private AppCompatCheckBox tax_inclusion_check;
    private AppCompatButton add_or_update_item_button;

    /**
     * Path of the business logo image to show. updateImage sets it, UpdateImage replaces it with
     * the copied file's path, and the logo dialog uses its emptiness to decide whether a picture
     * exists to view.
     */
    private String tempBusinessLogoFilePath;
    private AppCompatTextView total_amount_lbl_tv;
    private BottomSheetBehavior<View> bottomSheetBehavior;

    private LinearLayout add_another_line_item_ll, expandable_item_container_ll;

    /**
     * Text of the spinner item last reported by paymentModeItemSelectedListener. It stays null
     * until the spinner reports a selection, and validateInvoiceDetails treats null, empty or the
     * hint text as no selection.
     */
    private String selectedPaymentMode;


    /**
     * Either the invoice already attached to the shared DigitalKitModel (reused when returning to
     * this screen) or a new model created on the second generate click. prepopulateData reads it
     * back into the form.
     */
    private DigitalKitInvoiceModel digitalKitInvoiceModel;

    private AppCompatButton generate_invoice_button, edit_invoice_button;

    /**
     * False while the form is editable. The first successful generate click sets it to true and
     * locks the fields; the next click builds the invoice. Both the edit button and a completed
     * build set it back to false.
     */
    private boolean proceedWithGenerateInvoice;

    @Override
    public void onActionResult(ActionResult result, Bundle bundle) {

    }

    @Override
    public void updateProgressMesage(String s) {

    }

    /**
     * Business profile of the current user, loaded once in onCreate. It supplies business name,
     * address, contact, logo, tax configuration and the round-off flag; createInvoice dereferences
     * it directly for the logo and round-off, so it must have loaded by then.
     */
    private SyncModel businessProfileDetails;

    /**
     * Shared model read from DorbevioApplication in onCreate; it carries the selected product,
     * purchase date, consumer details and any earlier invoice, and receives the finished invoice
     * before it is published again.
     */
    private DigitalKitModel digitalKitModel;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_PAN keeps the window size fixed and pans content so the focused field stays
        // visible above the keyboard, instead of resizing the layout that holds the bottom sheet.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            // The shared model is cast to DigitalKitModel. A DorbevioException from the lookup is
            // only printed, leaving digitalKitModel and digitalKitInvoiceModel null, and the later
            // prefill blocks that check for null then do nothing.
            digitalKitModel = (DigitalKitModel)DorbevioApplication.getModelToTakeActions();
            if(digitalKitModel != null && digitalKitModel.getDigitalKitInvoiceModel() != null) {
                digitalKitInvoiceModel = digitalKitModel.getDigitalKitInvoiceModel();
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        try {
            // The profile is fetched synchronously on the main thread during onCreate. On failure
            // the exception is printed and businessProfileDetails stays null, so initDataAndClick
            // leaves the business fields empty and falls back to VAT at rate "0".
            businessProfileDetails = new UserManagementAction().
                    getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    public static Fragment newInstance() {
        return new IssueDigitalKitGenerateInvoiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View childView = inflater.inflate(R.layout.fragment_add_product_generate_invoice, container,
                false);


        new MixPanelUtils().issueDECGenerateInvoicePageVisited();


        // Each CountryCodes entry is split at commas. Part 0 becomes the key and part 1 the value,
        // so an entry with no comma would throw ArrayIndexOutOfBoundsException here. The map must
        // be filled before initDataAndClick, which reads it for flag icons.
        countryCodesList = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));
        countriesCodesMap = new HashMap<>();
        for (String countryVsISDCode : countryCodesList) {
            String[] countryCodevsIso = countryVsISDCode.split(",");
            countriesCodesMap.put(countryCodevsIso[0], countryCodevsIso[1]);
        }

        // initView must run before everything below, because initDataAndClick, the bottom sheet
        // lookup and the button listeners all use the views it assigns.
        childView = initView(childView);
        View bottomSheet = childView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The bottom sheet starts expanded.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        initDataAndClick();

        generate_invoice_button.setOnClickListener(createInvoice);

        // Leaves preview mode: clears the pending-generate flag, hides itself, re-enables every
        // field through setFieldsFocusable and restores the preview label on the generate button.
        edit_invoice_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceedWithGenerateInvoice = false;
                edit_invoice_button.setVisibility(View.GONE);
                isFieldsClickable = true;
                setFieldsFocusable();
                generate_invoice_button.setText(getResources().getString(R.string.preview));
            }
        });

        // Runs after initDataAndClick has attached the text watchers, so each setText in
        // prepopulateData fires the same recalculation the user's typing would, and stored items
        // are rebuilt through addOrUpdateInvoiceItems.
        prepopulateData();

        return childView;
    }

    /**
     * Joins the non-empty address parts in a fixed order. Line one, line two, city and state each
     * get a trailing ", ", the country a trailing space, and the pin code a leading " - ". For
     * example, line one "A", city "B", country "C" and pin "123" give "A, B, C  - 123". A null
     * address returns null; a non-null address with all parts empty returns an empty string.
     */
    private String getFormattedAddress(AddressModel address) {
        String businessAddress = null;
        if (address != null) {
            StringBuilder addressBuilder = new StringBuilder();

            if (address.getLineOne() != null && address.getLineOne().length() > 0)
                addressBuilder.append(address.getLineOne() + ", ");
            if (address.getLineTwo() != null && address.getLineTwo().length() > 0)
                addressBuilder.append(address.getLineTwo() + ", ");

            if (address.getCity() != null && address.getCity().length() > 0)
                addressBuilder.append(address.getCity() + ", ");

            if (address.getState() != null && address.getState().length() > 0)
                addressBuilder.append(address.getState() + ", ");

            if (address.getCountry() != null && address.getCountry().length() > 0)
                addressBuilder.append(address.getCountry() + " ");

            if (address.getPinCode() != null && address.getPinCode().length() > 0)
                addressBuilder.append(" - " + address.getPinCode());

            businessAddress = addressBuilder.toString();
        }
        return businessAddress;
    }


    /**
     * Fills the business section from businessProfileDetails, then attaches the date, payment
     * mode, discount, tax and line-item listeners, then applies the selected product and consumer
     * details from digitalKitModel. The watchers for unit price, quantity and discount are
     * attached before the product prefill, so setting those fields there already runs
     * calculateItemAmountAndUpdate. The gross and charge watchers are attached afterwards.
     */
    private void initDataAndClick() {
        if (businessProfileDetails != null) {
            if (businessProfileDetails.getBusinessName() != null && businessProfileDetails.getBusinessName().length() > 0) {
                // The name is set and then immediately replaced by its EditTextUtils.capitalize
                // form, the same transformation the focus listener in initView applies.
                business_name_edittext.setText(businessProfileDetails.getBusinessName());
                if (business_name_edittext.getText().toString().length() > 0)
                    business_name_edittext.setText(EditTextUtils.capitalize(business_name_edittext.getText().toString()));

            }
            if (businessProfileDetails.getBusinessAddress() != null) {
                String businessAddress = getFormattedAddress(businessProfileDetails.getBusinessAddress());
                business_address_edittext.setText(businessAddress);
            }
            if (businessProfileDetails.getContact() != null) {
                if (businessProfileDetails.getContact().getMobile() != null && businessProfileDetails.getContact().getMobile().length() > 0)
                    mobile_number_edittext.setText(businessProfileDetails.getContact().getMobile());
                if (businessProfileDetails.getContact().getIsdCode() != null) {

                    // Precondition: the ISD code must be a key in countriesCodesMap, because the
                    // lookup result is lowercased directly. getIdentifier returns 0 when no
                    // drawable has that name, and a 0 resource id leaves the left compound
                    // drawable empty while the dropdown arrow still shows on the right.
                    selectedCountryIsdCode = Integer.toString(businessProfileDetails.getContact().getIsdCode());
                    mobile_number_country_code_edittext.setText("+" + Integer.toString(businessProfileDetails.getContact().getIsdCode()));

                    String flagDrawableName = countriesCodesMap.get(selectedCountryIsdCode).toLowerCase();
                    int imageResId = getActivity().getResources().getIdentifier("drawable/" + flagDrawableName, null, getActivity().getPackageName());
                    mobile_number_country_code_edittext.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, R.drawable.ic_dropdown_arrow_dummy, 0);
                }
            }
            if (businessProfileDetails.getBusinessLogo() != null) {

                // The local filePath is preferred; documentPath is used only when filePath is null
                // or empty. Either way the add-logo panel is hidden and the edit panel shown.
                DocumentModel documentModel = businessProfileDetails.getBusinessLogo();
                String path = null;
                if (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0) {
                    path = documentModel.getFilePath();
                } else {
                    path = documentModel.getDocumentPath();
                }

                add_business_logo_rl.setVisibility(View.GONE);
                edit_business_logo_rl.setVisibility(View.VISIBLE);
                edit_business_logo_iv.setOnClickListener(businessLogoOnClickListener);

                if (path != null && path.length() > 0) {
                    // Both listener callbacks return false, so Glide still delivers the bitmap to
                    // business_logo_iv through into(). onResourceReady also sets it directly, so
                    // the image view receives the same bitmap twice.
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(path)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    business_logo_iv.setImageBitmap(resource);
                                    return false;

                                }
                            }).into(business_logo_iv);

                }

                business_logo_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                // Without a profile logo the whole logo card is hidden, so neither the add nor the
                // edit panel can be reached on this screen.
                add_edit_business_logo_cv.setVisibility(View.GONE);
            }


        }

        add_business_logo_rl.setOnClickListener(businessLogoOnClickListener);
        // Tapping the date field or the calendar icon hides the keyboard, registers
        // invoice_date_et with the activity through setDateResultTo, and asks the activity to show
        // dialog 1111. The chosen value is later parsed with the "dd-MM-yyyy" pattern in
        // createInvoice.
        invoice_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                ((BaseFragmentActivity) getActivity()).setDateResultTo(invoice_date_et, null, false);
                getActivity().showDialog(1111);
            }
        });

        invoice_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                ((BaseFragmentActivity) getActivity()).setDateResultTo(invoice_date_et, null, false);
                getActivity().showDialog(1111);
            }
        });

        clear_invoice_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invoice_date_et.setText("");
            }
        });

        // Shows the calendar icon while the date field is empty and the clear icon once it has
        // text, so at most one of the two is visible.
        invoice_date_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (EditTextUtils.getText(invoice_date_et).length() == 0) {
                    invoice_date_iv.setVisibility(View.VISIBLE);
                    clear_invoice_date_iv.setVisibility(View.GONE);
                } else if (EditTextUtils.getText(invoice_date_et).length() > 0) {
                    invoice_date_iv.setVisibility(View.GONE);
                    clear_invoice_date_iv.setVisibility(View.VISIBLE);

                }
            }
        });

        // Spinner items come from the payment_mode array. prepopulateData matches a stored payment
        // term only against the first two entries of that array.
        ArrayAdapter<String> payment_mode_spinner_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.payment_mode));
        payment_mode_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payment_mode_spinner.setAdapter(payment_mode_spinner_adapter);
        payment_mode_spinner.setOnItemSelectedListener(paymentModeItemSelectedListener);


        // This hint text, including its trailing space, is the exact literal compared in
        // validateInvoiceDetails, so both must change together.
        Spannable paymentModeSpan = new SpannableString("Select Payment Mode ");
        paymentModeSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorPrimary)), 0, paymentModeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payment_mode_spinner.setHint(paymentModeSpan);


        // The red dot appended to the hint marks the payment mode as required.
        Spannable requiredHintSpan = new SpannableString("\u25CF");
        requiredHintSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, requiredHintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payment_mode_spinner.setHintAppend(requiredHintSpan);

        // Switching discount type rewrites the hint and floating label with the currency symbol or
        // the percentage label, clears the discount, swaps the radio text colors and recalculates.
        // Clearing the field means a value typed under one mode is never reinterpreted under the
        // other.
        discount_type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_rupee:

                        String discountRupeeHint = getResources().getString(R.string.discount_hint)
                                + " (" + Util.getCurrencySymbol() + ")";
                        discount_edittext.setHint(discountRupeeHint);
                        discount_edittext.setFloatingLabelText(discountRupeeHint);
                        discount_edittext.setText("");
                        rb_rupee.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        rb_percentage.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        calculateItemAmountAndUpdate();
                        break;
                    case R.id.rb_percentage:
                        String discountHint = getResources().getString(R.string.discount_hint)
                                + " (" + getResources().getString(R.string.percentage) + ")";
                        discount_edittext.setHint(discountHint);
                        discount_edittext.setFloatingLabelText(discountHint);
                        discount_edittext.setText("");
                        rb_rupee.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        rb_percentage.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        calculateItemAmountAndUpdate();
                        break;
                }

            }
        });

        tax_inclusion_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calculateItemAmountAndUpdate();
            }
        });

        add_another_line_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetUI();
            }
        });

        // Only the first tax configuration entry is used. Its name is compared case-insensitively
        // with the VAT and GST labels, and its rate fills the tax percentage field whether or not
        // the name matched. Without a profile or tax configuration, VAT is selected and the rate
        // is "0".
        if (businessProfileDetails != null && businessProfileDetails.getTaxConfig() != null && businessProfileDetails.getTaxConfig().size() > 0) {

            if (businessProfileDetails.getTaxConfig().get(0).getName().
                    equalsIgnoreCase(getActivity().getResources().getString(R.string.vat_lbl))) {
                rb_vat.setChecked(true);
                rb_gst.setChecked(false);
            } else if (businessProfileDetails.getTaxConfig().get(0).getName().
                    equalsIgnoreCase(getActivity().getResources().getString(R.string.gst_lbl))) {
                rb_gst.setChecked(true);
                rb_vat.setChecked(false);

            }
            tax_percentage_edittext.setText(businessProfileDetails.getTaxConfig().get(0).getRate());

        } else {
            rb_vat.setChecked(true);
            rb_gst.setChecked(false);
            tax_percentage_edittext.setText("0");
        }

        // This listener is attached after the initial VAT/GST selection above, so that first
        // selection does not recolor the radio texts or change the tax amount hint.
        tax_type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_vat:
                        rb_vat.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        rb_gst.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        tax_amount_et.setHint(R.string.vat_amount);
                        tax_amount_et.setFloatingLabelText(getResources().getText(R.string.vat_amount));
                        calculateItemAmountAndUpdate();
                        break;
                    case R.id.rb_gst:
                        rb_vat.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        rb_gst.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        tax_amount_et.setHint(R.string.gst_amount);
                        tax_amount_et.setFloatingLabelText(getResources().getText(R.string.gst_amount));
                        calculateItemAmountAndUpdate();
                        break;

                }

            }
        });

        add_or_update_item_button.setOnClickListener(addOrUpdateItem);


        // Any change to unit price, quantity or discount recomputes the line being edited. The
        // quantity and discount watchers also clear any error shown on their own field first.
        unit_price_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateItemAmountAndUpdate();
            }
        });

        quantity_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ((BaseFragmentActivity) (getActivity())).removeEditTextError(quantity_edittext);
                calculateItemAmountAndUpdate();
            }
        });

        discount_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ((BaseFragmentActivity) (getActivity())).removeEditTextError(discount_edittext);

                calculateItemAmountAndUpdate();
            }
        });

        // When a product has been chosen, the first line item is pre-filled as "model -
        // manufacturer" (or just one of them). The item name and quantity are locked, with
        // quantity fixed at "1"; the unit price is the kit amount when that amount is positive.
        if (digitalKitModel != null) {
            if(digitalKitModel.getSelectedProductModel() != null){
                selectedProductModel = digitalKitModel.getSelectedProductModel();
                if (selectedProductModel.getModel() != null) {
                    StringBuilder dkStringBuilder = new StringBuilder();
                    if (selectedProductModel.getModel() != null) {
                        dkStringBuilder.append(selectedProductModel.getModel());
                        if (selectedProductModel.getManufacturerName() != null)
                            dkStringBuilder.append(" - " + selectedProductModel.getManufacturerName());
                    } else {
                        if (selectedProductModel.getManufacturerName() != null)
                            dkStringBuilder.append(selectedProductModel.getManufacturerName());
                    }

                    item_edittext.setText(dkStringBuilder.toString());
                    item_edittext.setEnabled(false);
                    //================Populating default price of Digital Kit================================
                    if(digitalKitModel.getAmount() != null && digitalKitModel.getAmount() > 0){
                        unit_price_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitModel.getAmount()));
                    }
                    quantity_edittext.setText("1");
                    quantity_edittext.setEnabled(false);
                }
            }

            //=====Invoice Date==============
            if(digitalKitModel.getPurchaseDate() != null && digitalKitModel.getPurchaseDate() > 0){
                // The invoice date defaults to the kit's purchase date when it is positive,
                // otherwise to today. Both are written in "dd-MM-yyyy", the pattern createInvoice
                // parses back.
                String selectedDate = DateUtil.convertTimeInMillisToDateStr(digitalKitModel.getPurchaseDate(), "dd-MM-yyyy");
                if (selectedDate != null && selectedDate.length() > 0) {
                    invoice_date_et.setText(selectedDate);
                }
            }else {
                String selectedDate = DateUtil.convertTimeInMillisToDateStr(Calendar.getInstance().getTimeInMillis(), "dd-MM-yyyy");
                if (selectedDate != null && selectedDate.length() > 0) {
                    invoice_date_et.setText(selectedDate);
                }
            }

            //===============END===========

            //===========Consumer Details=================

            if(digitalKitModel.getUserModelWithDetails() != null){
                // Consumer name, mobile and ISD code come from the attached user details. The ISD
                // code again needs a matching key in countriesCodesMap and overwrites
                // selectedCountryIsdCode set by the business block.
                if(digitalKitModel.getUserModelWithDetails().getFirstName() != null){
                    customer_name_edittext.setText(digitalKitModel.getUserModelWithDetails().getFirstName());
                }
                //Mobile Number....Populate with ISD Code..
                if (digitalKitModel.getUserModelWithDetails().getMobile() != null) {
                    consumer_mobile_number_edittext.setText(digitalKitModel.getUserModelWithDetails().getMobile());
                }
                if (digitalKitModel.getUserModelWithDetails().getIsdCode() != null) {

                    selectedCountryIsdCode = Integer.toString(digitalKitModel.getUserModelWithDetails().getIsdCode());
                    consumer_mobile_number_country_code_edittext.setText("+" + Integer.toString(digitalKitModel.getUserModelWithDetails().getIsdCode()));

                    String flagDrawableName = countriesCodesMap.get(selectedCountryIsdCode).toLowerCase();
                    int imageResId = getActivity().getResources().getIdentifier("drawable/" + flagDrawableName, null, getActivity().getPackageName());
                    consumer_mobile_number_country_code_edittext.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, R.drawable.ic_dropdown_arrow_dummy, 0);

                }

                //Consumer Address....
                if(digitalKitModel.getUserModelWithDetails().getDefaultAddress() != null){
                    // The consumer address comes from the default address when one exists,
                    // otherwise from the first entry of the address list.
                    String userAddress = getFormattedAddress(digitalKitModel.getUserModelWithDetails().getDefaultAddress());
                    if (userAddress != null) {
                        customer_address_edittext.setText(userAddress);
                    } else if (digitalKitModel.getUserModelWithDetails().getAddress() != null &&
                            digitalKitModel.getUserModelWithDetails().getAddress().size() > 0) {
                        String address = getFormattedAddress(digitalKitModel.getUserModelWithDetails().getAddress().get(0));
                        if (address != null) {
                            customer_address_edittext.setText(address);
                        }

                    }
                }else if(digitalKitModel.getUserModelWithDetails().getAddress() != null &&
                        digitalKitModel.getUserModelWithDetails().getAddress().size() > 0){
                    String userAddress = getFormattedAddress(digitalKitModel.getUserModelWithDetails().getAddress().get(0));
                    if (userAddress != null) {
                        customer_address_edittext.setText(userAddress);
                    }
                }

            }
            //--------------End of Consumer Details-----------

        }


        // The gross total and the three charge fields all feed calculateTotalAmountOnGross, so
        // editing any of them or a change to gross total from calculateGrossTotalAndUpdateUI
        // refreshes total_amount_lbl_tv.
        gross_total_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotalAmountOnGross();

            }
        });

        freight_charges_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotalAmountOnGross();
            }
        });

        cod_charges_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotalAmountOnGross();
            }
        });

        other_charges_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotalAmountOnGross();
            }
        });


        tax_percentage_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A value typed with a leading dot is rewritten so it parses: ".5" becomes "0.5".
                // The setText re-enters this watcher once with the corrected text, and the cursor
                // is moved to the end. Values above 100 get an error, which validateInvoiceDetails
                // later blocks on; the line is then recalculated either way.
                if (!EditTextUtils.isEmpty(tax_percentage_edittext)) {
                    String strValue = editable.toString();
                    if (strValue.startsWith(".")) {

                        strValue = strValue.replace(".", "0.");
                        tax_percentage_edittext.setText(strValue);
                        tax_percentage_edittext.setSelection(strValue.length());

                    }
                    double value = Double.parseDouble(strValue);
                    if (value > 100.0d) {
                        tax_percentage_edittext.setError(getResources().getString(R.string.tax_error_hint));
                    }
                }

                calculateItemAmountAndUpdate();
            }
        });

    }

    /**
     * Sums the amount of every stored item whose amount is positive and writes it into the gross
     * total field, which triggers calculateTotalAmountOnGross. For example, items of 605 and 100
     * give 705; a zero sum writes "0.00". When the map is null or empty the field is left
     * unchanged.
     */
    private void calculateGrossTotalAndUpdateUI() {
        if (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() > 0) {
            double grossTotal = 0.0;
            Set<Map.Entry<Integer, DigitalKitInvoiceItemModel>> set = invoiceItemModelHashMap.entrySet();
            for (Map.Entry<Integer, DigitalKitInvoiceItemModel> model : set) {
                int key = model.getKey();
                DigitalKitInvoiceItemModel invoiceItemModel = model.getValue();
                if (invoiceItemModel != null && invoiceItemModel.getAmount() != null
                        && invoiceItemModel.getAmount() > 0)
                    grossTotal = grossTotal + invoiceItemModel.getAmount();
            }
            if (grossTotal > 0) {
                gross_total_edittext.setText(Util.
                        getFormattedAmountWithCurrencySymbol(Double.valueOf(grossTotal)));
            } else {
                gross_total_edittext.setText("0.00");
            }

        }
    }

    /**
     * Recomputes the displayed invoice total from the fields as gross total plus freight, COD and
     * other charges. Currency text is stripped through Util.getDoubleFromCurrencyString before
     * parsing, and an empty field counts as 0. Tax is not added here, because each item's amount
     * already includes it.
     */
    private void calculateTotalAmountOnGross() {

        double grossTotal = 0.0;
        double freightCharges = 0.0;
        double codCharges = 0.0;
        double otherCharges = 0.0;
        double taxPercent = 0.0;
        if (!EditTextUtils.isEmpty(gross_total_edittext)) {
            String strValue = Util.getDoubleFromCurrencyString(EditTextUtils.getText(gross_total_edittext)).toString();

            if (strValue.startsWith(".")) {
                strValue = strValue.replace(".", "0.");
                gross_total_edittext.setText(strValue);
                gross_total_edittext.setSelection(strValue.length());

            }
            grossTotal = Double.parseDouble(strValue);
        }

        if (!EditTextUtils.isEmpty(freight_charges_edittext)) {
            String strValue = Util.getDoubleFromCurrencyString(EditTextUtils.getText(freight_charges_edittext)).toString();
            if (strValue.startsWith(".")) {
                strValue = strValue.replace(".", "0.");
                freight_charges_edittext.setText(strValue);
                freight_charges_edittext.setSelection(strValue.length());

            }
            freightCharges = Double.parseDouble(strValue);
        }
        if (!EditTextUtils.isEmpty(cod_charges_edittext)) {
            String strValue = Util.getDoubleFromCurrencyString(EditTextUtils.getText(cod_charges_edittext)).toString();
            if (strValue.startsWith(".")) {
                strValue = strValue.replace(".", "0.");
                cod_charges_edittext.setText(strValue);
                cod_charges_edittext.setSelection(strValue.length());

            }
            codCharges = Double.parseDouble(strValue);
        }


        if (!EditTextUtils.isEmpty(other_charges_edittext)) {
            String strValue = Util.getDoubleFromCurrencyString(EditTextUtils.getText(other_charges_edittext)).toString();
            if (strValue.startsWith(".")) {
                strValue = strValue.replace(".", "0.");
                other_charges_edittext.setText(strValue);
                other_charges_edittext.setSelection(strValue.length());

            }
            otherCharges = Double.parseDouble(strValue);
        }


        if (!EditTextUtils.isEmpty(tax_percentage_edittext)) {
            String strValue = EditTextUtils.getText(tax_percentage_edittext);
            if (strValue.startsWith(".")) {

                strValue = strValue.replace(".", "0.");
                tax_percentage_edittext.setText(strValue);
                tax_percentage_edittext.setSelection(strValue.length());

            }
            taxPercent = Double.parseDouble(strValue);
        }

        double totalAmount = 0.0;
        // Example: gross 705, freight 50, COD 20 and other 0 give a displayed total of 775.
        totalAmount = grossTotal + (freightCharges + codCharges + otherCharges);
        total_amount_lbl_tv.setText("" + Util.
                getFormattedAmountWithCurrencySymbol(totalAmount));
    }

    private void limitDecimalValues(EditText et, int limitValue) {
        if (et.getText().toString().length() < limitValue) {
            if (!et.getText().toString().contains(".")) {
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(et.getText().toString().length() - 1)});

            } else {
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(et.getText().toString().length() + 1)});

            }
        }

        if (!et.getText().toString().contains(".")) {
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(et.getText().toString().length() + 1)});
        } else {
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(et.getText().toString().length() + 2)});
        }
    }

    /**
     * Recomputes the line item being edited and shows its tax and sub total. The amount is unit
     * price times quantity, minus the discount (flat, or a percentage of that amount), and then
     * tax is taken out of it (inclusive) or added to it (exclusive). For example, 200 × 3 = 600, a
     * 10% discount leaves 540, and 18% exclusive tax gives 97.2 for a sub total of 637.2.
     */
    private void calculateItemAmountAndUpdate() {
        double unitPrice = 0.0;
        int quantity = 0;
        double discount = 0.0;
        double itemAmount = 0.0;
        double taxPercent = 0.0;

        if (!EditTextUtils.isEmpty(unit_price_edittext)) {
            String strValue = EditTextUtils.getText(unit_price_edittext);

            //==========Applying delete length logic for special symbols===============
            if (Application.getInstance().getIsdCode().equals("971")) {
                // If the text contains the currency symbol and has length 3 when the app ISD code
                // is "971", or length 1 otherwise, the symbol is removed. The emptied string then
                // skips parsing and unitPrice stays 0.
                if (strValue.length() == 3 && strValue.contains(Util.getCurrencySymbol())) {
                    strValue = strValue.replace(Util.getCurrencySymbol(), "");
                }
            } else {
                if (strValue.length() == 1 && strValue.contains(Util.getCurrencySymbol())) {
                    strValue = strValue.replace(Util.getCurrencySymbol(), "");
                }
            }
            //=========================================================================
            if (strValue.length() > 0 && strValue != null) {
                // Formatted prices such as those set from the kit amount contain the symbol and
                // are reduced to a plain number by Util.getDoubleFromCurrencyString before the
                // leading-dot check and the final parse.
                if (strValue.contains(Util.getCurrencySymbol())) {
                    strValue = Util.getDoubleFromCurrencyString(strValue).toString();
                }
                if (strValue.startsWith(".")) {

                    strValue = strValue.replace(".", "0.");
                    unit_price_edittext.setText(strValue);
                    unit_price_edittext.setSelection(strValue.length());
                }
                unitPrice = Util.getDoubleFromString(strValue);
            }
        }
        if (!EditTextUtils.isEmpty(quantity_edittext)) {

            // A quantity above 10000 only sets an error and leaves quantity at 0, so the line
            // works out to 0 and the sub total shows "0.00". Integer.parseInt throws on text that
            // is not a whole number.
            if (Integer.parseInt(EditTextUtils.getText(quantity_edittext)) > 10000) {
                quantity_edittext.setError(getResources().getString(R.string.max_quantity_error_msg));
            } else if (Integer.parseInt(EditTextUtils.getText(quantity_edittext)) <= 10000) {
                quantity = Integer.parseInt(EditTextUtils.getText(quantity_edittext));

            }
        }
        if (!EditTextUtils.isEmpty(discount_edittext)) {
            String strValue = EditTextUtils.getText(discount_edittext);
            if (strValue.startsWith(".")) {

                strValue = strValue.replace(".", "0.");
                discount_edittext.setText(strValue);
                discount_edittext.setSelection(strValue.length());

            }
            discount = Double.parseDouble(strValue);
            // A percentage of 99 or more shows an error on the field but is still applied to the
            // amount below.
            if (rb_percentage.isChecked() && discount >= 99.00) {
                discount_edittext.setError(getResources().getString(R.string.max_discount_error_msg));
            }
        }
        itemAmount = unitPrice * quantity;
        // In flat mode the typed value is the discount itself. In percentage mode it becomes a
        // share of the amount, so 10% of 600 is 60. With no discount radio checked the discount is
        // dropped.
        switch (discount_type_rg.getCheckedRadioButtonId()) {
            case R.id.rb_rupee:
                break;
            case R.id.rb_percentage:
                discount = itemAmount / 100 * discount;
                break;
            default:
                discount = 0.0;
                break;
        }

        // The same leading-dot rewrite and over-100 error as the tax watcher, repeated here so a
        // recalculation triggered by other fields reads the same value.
        if (!EditTextUtils.isEmpty(tax_percentage_edittext)) {
            String strValue = EditTextUtils.getText(tax_percentage_edittext);
            if (strValue.startsWith(".")) {

                strValue = strValue.replace(".", "0.");
                tax_percentage_edittext.setText(strValue);
                tax_percentage_edittext.setSelection(strValue.length());

            }
            taxPercent = Double.parseDouble(strValue);

            if (taxPercent > 100.0d) {
                tax_percentage_edittext.setError(getResources().getString(R.string.tax_error_hint));
            }
        }
        itemAmount = itemAmount - discount;
        // Tax and sub total are shown only for a positive amount after discount. A discount equal
        // to or larger than the amount shows "0.00" as the sub total and leaves the tax field as
        // it was.
        if (itemAmount > 0) {
            double taxAmount = 0.0;
            // Inclusive tax is extracted from the amount as amount × p / (100 + p), and the amount
            // stays unchanged. For example, 540 at 18% gives 540 / 118 × 18 ≈ 82.37. Exclusive tax
            // is amount × p / 100 added on top, so 540 becomes 637.2.
            if (tax_inclusion_check.isChecked()) {
                taxAmount = itemAmount / (100 + (taxPercent)) * (taxPercent);
            } else {
                taxAmount = (itemAmount * (taxPercent)) / 100;
                itemAmount = itemAmount + taxAmount;
            }

            // The VAT branch shows the tax amount alone. The GST branch appends each half, and
            // because taxPercent / 2.0 is concatenated as a double, 18 shows as "9.0%".
            if (rb_vat.isChecked())
            {
                tax_amount_et.setText(Util.getFormattedAmountWithCurrencySymbol(Double.valueOf(taxAmount)));
                tax_amount_et.setHint(R.string.vat_amount);
                tax_amount_et.setFloatingLabelText(getResources().getText(R.string.vat_amount));
            }
            else
            {
                // GST is split equally into CGST and SGST
                String taxData = taxPercent / 2.0 + "% =" +
                        Util.getFormattedAmount(taxAmount / 2.0);
                tax_amount_et.setText(Util.getFormattedAmountWithCurrencySymbol(Double.valueOf(taxAmount)) + "   (CGST: " + taxData + " ), (SGST: " + taxData + ")");
            }
            sub_total_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(Double.valueOf(itemAmount)));
        } else {
            sub_total_edittext.setText("0.00");
        }

    }


    /**
     * Checks the line item in the edit panel before it is added or updated and returns the first
     * failing message, or null when it passes. The checks run in order: item name, HSN length,
     * unit price present and not just the currency symbol, quantity present, sub total present,
     * and finally the discount not exceeding the amount.
     */
    private String validateItem() {
        String validationError = null;
        if (EditTextUtils.isEmpty(item_edittext)) {
            validationError = getResources().getString(R.string.please_enter_item);
        } else if ((invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) && EditTextUtils.getText(hsnCodeEt).length() > 0 &&
                EditTextUtils.getText(hsnCodeEt).length() < 4) {
            // HSN length (between 4 and 8 characters when entered) is only enforced while no item
            // has been added yet, that is, for the first line; an empty HSN always passes.
            validationError = getResources().getString(R.string.hsn_code_min_error);
        } else if ((invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) && EditTextUtils.getText(hsnCodeEt).length() > 0 &&
                EditTextUtils.getText(hsnCodeEt).length() > 8) {
            validationError = getResources().getString(R.string.hsn_code_max_error);
        } else if (EditTextUtils.isEmpty(unit_price_edittext)) {
            validationError = getResources().getString(R.string.please_enter_unit_price);
        } else if (!EditTextUtils.isEmpty(unit_price_edittext) && EditTextUtils.getText(unit_price_edittext).length() == 1
                && EditTextUtils.getText(unit_price_edittext).contains(Util.getCurrencySymbol())) {
            validationError = getResources().getString(R.string.please_enter_unit_price);
        } else if (EditTextUtils.isEmpty(quantity_edittext)) {
            validationError = getResources().getString(R.string.please_enter_quantity);
        } else if (EditTextUtils.isEmpty(sub_total_edittext)) {
            validationError = getResources().getString(R.string.please_enter_unit_price);
        } else {
            // Recomputes the amount from the raw fields rather than from the displayed sub total
            // so the discount can be compared with it. For example, 200 × 3 = 600 with a flat
            // discount of 700, or 150% (900), fails; 100% (600) passes because the check is
            // strictly greater.
            double unitPrice, discount = 0, amount = 0, totalAmount;

            String unitPriceStr = Util.getDoubleFromCurrencyString(EditTextUtils.getText(unit_price_edittext)).toString();
            String quantityStr = EditTextUtils.getText(quantity_edittext);
            String discountStr = EditTextUtils.getText(discount_edittext);
            unitPrice = Double.parseDouble(unitPriceStr);

            int quantity = Integer.parseInt(quantityStr);
            amount = unitPrice * quantity;
            if (discountStr != null && discountStr.length() > 0) {
                discount = Double.parseDouble(discountStr);
            }


            switch (discount_type_rg.getCheckedRadioButtonId()) {
                case R.id.rb_rupee:
                    break;
                case R.id.rb_percentage:
                    discount = amount / 100 * discount;
                    break;
            }

            if (discount > 0.0d && discount > amount) {
                validationError = getResources().getString(R.string.discount_should_not_be_more_than_item_amount);
            }
        }

        return validationError;
    }


    /**
     * Opens ScanCropBrowseAttachmentActivity with selectContent 4 and a destination path in the
     * user's storage area named "TempIssueDKGenerateInvoiceBusinessLogo".
     */
    private void capturePhoto() {
        String destFilePath = DorbevioApplication.getApplication().
                getApplicationUserStoragePath("TempIssueDKGenerateInvoiceBusinessLogo");
        Intent intent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle data = new Bundle();
        data.putInt("selectContent", 4);
        data.putString("CapturedPhotoResultOrFilePathTag", destFilePath);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", data);
        // The request is started from the activity, not the fragment. The result of this request
        // is therefore delivered to the activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Same as capturePhoto, but with selectContent 5 and DOCUMENT_BROWSE_REQUIRED set, so the
     * picker is asked for file browsing. The same destination name is used, so each pick replaces
     * the previous temporary logo file path.
     */
    private void browseFile() {
        String destFilePath = DorbevioApplication.getApplication().
                getApplicationUserStoragePath("TempIssueDKGenerateInvoiceBusinessLogo");
        Intent intent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle data = new Bundle();
        data.putInt("selectContent", 5);
        data.putBoolean("DOCUMENT_BROWSE_REQUIRED", true);
        data.putString("CapturedPhotoResultOrFilePathTag", destFilePath);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", data);
        getActivity().startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Set by updateImage to 5 when no bitmap was supplied and to 4 otherwise, the same values
     * capturePhoto and browseFile pass as selectContent.
     */
    private int selectedPreference = -1;


    @Override
    boolean setDataToModelAndProceed() {
        // Returns true without reading the form.
        return true;
    }


    /**
     * Public entry point for a chosen logo: the path is stored first. With a bitmap, UpdateImage
     * copies the file and reloads the logo view. With a null bitmap only the path and preference
     * change, and the view is not reloaded.
     */
    public void updateImage(Bitmap bitmap, String logoFilePath) {
        tempBusinessLogoFilePath = logoFilePath;
        if (bitmap == null) {
            selectedPreference = 5;
        } else {
            selectedPreference = 4;
            new UpdateImage().execute(logoFilePath);
        }
    }

    /**
     * Controls setFieldsFocusable and blocks row deletion while false. createInvoice clears it
     * when entering preview, and the edit button sets it again.
     */
    boolean isFieldsClickable = true;


    /**
     * Validates the edit panel with validateItem and shows the first error in an alert. Only a
     * passing line is stored through addOrUpdateInvoiceItems, which adds or replaces depending on
     * currentSelectedIndexToUpdate.
     */
    View.OnClickListener addOrUpdateItem = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String errorMsg = validateItem();
            if (errorMsg != null) {
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte), errorMsg,
                        DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else {
                addOrUpdateInvoiceItems();
            }

        }
    };


    /**
     * Handles both passes of the generate button. Invoice-level validation runs first and stops on
     * the first error message. Without an active network an alert is shown and nothing changes.
     * With a network, the first pass only enters preview, and a later pass copies the form into
     * digitalKitInvoiceModel and hands it on.
     */
    View.OnClickListener createInvoice = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String errorMsg = validateInvoiceDetails();
            if (errorMsg != null) {
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte), errorMsg,
                        DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else {

                NetworkInfo network = null;
                network = mSystemService.getActiveNetworkInfo();


                // getActiveNetworkInfo returns null when there is no default network, which is
                // treated here as offline.
                if (network != null) {

                    // Preview pass: the button is relabelled to generate, every field is disabled,
                    // the edit button appears and the flag is set, then the method returns without
                    // building anything.
                    if (!proceedWithGenerateInvoice) {
                        generate_invoice_button.setText(getResources().getString(R.string.generate_invoice_lbl));
                        isFieldsClickable = false;
                        setFieldsFocusable();
                        edit_invoice_button.setVisibility(View.VISIBLE);
                        proceedWithGenerateInvoice = true;
                        return;
                    }

                    if (digitalKitInvoiceModel == null) {
                        digitalKitInvoiceModel = new DigitalKitInvoiceModel();
                    }
                    //=====Customer Details fields=========

                    String businessName = EditTextUtils.getText(business_name_edittext);
                    // The business name, address and logo document path go into the model's
                    // customer fields, while the consumer's name, address and mobile go into its
                    // consumer fields.
                    digitalKitInvoiceModel.setCustomerName(businessName);
                    String businessAddress = EditTextUtils.getText(business_address_edittext);
                    digitalKitInvoiceModel.setCustomerAddress(businessAddress);
                    String businessLogoFilePath = null;
                    if (businessProfileDetails.getBusinessLogo() != null) {
                        businessLogoFilePath = businessProfileDetails.getBusinessLogo().getDocumentPath();
                        if (businessLogoFilePath != null && businessLogoFilePath.length() > 0) {
                            digitalKitInvoiceModel.setCustomerLogo(businessLogoFilePath);
                        }
                    }
                    //====================================

                    //=====Invoice Date==============
                    String selectedDate = EditTextUtils.getText(invoice_date_et);
                    // The date text is parsed with the same "dd-MM-yyyy" pattern used to write it,
                    // and its epoch milliseconds are stored.
                    long selectedDateMills = DateUtil.convertDateStrToDate(selectedDate, "dd-MM-yyyy").getTime();

                    digitalKitInvoiceModel.setInvoiceDate(selectedDateMills);

                    //=====END===================
                    //=====Payment Mode==============
                    if (selectedPaymentMode != null && selectedPaymentMode.length() > 0 && !selectedPaymentMode.equalsIgnoreCase(getResources().getString(R.string.select_payment_mode))) {
                        // The payment term is stored only when it is non-empty and differs from
                        // the select_payment_mode text.
                        digitalKitInvoiceModel.setPaymentTerms(selectedPaymentMode);
                    }
                    //=====END===================

                    //=======Consumer Details=================
                    String customerName = EditTextUtils.getText(customer_name_edittext);
                    // The consumer name is checked again here with Validator.isPersonNameValid.
                    // Because this runs after preview mode was entered, a failing name shows an
                    // error on the field and returns while the form stays locked until the edit
                    // button is used.
                    if (customerName.isEmpty()) {
                        customer_name_edittext.setError(getResources().getString(R.string.please_enter_consumer_name));
                        return;
                    } else if (!Validator.isPersonNameValid(customerName)) {
                        customer_name_edittext.setError(getResources().getString(R.string.please_enter_valid_name));
                        return;
                    }
                    digitalKitInvoiceModel.setConsumerName(customerName);

                    String customerAddress = EditTextUtils.getText(customer_address_edittext);
                    digitalKitInvoiceModel.setConsumerAddress(customerAddress);
                    String customerMobileNumber = consumer_mobile_number_edittext.getText().toString();
                    digitalKitInvoiceModel.setConsumerMobileNumber(customerMobileNumber);

                    //========End of Consumer Details==========
                    //=======Invoice items================
                    if (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() > 0) {
                        // The item list is a new LinkedList over the map's values, in the order
                        // the rows were added.
                        List<DigitalKitInvoiceItemModel> updatedInvoiceItemModelList = new LinkedList<DigitalKitInvoiceItemModel>(invoiceItemModelHashMap.values());
                        if (updatedInvoiceItemModelList.size() > 0) {
                            digitalKitInvoiceModel.setDigitalKitInvoiceItems(updatedInvoiceItemModelList);
                        }
                    }
                    //======END==============
                    //======Calculating Gross Total Amount==========
                    double totalAmount, grossTotalAmount = 0.0, freightCharges = 0.0, codCharges = 0.0, otherCharges = 0.0, taxPercent = 0.0, taxAmount = 0.0;

                    // The gross total is read from its field, parsed through the currency helper
                    // when it carries the symbol and directly otherwise, and an empty field counts
                    // as 0.
                    if (!EditTextUtils.isEmpty(gross_total_edittext)) {
                        String grossAmountStr = EditTextUtils.getText(gross_total_edittext);

                        if (grossAmountStr.contains(Util.getCurrencySymbol())) {
                            grossTotalAmount = Util.getDoubleFromCurrencyString(grossAmountStr).doubleValue();
                        } else {
                            grossTotalAmount = Double.parseDouble(grossAmountStr);
                        }
                    }
                    // validateInvoiceDetails rejects a null or empty item map, so the map is
                    // non-empty by the time this line runs.
                    Set<Map.Entry<Integer, DigitalKitInvoiceItemModel>> taxAmountSet = invoiceItemModelHashMap.entrySet();
                    // Invoice tax is the sum of each item's positive taxAmount, independent of
                    // what the tax field currently shows.
                    for (Map.Entry<Integer, DigitalKitInvoiceItemModel> model : taxAmountSet) {
                        DigitalKitInvoiceItemModel invoiceItemModel = model.getValue();
                        if (invoiceItemModel != null && invoiceItemModel.getTaxAmount() != null
                                && invoiceItemModel.getTaxAmount() > 0)
                            taxAmount = taxAmount + invoiceItemModel.getTaxAmount();
                    }

                    double subTotalAmount = 0.0;
                    Set<Map.Entry<Integer, DigitalKitInvoiceItemModel>> subTotalAmountSet = invoiceItemModelHashMap.entrySet();
                    // Invoice subtotal is the sum of each item's positive subTotal, which is the
                    // after-discount amount before exclusive tax is added.
                    for (Map.Entry<Integer, DigitalKitInvoiceItemModel> model : subTotalAmountSet) {
                        DigitalKitInvoiceItemModel invoiceItemModel = model.getValue();
                        if (invoiceItemModel != null && invoiceItemModel.getSubTotal() != null
                                && invoiceItemModel.getSubTotal() > 0)
                            subTotalAmount = subTotalAmount + invoiceItemModel.getSubTotal();
                    }

                    // chargesList records which charge fields were non-empty, in the order
                    // freight, COD, other; an empty field contributes 0 and is not listed.
                    List<String> chargesList = new LinkedList<String>();

                    digitalKitInvoiceModel.setSubTotal(subTotalAmount);
                    if (!EditTextUtils.isEmpty(freight_charges_edittext)) {
                        chargesList.add("freightCharges");
                        String freightChargesStr = EditTextUtils.getText(freight_charges_edittext);

                        if (freightChargesStr.contains(Util.getCurrencySymbol())) {
                            freightCharges = Util.getDoubleFromCurrencyString(freightChargesStr).doubleValue();
                        } else {
                            freightCharges = Double.parseDouble(freightChargesStr);
                        }

                    }
                    if (!EditTextUtils.isEmpty(cod_charges_edittext)) {
                        chargesList.add("codCharges");

                        String codChargesStr = EditTextUtils.getText(cod_charges_edittext);
                        if (codChargesStr.contains(Util.getCurrencySymbol())) {
                            codCharges = Util.getDoubleFromCurrencyString(codChargesStr).doubleValue();
                        } else {
                            codCharges = Double.parseDouble(codChargesStr);
                        }
                    }
                    if (!EditTextUtils.isEmpty(other_charges_edittext)) {
                        chargesList.add("otherCharges");

                        String otherChargesStr = EditTextUtils.getText(other_charges_edittext);
                        if (otherChargesStr.contains(Util.getCurrencySymbol())) {
                            otherCharges = Util.getDoubleFromCurrencyString(otherChargesStr).doubleValue();
                        } else {
                            otherCharges = Double.parseDouble(otherChargesStr);
                        }
                    }
                    digitalKitInvoiceModel.setCharges(chargesList);
                    if (!EditTextUtils.isEmpty(tax_percentage_edittext)) {
                        String strValue = EditTextUtils.getText(tax_percentage_edittext);
                        taxPercent = Double.parseDouble(strValue);
                    }
                    // The total repeats calculateTotalAmountOnGross: gross plus the three charges,
                    // with tax already inside each item's amount.
                    totalAmount = grossTotalAmount + (freightCharges + codCharges + otherCharges);

                    digitalKitInvoiceModel.setFreightCharges(freightCharges);
                    digitalKitInvoiceModel.setCodCharges(codCharges);
                    digitalKitInvoiceModel.setOtherCharges(otherCharges);

                    if (rb_vat.isChecked()) {
                        digitalKitInvoiceModel.setTaxName(getResources().getString(R.string.vat_lbl));
                    } else if (rb_gst.isChecked()) {
                        digitalKitInvoiceModel.setTaxName(getResources().getString(R.string.gst_lbl));
                    }

                    digitalKitInvoiceModel.setTaxAmount(taxAmount);
                    digitalKitInvoiceModel.setTaxMode("2");
                    digitalKitInvoiceModel.setTaxPercent(taxPercent);

                    String totalAmountStr = null;
                    // With the profile's round-off flag, the total is rounded to the nearest whole
                    // number before formatting, so 775.6 becomes 776 and 775.4 becomes 775.
                    // Otherwise the double is formatted as is.
                    if (businessProfileDetails.isRoundOffFlag()) {
                        long roundValue = Math.round(totalAmount);
                        totalAmountStr = Util.getFormattedAmount(Long.toString(roundValue));
                    } else {
                        totalAmountStr = Util.getFormattedAmount(totalAmount);
                    }


                    // The formatted string is parsed back with Double.parseDouble, so
                    // Util.getFormattedAmount must return plain digits without symbols or grouping
                    // for this to succeed.
                    digitalKitInvoiceModel.setTotalAmount(Double.parseDouble(totalAmountStr));
                    digitalKitInvoiceModel.setTerms(EditTextUtils.getText(terms_edittext));

                    //=====Currency Code================
                    String currencyCode = null;
                    try {
                        // The currency code is read from BusinessProfileTable for the current
                        // user. Both a null result and a DorbevioException fall back to the fixed
                        // code "20b9".
                        currencyCode = BusinessProfileTable.getStringColumnValue(BusinessProfileTable.COLUMN_CURRENCY_CODE,
                                BusinessProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
                        digitalKitInvoiceModel.setCurrencyCode((currencyCode == null) ? "20b9" : currencyCode);

                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        digitalKitInvoiceModel.setCurrencyCode("20b9");

                    }

                    //=====END=======================
                    proceedWithGenerateInvoice = false;
                    // The completed invoice is attached to the shared DigitalKitModel and
                    // published through DorbevioApplication before the activity switches to fragment
                    // 1.
                    digitalKitModel.setDigitalKitInvoiceModel(digitalKitInvoiceModel);

                    DorbevioApplication.setModelToTakeAction(digitalKitModel);
                    ((IssueDigitalKitActivity) getActivity()).loadDesiredFragment(1);

                } else {
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.no_network_title),
                            getResources().getString(R.string.no_network_message), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }


        }
    };

    private void viewBusinessLogo() {
    }


    /**
     * Copies a chosen logo file into the user's storage area under "Business Logo" off the main
     * thread, then reloads the logo view on the main thread.
     */
    class UpdateImage extends AsyncTask<String, Void, String> {

        /**
         * Shows the activity's progress dialog; onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            ((IssueDigitalKitActivity) getActivity()).showProgressDialog(getActivity(), "Please wait..");
        }

        /**
         * When the source file is missing, or any exception occurs, the method returns
         * tempBusinessLogoFilePath unchanged, which is the source path stored by updateImage.
         */
        @Override
        protected String doInBackground(final String... params) {
            try {
                String sourcePath = params[0];
                File sourceFile = new File(sourcePath);

                if (sourceFile.exists()) {
                    File destFile;
                    String path = DorbevioApplication.getApplication().
                            getApplicationUserStoragePath("Business Logo");
                    destFile = new File(path);

                    // An existing destination file is deleted and recreated before the copy, so
                    // each pick replaces the stored logo.
                    if (destFile.exists()) {
                        destFile.delete();
                        destFile.createNewFile();
                    }

                    FileUtil.copyFile(sourceFile, destFile);

                    // This field is written on the background thread. onPostExecute writes the
                    // same value again on the main thread before loading it.
                    tempBusinessLogoFilePath = destFile.getAbsolutePath();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempBusinessLogoFilePath;
        }

        @Override
        protected void onPostExecute(String result) {
            ((IssueDigitalKitActivity) getActivity()).dismissProgressDialog();

            // The logo view is reloaded only for a non-null path.
            if (result != null) {
                tempBusinessLogoFilePath = result;
                loadBusinessLogoImage();
            }
        }
    }

    /**
     * Switches to the edit panel and loads the logo from tempBusinessLogoFilePath.
     */
    private void loadBusinessLogoImage() {
        edit_business_logo_rl.setVisibility(View.VISIBLE);
        add_business_logo_rl.setVisibility(View.GONE);
        if (tempBusinessLogoFilePath != null
                && tempBusinessLogoFilePath.length() > 0) {
            // Every copy lands at the same "Business Logo" path, so the request gets a timestamp
            // signature and skips the memory cache. Without that, Glide could serve the earlier
            // image cached under the unchanged path.
            Glide.with(getActivity()).asBitmap().load(tempBusinessLogoFilePath).
                    apply(RequestOptions.noTransformation().
                            signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).
                            skipMemoryCache(true)).into(business_logo_iv);
        }


        edit_business_logo_iv.setOnClickListener(businessLogoOnClickListener);
    }

    /**
     * Looks up all views and sets their initial state. VAT and flat discount start checked, and
     * the flat-discount radio is labelled with the currency symbol. This runs before any listener
     * is attached, so these initial selections trigger no recalculation.
     */
    private View initView(View view) {
        business_name_edittext = (MaterialEditText) view.findViewById(R.id.business_name_edittext);
        // Capitalizes the business name whenever focus changes, both on gaining and on losing
        // focus, as long as it has text.
        business_name_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (business_name_edittext.getText().toString().length() > 0)
                    business_name_edittext.setText(EditTextUtils.capitalize(business_name_edittext.getText().toString()));
            }
        });
        business_address_edittext = (MaterialEditText) view.findViewById(R.id.business_address_edittext);
        mobile_number_edittext = (MaterialEditText) view.findViewById(R.id.mobile_number_edittext);
        mobile_number_country_code_edittext = (MaterialEditText) view.findViewById(R.id.mobile_number_country_code_edittext);
        consumer_mobile_number_edittext = (MaterialEditText) view.findViewById(R.id.consumer_mobile_number_edittext);
        consumer_mobile_number_country_code_edittext = (MaterialEditText) view.findViewById(R.id.consumer_mobile_number_country_code_edittext);
        add_business_logo_rl = (RelativeLayout) view.findViewById(R.id.add_business_logo_rl);
        edit_business_logo_rl = (RelativeLayout) view.findViewById(R.id.edit_business_logo_rl);
        business_logo_iv = (AppCompatImageView) view.findViewById(R.id.business_logo_iv);
        edit_business_logo_iv = (AppCompatImageView) view.findViewById(R.id.edit_business_logo_iv);
        add_edit_business_logo_cv = (CardView) view.findViewById(R.id.add_edit_business_logo_cv);
        invoice_date_et = (MaterialEditText) view.findViewById(R.id.invoice_date_et);
        invoice_date_iv = (AppCompatImageView) view.findViewById(R.id.invoice_date_iv);
        clear_invoice_date_iv = (AppCompatImageView) view.findViewById(R.id.clear_invoice_date_iv);
        payment_mode_spinner = (MaterialSpinner) view.findViewById(R.id.payment_mode_spinner);
        // The spinner gets the OpenSans regular font from resources.
        Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.opensans_regular);
        payment_mode_spinner.setTypeface(typeface);
        customer_name_edittext = (MaterialEditText) view.findViewById(R.id.customer_name_edittext);
        customer_name_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (customer_name_edittext.getText().toString().length() > 0)
                    customer_name_edittext.setText(EditTextUtils.capitalize(customer_name_edittext.getText().toString()));
            }
        });
        customer_address_edittext = (MaterialEditText) view.findViewById(R.id.customer_address_edittext);
        item_edittext = (MaterialEditText) view.findViewById(R.id.item_edittext);
        unit_price_edittext = (MaterialEditText) view.findViewById(R.id.unit_price_edittext);
        quantity_edittext = (MaterialEditText) view.findViewById(R.id.quantity_edittext);

        // Tint for the radio buttons: the first state set (not checked) maps to the unselected
        // color, the second (checked) to the selected one.
        ColorStateList radioColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        getResources().getColor(R.color.radio_button_not_selected),
                        getResources().getColor(R.color.radio_button_selected)
                });

        discount_type_rg = (RadioGroup) view.findViewById(R.id.discount_type_rg);
        rb_rupee = (AppCompatRadioButton) view.findViewById(R.id.rb_rupee);
        rb_rupee.setSupportButtonTintList(radioColorStateList);
        rb_rupee.setChecked(true);
        rb_rupee.setText(Util.getCurrencySymbol());
        rb_percentage = (AppCompatRadioButton) view.findViewById(R.id.rb_percentage);
        rb_percentage.setSupportButtonTintList(radioColorStateList);
        discount_edittext = (MaterialEditText) view.findViewById(R.id.discount_edittext);
        sub_total_edittext = (MaterialEditText) view.findViewById(R.id.sub_total_edittext);
        add_or_update_item_button = (AppCompatButton) view.findViewById(R.id.add_or_update_item_button);
        discount_type_rg = (RadioGroup) view.findViewById(R.id.discount_type_rg);
        expandable_item_container_ll = (LinearLayout) view.findViewById(R.id.expandable_item_container_ll);
        add_another_line_item_ll = (LinearLayout) view.findViewById(R.id.add_another_line_item_ll);
        tax_type_rg = (RadioGroup) view.findViewById(R.id.tax_type_rg);
        tax_inclusion_check = (AppCompatCheckBox) view.findViewById(R.id.inclusive_cb);
        tax_amount_et = (MaterialEditText) view.findViewById(R.id.tax_amount_edittext);
        rb_vat = (AppCompatRadioButton) view.findViewById(R.id.rb_vat);
        rb_vat.setSupportButtonTintList(radioColorStateList);
        rb_vat.setChecked(true);
        rb_gst = (AppCompatRadioButton) view.findViewById(R.id.rb_gst);
        rb_gst.setSupportButtonTintList(radioColorStateList);
        gross_total_edittext = (MaterialEditText) view.findViewById(R.id.gross_total_edittext);
        freight_charges_edittext = (MaterialEditText) view.findViewById(R.id.freight_charges_edittext);
        cod_charges_edittext = (MaterialEditText) view.findViewById(R.id.cod_charges_edittext);
        other_charges_edittext = (MaterialEditText) view.findViewById(R.id.other_charges_edittext);
        tax_percentage_edittext = (MaterialEditText) view.findViewById(R.id.tax_percentage_edittext);
        total_amount_lbl_tv = (AppCompatTextView) view.findViewById(R.id.total_amount_lbl_tv);
        generate_invoice_button = (AppCompatButton) view.findViewById(R.id.generate_invoice_button);
        edit_invoice_button = (AppCompatButton) view.findViewById(R.id.edit_invoice_button);
        terms_edittext = (MaterialEditText) view.findViewById(R.id.terms_edittext);
        ((BaseFragmentActivity) getActivity()).removeEditTextError(customer_name_edittext);
        hsnCodeRl = (RelativeLayout) view.findViewById(R.id.hsn_code_rl);
        hsnCodeEt = (MaterialEditText) view.findViewById(R.id.hsn_code_rl_et);
        return view;
    }

    /**
     * Rebuilds the form from an invoice saved on the shared model. Each stored item is written
     * back into the edit panel and replayed through addOrUpdateInvoiceItems, so every item gets a
     * fresh key starting from 0 in the stored order. Charges, tax, total and terms are restored
     * afterwards.
     */
    private void prepopulateData() {
        if (digitalKitInvoiceModel != null) {
            String[] paymentModes = getResources().getStringArray(R.array.payment_mode);
            if (digitalKitInvoiceModel.getPaymentTerms() != null && digitalKitInvoiceModel.getPaymentTerms().length() > 0) {
                // Only the first two payment mode entries are compared, case-insensitively; any
                // other stored term leaves the spinner where it was.
                if (paymentModes[0].equalsIgnoreCase(digitalKitInvoiceModel.getPaymentTerms())) {
                    payment_mode_spinner.setSelection(0);
                } else if (paymentModes[1].equalsIgnoreCase(digitalKitInvoiceModel.getPaymentTerms())) {
                    payment_mode_spinner.setSelection(1);
                }
            }
            if (digitalKitInvoiceModel.getDigitalKitInvoiceItems() != null
                    && digitalKitInvoiceModel.getDigitalKitInvoiceItems().size() > 0) {
                for (DigitalKitInvoiceItemModel invoiceItemModel : digitalKitInvoiceModel.getDigitalKitInvoiceItems()) {
                    if (invoiceItemModel != null) {
                        if (invoiceItemModel.getItem() != null && invoiceItemModel.getItem().length() > 0) {
                            item_edittext.setText(invoiceItemModel.getItem());
                        }
                        if (invoiceItemModel.getHsnSaCCode() != null && invoiceItemModel.getHsnSaCCode().length() > 0) {
                            hsnCodeEt.setText(invoiceItemModel.getHsnSaCCode());
                        }
                        if (invoiceItemModel.getRate() != null && invoiceItemModel.getRate() > 0) {
                            unit_price_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(invoiceItemModel.getRate()));
                        }
                        if (invoiceItemModel.getQuantity() != null && invoiceItemModel.getQuantity() > 0) {
                            quantity_edittext.setText(String.valueOf(invoiceItemModel.getQuantity()));
                        }
                        // Discount mode 1 restores a formatted flat amount and checks the flat
                        // radio after setting the text. Mode 2 checks the percentage radio first,
                        // because switching type clears the discount field, and then writes the
                        // raw percentage.
                        if (invoiceItemModel.getDiscountMode() == 1) {
                            if (invoiceItemModel.getDiscount() != null && invoiceItemModel.getDiscount() > 0) {
                                discount_edittext.setText(Util.getFormattedAmount(invoiceItemModel.getDiscount().doubleValue()));
                            }
                            discount_type_rg.check(R.id.rb_rupee);
                        } else if (invoiceItemModel.getDiscountMode() == 2) {
                            discount_type_rg.check(R.id.rb_percentage);
                            if (invoiceItemModel.getDiscount() != null && invoiceItemModel.getDiscount() > 0) {
                                discount_edittext.setText(String.valueOf(invoiceItemModel.getDiscount().doubleValue()));
                            }
                        }
                        if (invoiceItemModel.isTaxInclusion() != null && invoiceItemModel.isTaxInclusion()) {
                            tax_inclusion_check.setChecked(true);
                        }
                        if (invoiceItemModel.getTaxPercent() != null && invoiceItemModel.getTaxPercent() > 0) {
                            tax_percentage_edittext.setText(String.valueOf(invoiceItemModel.getTaxPercent().doubleValue()));
                        }
                        if (digitalKitInvoiceModel.getTaxName() != null && digitalKitInvoiceModel.getTaxName().length() > 0) {
                            if (digitalKitInvoiceModel.getTaxName().
                                    equalsIgnoreCase(getResources().getString(R.string.vat_lbl))) {
                                rb_vat.setChecked(true);
                                rb_gst.setChecked(false);
                            } else if (digitalKitInvoiceModel.getTaxName().
                                    equalsIgnoreCase(getResources().getString(R.string.gst_lbl))) {
                                rb_gst.setChecked(true);
                                rb_vat.setChecked(false);
                            }
                        }
                        // Called after every field of this item is in place, so the model built
                        // from the panel matches the stored item. It also calls resetUI, which
                        // clears the panel before the next item is replayed.
                        addOrUpdateInvoiceItems();
                    }
                }

                // Setting each positive stored charge fires the charge watchers, which recompute
                // the displayed total.
                if (digitalKitInvoiceModel.getFreightCharges() != null && digitalKitInvoiceModel.getFreightCharges() > 0) {
                    freight_charges_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitInvoiceModel.getFreightCharges()));
                }
                if (digitalKitInvoiceModel.getCodCharges() != null && digitalKitInvoiceModel.getCodCharges() > 0) {
                    cod_charges_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitInvoiceModel.getCodCharges()));
                }
                if (digitalKitInvoiceModel.getOtherCharges() != null && digitalKitInvoiceModel.getOtherCharges() > 0) {
                    other_charges_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitInvoiceModel.getOtherCharges()));
                }
                if (digitalKitInvoiceModel.getTaxPercent() != null && digitalKitInvoiceModel.getTaxPercent() > 0) {
                    tax_percentage_edittext.setText(Util.getFormattedAmount(digitalKitInvoiceModel.getTaxPercent().doubleValue()));
                }
                // The stored total is written last, replacing whatever the charge watchers
                // computed, so the label shows the saved total, including any rounding.
                if (digitalKitInvoiceModel.getTotalAmount() != null && digitalKitInvoiceModel.getTotalAmount() > 0) {
                    total_amount_lbl_tv.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitInvoiceModel.getTotalAmount()));
                }
                if (digitalKitInvoiceModel.getTerms() != null && digitalKitInvoiceModel.getTerms().length() > 0) {
                    terms_edittext.setText(digitalKitInvoiceModel.getTerms());
                }
            }
        }
    }

    /**
     * Opens the shared DialogPlusCommon chooser for browse, capture or view. Browse and capture
     * start ScanCropBrowseAttachmentActivity; deleting does nothing.
     */
    View.OnClickListener businessLogoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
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
                    // With no logo path the view option opens a second chooser offering browse and
                    // capture again. That chooser's own view option shows an alert saying no
                    // picture is available.
                    if (tempBusinessLogoFilePath == null
                            || (tempBusinessLogoFilePath != null && tempBusinessLogoFilePath.length() == 0)) {
                        new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {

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
                                AlertUtil.showAlert(getActivity(),
                                        getResources().getString(R.string.business_profile_screen_title),
                                        "Profile Pic not available, Please add.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }

                            @Override
                            public void deleteCapturedDocument() {

                            }
                        }).show();
                    } else {

                        viewBusinessLogo();
                    }
                }

                @Override
                public void deleteCapturedDocument() {

                }
            }).show();


        }
    };

    /**
     * Applies isFieldsClickable to every input, the date icons, the payment spinner and the
     * add/update button, so the preview pass and the edit button switch the whole form at once.
     */
    private void setFieldsFocusable() {
        business_name_edittext.setEnabled(isFieldsClickable);
        business_address_edittext.setEnabled(isFieldsClickable);
        invoice_date_et.setEnabled(isFieldsClickable);
        customer_name_edittext.setEnabled(isFieldsClickable);
        customer_address_edittext.setEnabled(isFieldsClickable);
        gross_total_edittext.setEnabled(isFieldsClickable);
        freight_charges_edittext.setEnabled(isFieldsClickable);
        cod_charges_edittext.setEnabled(isFieldsClickable);
        other_charges_edittext.setEnabled(isFieldsClickable);
        tax_percentage_edittext.setEnabled(isFieldsClickable);
        item_edittext.setEnabled(isFieldsClickable);
        hsnCodeEt.setEnabled(isFieldsClickable);
        add_or_update_item_button.setEnabled(isFieldsClickable);
        unit_price_edittext.setEnabled(isFieldsClickable);
        quantity_edittext.setEnabled(isFieldsClickable);
        invoice_date_iv.setEnabled(isFieldsClickable);

        setRadioFiledSatus(discount_type_rg);
        setRadioFiledSatus(tax_type_rg);
        setRadioFiledSatus(discount_type_rg);

        discount_edittext.setEnabled(isFieldsClickable);
        sub_total_edittext.setEnabled(isFieldsClickable);
        terms_edittext.setEnabled(isFieldsClickable);

        payment_mode_spinner.setEnabled(isFieldsClickable);
        clear_invoice_date_iv.setEnabled(isFieldsClickable);
    }

    /**
     * A RadioGroup has no per-child enabled state of its own, so each child button is enabled or
     * disabled individually.
     */
    private void setRadioFiledSatus(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(isFieldsClickable);
        }
    }

    //======validation code section==============
    private String validateInvoiceDetails() {
        // Returns the first failing invoice-level check, or null. The order is business fields,
        // invoice date, payment mode, customer name and address (which must not start with a
        // special character and must contain a letter or digit), then the item panel, at least one
        // stored item, and finally any error already on the tax field.
        String validationError = null;
        if (EditTextUtils.isEmpty(business_name_edittext)) {
            validationError = getResources().getString(R.string.please_enter_business_name);
        } else if (EditTextUtils.isEmpty(business_address_edittext)) {
            validationError = getResources().getString(R.string.please_enter_business_address);
        } else if (EditTextUtils.isEmpty(invoice_date_et)) {
            validationError = getResources().getString(R.string.please_enter_invoice_date);
        } else if (selectedPaymentMode == null || (selectedPaymentMode != null && selectedPaymentMode.length() <= 0) ||
                selectedPaymentMode != null && selectedPaymentMode.length() > 0 &&
                        selectedPaymentMode.equalsIgnoreCase(getResources().getString(R.string.select_payment_mode))) {
            // Payment mode counts as missing when it is null, empty, or equal to the
            // select_payment_mode string or to the spinner's literal hint text.
            validationError = getResources().getString(R.string.please_select_payment_mode);
        } else if (selectedPaymentMode == null || (selectedPaymentMode != null && selectedPaymentMode.length() <= 0) ||
                (selectedPaymentMode != null && selectedPaymentMode.length() > 0) &&
                        selectedPaymentMode.equalsIgnoreCase("Select Payment Mode ")) {
            validationError = getResources().getString(R.string.please_select_payment_mode);
        } else if (selectedPaymentMode == null || (selectedPaymentMode != null && selectedPaymentMode.length() == 0)) {
            validationError = getResources().getString(R.string.please_select_payment_mode);
        } else if (EditTextUtils.isEmpty(customer_name_edittext)) {
            validationError = getResources().getString(R.string.please_enter_customer_name);
        } else if (EditTextUtils.isEmpty(customer_address_edittext)) {
            validationError = getResources().getString(R.string.please_enter_customer_address);
        } else if (!EditTextUtils.isEmpty(customer_address_edittext) &&
                EditTextUtils.isStartsWithSpecialChar(EditTextUtils.getText(customer_address_edittext))) {
            validationError = getResources().getString(R.string.address_should_not_start_with_special_character);
        } else if (!EditTextUtils.isEmpty(customer_address_edittext) &&
                !EditTextUtils.isAlphaNumericExists(EditTextUtils.getText(customer_address_edittext))) {
            validationError = getResources().getString(R.string.address_should_not_contain_only_special_character);
        } else if ((invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) && EditTextUtils.isEmpty(item_edittext)) {
            // While no item has been stored, the edit panel's own fields are checked so the
            // message names the missing field rather than only the generic one.
            validationError = getResources().getString(R.string.please_enter_item);
        } else if ((invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) && EditTextUtils.getText(hsnCodeEt).length() > 0 &&
                EditTextUtils.getText(hsnCodeEt).length() < 4) {
            validationError = getResources().getString(R.string.hsn_code_min_error);
        } else if ((invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) && EditTextUtils.getText(hsnCodeEt).length() > 0 &&
                EditTextUtils.getText(hsnCodeEt).length() > 8) {
            validationError = getResources().getString(R.string.hsn_code_max_error);
        } else if ((invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) && EditTextUtils.isEmpty(unit_price_edittext)) {
            validationError = getResources().getString(R.string.please_enter_unit_price);
        } else if ((invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) && EditTextUtils.isEmpty(quantity_edittext)) {
            validationError = getResources().getString(R.string.please_enter_quantity);
        } else if ((invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) && EditTextUtils.isEmpty(sub_total_edittext)) {
            validationError = getResources().getString(R.string.please_enter_unit_price);
        } else if (invoiceItemModelHashMap == null ||
                (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() == 0)) {
            // At least one stored line item is required; text left in the edit panel without
            // pressing add does not count.
            validationError = getResources().getString(R.string.please_add_dk_as_item_to_bill);
        } else if (tax_percentage_edittext.getError() != null) {
            // The tax error set by the watchers or recalculation (over 100%) is read back from the
            // field.
            validationError = getResources().getString(R.string.tax_error_hint);
        }

        return validationError;
    }


    /**
     * Handles a result carrying a message string. Both the fragment's and the activity's progress
     * dialogs are dismissed first. On SUCCESS, when the shared model is a ProductModel it becomes
     * selectedProductModel, otherwise the message or a generic error is shown. On FAILED, the
     * selected product is cleared and the message or a default failure text is shown.
     */
    @Override
    public void onActionResult(ActionResult result, String data) {
        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    if (result == ActionResult.SUCCESS) {

                        try {
                            // The shared model is cast to MessageModel before the ProductModel
                            // check; a DorbevioException from the lookup is shown as an alert.
                            MessageModel vendorMessage =
                                    (MessageModel) DorbevioApplication.getModelToTakeActions();

                            if (vendorMessage != null && vendorMessage instanceof ProductModel) {

                                selectedProductModel = null;
                                selectedProductModel = (ProductModel) vendorMessage;


                                if (selectedProductModel.getProductAdditionalInfos() != null
                                        && selectedProductModel.getProductAdditionalInfos().size() > 0) {

                                    if (selectedProductModel.getDocuments() != null &&
                                            selectedProductModel.getDocuments().size() > 0) {
                                        for (DocumentModel document : selectedProductModel.getDocuments()) {
                                            if (document != null && document.getDocumentTypes().get(0)
                                                    == DocumentType.PRODUCT.getCode()) {

                                            }
                                        }
                                    }
                                }

                                StringBuilder dkStringBuilder = new StringBuilder();
                                if (selectedProductModel.getModel() != null) {
                                    dkStringBuilder.append(selectedProductModel.getModel());
                                    if (selectedProductModel.getManufacturerName() != null)
                                        dkStringBuilder.append(" - " + selectedProductModel.getManufacturerName());
                                } else {
                                    if (selectedProductModel.getManufacturerName() != null)
                                        dkStringBuilder.append(selectedProductModel.getManufacturerName());
                                }
                                String dkStr = dkStringBuilder.toString();

                            } else if (getActivity() != null) {
                                AlertUtil.showAlert(getActivity(),
                                        R.string.issue_digital_kit_tilte, data == null ?
                                                getResources().getString(R.string.unknown_error) : data,
                                        DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        } catch (DorbevioException e) {
                            e.printStackTrace();

                            AlertUtil.showAlert(getContext(),
                                    R.string.issue_digital_kit_tilte, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }

                    } else if (result == ActionResult.FAILED) {
                        selectedProductModel = null;
                        if (getActivity() != null)
                            AlertUtil.showAlert(getActivity(),
                                    R.string.issue_digital_kit_tilte, data != null ? data :
                                            getResources().getString(R.string.digital_kit_issue_failed), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            });
        }

    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    /**
     * Handles a result carrying an exception. On FAILED or EXCEPTION, a null exception shows a
     * generic server error. A DorbevioException is shown unless its error type is
     * NO_DETAILS_AVAILABLE, which is silently ignored. Any other exception is shown with its
     * message.
     */
    @Override
    public void onActionResult(ActionResult result, Exception exception) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    try {

                        if (result == ActionResult.FAILED || result == ActionResult.EXCEPTION) {
                            if (exception == null)
                                AlertUtil.showAlert(getActivity(),
                                        R.string.issue_digital_kit_tilte,
                                        getResources().getString(R.string.failed_to_fetch_or_update_details),
                                        DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                            else if (exception instanceof DorbevioException) {
                                if (((DorbevioException) exception).getErrorType() != DorbevioException.NO_DETAILS_AVAILABLE) {
                                    AlertUtil.showAlert(getActivity(),
                                            R.string.issue_digital_kit_tilte, exception.getMessage(),
                                            DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                                }
                            } else
                                AlertUtil.showAlert(getActivity(), R.string.issue_digital_kit_tilte,
                                        exception.getMessage(),
                                        DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), R.string.issue_digital_kit_tilte,
                                e.getMessage(),
                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            });
        }

    }

    /**
     * Handles a result carrying an object; only FAILED produces an alert, and any exception while
     * showing it becomes an alert of its own.
     */
    @Override
    public void onActionResult(ActionResult result, Object vendorMessage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (result == ActionResult.SUCCESS) {

                        } else if (result == ActionResult.FAILED) {
                            AlertUtil.showAlert(getContext(), R.string.issue_digital_kit_tilte,
                                    getResources().getString(R.string.failed_to_fetch_details),
                                    DialogIconCodes.DIALOG_FAILED.getIconCode());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(getContext(), R.string.issue_digital_kit_tilte,
                                e.getMessage(),
                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            });
        }

    }

    /**
     * Builds a DigitalKitInvoiceItemModel from the edit panel and either replaces the row being
     * edited or appends a new row. It repeats the discount and tax arithmetic of
     * calculateItemAmountAndUpdate but stores the pieces, then refreshes the gross total and
     * clears the panel. It assumes validateItem has passed, because unit price and quantity are
     * parsed without checks.
     */
    private void addOrUpdateInvoiceItems() {
        String item = EditTextUtils.getText(item_edittext);
        String hsnCode = EditTextUtils.getText(hsnCodeEt);
        // The sub total text is parsed for its side effect of validating the field, but the stored
        // amounts are recomputed below rather than taken from it.
        String unitPriceStr = Util.getDoubleFromCurrencyString(EditTextUtils.getText(unit_price_edittext)).toString();
        String quantityStr = EditTextUtils.getText(quantity_edittext);
        String discountStr = EditTextUtils.getText(discount_edittext);
        String subTotalStr = Util.getDoubleFromCurrencyString(EditTextUtils.getText(sub_total_edittext)).toString();
        int discountTypeId = discount_type_rg.getCheckedRadioButtonId();
        int taxTypeId = tax_type_rg.getCheckedRadioButtonId();

        DigitalKitInvoiceItemModel invoiceItemModel = new DigitalKitInvoiceItemModel();
        invoiceItemModel.setItem(item);
        invoiceItemModel.setHsnSaCCode(hsnCode);
        invoiceItemModel.setRate(Double.parseDouble(unitPriceStr));
        invoiceItemModel.setQuantity(Integer.parseInt(quantityStr));
        double discount = 0;
        if (discountStr != null && discountStr.length() > 0) {
            discount = Double.parseDouble(discountStr);
            invoiceItemModel.setDiscountAmount(discount);
        } else {
            invoiceItemModel.setDiscountAmount(0.0);
        }


        invoiceItemModel.setTaxInclusion(tax_inclusion_check.isChecked());


        double itemAmount = Double.parseDouble(unitPriceStr);
        itemAmount = itemAmount * Integer.parseInt(quantityStr);
        // Flat mode stores the typed amount as discount, mode 1 and a discountAmount of 0.0.
        // Percentage mode stores the typed percentage as discount, the computed value as
        // discountAmount and mode 2. For example, 10% of 600 gives a discountAmount of 60.
        switch (discountTypeId) {
            case R.id.rb_rupee:
                invoiceItemModel.setDiscount(discount);
                invoiceItemModel.setDiscountMode(1);
                invoiceItemModel.setDiscountAmount(0.0);

                break;
            case R.id.rb_percentage:
                invoiceItemModel.setDiscount(discount);
                discount = itemAmount / 100 * discount;
                invoiceItemModel.setDiscountAmount(discount);
                invoiceItemModel.setDiscountMode(2);
                break;
        }

        switch (taxTypeId) {
            case R.id.rb_vat:
                invoiceItemModel.setTaxName(getResources().getString(R.string.vat_lbl));
                break;
            case R.id.rb_gst:
                invoiceItemModel.setTaxName(getResources().getString(R.string.gst_lbl));
                break;

        }

        invoiceItemModel.setQuantity(Integer.parseInt(quantityStr));

        // The discount is subtracted according to the stored mode. When no mode was set because no
        // discount radio was checked, the amount becomes 0.
        if (invoiceItemModel.getDiscountMode() != null && invoiceItemModel.getDiscountMode() > 0) {
            switch (invoiceItemModel.getDiscountMode()) {

                case 1:
                    itemAmount = itemAmount - invoiceItemModel.getDiscount();
                    break;
                case 2:
                    discount = itemAmount / 100 * invoiceItemModel.getDiscount();
                    itemAmount = itemAmount - discount;
                    break;
                default:
                    break;
            }
        } else {
            itemAmount = 0.0;
        }

        double taxPercent = 0.0;
        if (!EditTextUtils.isEmpty(tax_percentage_edittext)) {
            String strValue = EditTextUtils.getText(tax_percentage_edittext);
            if (strValue.startsWith(".")) {

                strValue = strValue.replace(".", "0.");
                tax_percentage_edittext.setText(strValue);
                tax_percentage_edittext.setSelection(strValue.length());

            }
            taxPercent = Double.parseDouble(strValue);

            if (taxPercent > 100.0d) {
                tax_percentage_edittext.setError(getResources().getString(R.string.tax_error_hint));
            }
        }

        // subTotal is captured after the discount but before exclusive tax is added, so for 600
        // with a flat 50 off and 10% exclusive tax it is 550, while amount becomes 605.
        invoiceItemModel.setSubTotal(itemAmount);
        double taxAmount = 0;
        // Inclusive tax is taken out of the amount without changing it; exclusive tax is added to
        // it. Example: 550 at 10% inclusive gives tax 50 and amount 550; exclusive gives tax 55
        // and amount 605.
        if (tax_inclusion_check.isChecked()) {
            taxAmount = itemAmount / (100 + (taxPercent)) * (taxPercent);
        } else {
            taxAmount = (itemAmount * (taxPercent)) / 100;

            itemAmount = itemAmount + taxAmount;
        }

        invoiceItemModel.setTaxInclusion(tax_inclusion_check.isChecked());
        invoiceItemModel.setTaxAmount(taxAmount);
        invoiceItemModel.setTaxPercent(taxPercent);

        invoiceItemModel.setAmount(itemAmount);
        // A non-negative currentSelectedIndexToUpdate means a row was opened for editing. The
        // matching row is found by its string tag, its name, price, total and listeners are
        // refreshed, and the map entry is replaced under the same key. If no row carries that tag,
        // nothing is stored.
        if (currentSelectedIndexToUpdate >= 0) {
            String tag = "" + currentSelectedIndexToUpdate;
            if (expandable_item_container_ll.getChildCount() > 0) {
                for (int i = 0; i < expandable_item_container_ll.getChildCount(); i++) {
                    View rowView = expandable_item_container_ll.getChildAt(i);
                    if (rowView != null && ((String) rowView.getTag()).equalsIgnoreCase(tag)) {
                        RelativeLayout dk_item_rl = (RelativeLayout) rowView.findViewById(R.id.dk_item_rl);
                        dk_item_rl.setOnClickListener(new OnItemClickListner(currentSelectedIndexToUpdate));

                        AppCompatTextView item_name = (AppCompatTextView) rowView.findViewById(R.id.item_name);
                        item_name.setText(invoiceItemModel.getItem());
                        AppCompatImageView delete_item_iv = (AppCompatImageView) rowView.findViewById(R.id.delete_item_iv);

                        // The row with key 0, the first item, gets the dark border and no delete
                        // icon, so the first line can be edited but not removed.
                        if (currentSelectedIndexToUpdate == 0) {
                            dk_item_rl.setBackground(getResources().getDrawable(R.drawable.trans_rounded_dark_border_corners_top_bg));
                            delete_item_iv.setVisibility(View.GONE);
                        } else {
                            dk_item_rl.setBackground(getResources().getDrawable(R.drawable.trans_rounded_border_corners_top_bg));
                            delete_item_iv.setOnClickListener(new DeleteItemClickListner(currentSelectedIndexToUpdate, rowView));
                        }
                        AppCompatTextView unit_price_tv = (AppCompatTextView) rowView.findViewById(R.id.unit_price_tv);
                        unit_price_tv.setText(Util.getFormattedAmountWithCurrencySymbol(invoiceItemModel.getRate()));
                        AppCompatTextView total_price_tv = (AppCompatTextView) rowView.findViewById(R.id.total_price_tv);
                        total_price_tv.setText(Util.getFormattedAmountWithCurrencySymbol(invoiceItemModel.getAmount()));
                        invoiceItemModelHashMap.put(currentSelectedIndexToUpdate, invoiceItemModel);

                        calculateGrossTotalAndUpdateUI();
                        expandable_item_container_ll.invalidate();
                        resetUI();
                        return;
                    }
                }
            }

        } else {
            // The map is created lazily on the first add.
            if (invoiceItemModelHashMap == null) {
                invoiceItemModelHashMap = new LinkedHashMap<>();
            }
            // currentIndex only ever grows, starting from -1, so the first row gets key 0 and keys
            // of deleted rows are never reused. That keeps map keys and view tags unique.
            currentIndex = currentIndex + 1;
            String tag = "" + currentIndex;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_product_generate_invoice_item, expandable_item_container_ll, false);
            RelativeLayout dk_item_rl = (RelativeLayout) view.findViewById(R.id.dk_item_rl);
            dk_item_rl.setOnClickListener(new OnItemClickListner(currentIndex));
            AppCompatTextView item_name = (AppCompatTextView) view.findViewById(R.id.item_name);
            item_name.setText(invoiceItemModel.getItem());
            AppCompatImageView delete_item_iv = (AppCompatImageView) view.findViewById(R.id.delete_item_iv);
            if (currentIndex == 0) {
                dk_item_rl.setBackground(getResources().getDrawable(R.drawable.trans_rounded_dark_border_corners_top_bg));
                delete_item_iv.setVisibility(View.GONE);
            } else {
                dk_item_rl.setBackground(getResources().getDrawable(R.drawable.trans_rounded_border_corners_top_bg));
                delete_item_iv.setOnClickListener(new DeleteItemClickListner(currentIndex, view));
            }
            AppCompatTextView unit_price_tv = (AppCompatTextView) view.findViewById(R.id.unit_price_tv);
            unit_price_tv.setText(Util.getFormattedAmountWithCurrencySymbol(invoiceItemModel.getRate()));
            AppCompatTextView total_price_tv = (AppCompatTextView) view.findViewById(R.id.total_price_tv);
            total_price_tv.setText(Util.getFormattedAmountWithCurrencySymbol(invoiceItemModel.getAmount()));
            invoiceItemModelHashMap.put(currentIndex, invoiceItemModel);
            calculateGrossTotalAndUpdateUI();
            // The tag must be set before the row can be found by a later update.
            view.setTag(tag);
            expandable_item_container_ll.addView(view);
            resetUI();


        }


    }

    /**
     * currentIndex is the key of the last added row. currentSelectedIndexToUpdate is the row being
     * edited, or -1 when the panel adds a new row; OnItemClickListner sets it and resetUI clears
     * it.
     */
    private int currentIndex = -1, currentSelectedIndexToUpdate = -1;

    /**
     * Clears the edit panel and returns the button to "add". Once at least one item exists, the
     * name, HSN, price and quantity fields are unlocked again, since the first line may have been
     * locked for the selected product. Clearing these fields fires their watchers, which recompute
     * an empty line.
     */
    private void resetUI() {

        if (invoiceItemModelHashMap != null && invoiceItemModelHashMap.size() > 0) {
            item_edittext.setFocusable(true);
            item_edittext.setCursorVisible(true);
            item_edittext.setEnabled(true);
            item_edittext.invalidate();
            hsnCodeEt.setFocusable(true);
            hsnCodeEt.setCursorVisible(true);
            hsnCodeEt.setEnabled(true);
            hsnCodeEt.invalidate();
            unit_price_edittext.setFocusable(true);
            unit_price_edittext.setCursorVisible(true);
            unit_price_edittext.setEnabled(true);
            unit_price_edittext.invalidate();
            quantity_edittext.setEnabled(true);
            quantity_edittext.invalidate();
        }


        item_edittext.setText("");
        hsnCodeEt.setText("");
        unit_price_edittext.setText("");
        quantity_edittext.setText("");
        // Rechecking the flat-discount radio fires the discount-type listener when percentage was
        // selected, which clears the discount and recalculates before the remaining fields are
        // reset.
        rb_rupee.setChecked(true);
        discount_edittext.setText("");
        sub_total_edittext.setText("");
        tax_amount_et.setText("");
        add_or_update_item_button.setText(getResources().getString(R.string.add_btn_lbl));
        currentSelectedIndexToUpdate = -1;


    }

    /**
     * Row click handler bound to one map key. It loads that item back into the edit panel and sets
     * currentSelectedIndexToUpdate, so the next add/update press replaces the item instead of
     * appending.
     */
    class OnItemClickListner implements View.OnClickListener {

        int currentIndexClicked = -1;

        OnItemClickListner(int currentIndexClicked) {
            this.currentIndexClicked = currentIndexClicked;
        }

        @Override
        public void onClick(View view) {
            DigitalKitInvoiceItemModel invoiceItemModel = invoiceItemModelHashMap.get(currentIndexClicked);
            if (invoiceItemModel != null) {
                currentSelectedIndexToUpdate = currentIndexClicked;
                // The first row (key 0) opens with name, HSN, price and quantity locked; other
                // rows open with them editable.
                if (currentIndexClicked == 0) {
                    item_edittext.setEnabled(false);
                    hsnCodeEt.setEnabled(false);
                    unit_price_edittext.setEnabled(false);
                    quantity_edittext.setEnabled(false);
                } else {
                    item_edittext.setEnabled(true);
                    hsnCodeEt.setEnabled(true);
                    unit_price_edittext.setEnabled(true);
                    quantity_edittext.setEnabled(true);
                }

                item_edittext.setText(invoiceItemModel.getItem());
                hsnCodeEt.setText(invoiceItemModel.getHsnSaCCode());
                unit_price_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(invoiceItemModel.getRate()));
                quantity_edittext.setText(Integer.toString(invoiceItemModel.getQuantity()));

                // The radio is set before the discount text, because switching type clears the
                // discount field. Mode 1 shows a formatted amount and mode 2 the raw percentage.
                switch (invoiceItemModel.getDiscountMode()) {
                    case 1:
                        rb_rupee.setChecked(true);
                        discount_edittext.setText(Util.getFormattedAmount(invoiceItemModel.getDiscount()));
                        break;
                    case 2:
                        rb_percentage.setChecked(true);
                        discount_edittext.setText("" + invoiceItemModel.getDiscount());
                        break;
                }
                if (invoiceItemModel.isTaxInclusion() != null && invoiceItemModel.isTaxInclusion()) {
                    tax_inclusion_check.setChecked(true);
                } else {
                    tax_inclusion_check.setChecked(false);
                }
                // These setText and setChecked calls fire the watchers, so the sub total is
                // recomputed from the loaded fields and then overwritten by the stored amount
                // below.
                tax_percentage_edittext.setText("" + invoiceItemModel.getTaxPercent());

                if (invoiceItemModel.getTaxName() != null) {
                    if (invoiceItemModel.getTaxName().
                            equalsIgnoreCase(getActivity().getResources().getString(R.string.vat_lbl))) {
                        rb_vat.setChecked(true);
                        rb_gst.setChecked(false);
                    } else if (invoiceItemModel.getTaxName().
                            equalsIgnoreCase(getActivity().getResources().getString(R.string.gst_lbl))) {
                        rb_gst.setChecked(true);
                        rb_vat.setChecked(false);
                    }
                }

                sub_total_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(invoiceItemModel.getAmount()));
                add_or_update_item_button.setText(getResources().getString(R.string.update));

            }
        }
    }

    /**
     * Delete handler for one row, holding both its map key and its row view. It does nothing while
     * the form is locked for preview, and removes the row only after the user confirms in an
     * alert.
     */
    class DeleteItemClickListner implements View.OnClickListener {

        int currentIndexClicked = -1;
        View cardView;

        DeleteItemClickListner(int currentIndexClicked, View cardView) {
            this.currentIndexClicked = currentIndexClicked;
            this.cardView = cardView;
        }

        @Override
        public void onClick(View view) {
            if (!isFieldsClickable) {
                return;
            }
            DigitalKitInvoiceItemModel invoiceItemModel = invoiceItemModelHashMap.get(currentIndexClicked);
            if (invoiceItemModel != null) {

                OnClickListener onConfirmListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {


                        switch (view.getId()) {
                            case R.id.negative_btn:
                                dialog.dismiss();
                                break;

                            case R.id.positive_btn:

                                dialog.dismiss();

                                // The map entry is removed before recalculating the gross total so
                                // the deleted amount drops out. The row view is then removed and
                                // the panel cleared.
                                invoiceItemModelHashMap.remove(currentIndexClicked);

                                calculateGrossTotalAndUpdateUI();
                                expandable_item_container_ll.removeView(cardView);

                                expandable_item_container_ll.invalidate();
                                resetUI();

                                break;

                        }
                    }
                };
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte),
                        getResources().getString(R.string.would_you_like_to_delete),
                        getResources().getString(R.string.delete), getResources().getString(R.string.no_button),
                        onConfirmListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
            }
        }
    }


    /**
     * Stores the text of the selected spinner item, which validateInvoiceDetails and createInvoice
     * compare against the select-payment-mode strings.
     */
    AdapterView.OnItemSelectedListener paymentModeItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            selectedPaymentMode = adapterView.getItemAtPosition(position).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Product chosen for the first line. It is taken from digitalKitModel when the form is built,
     * replaced on a successful action result carrying a ProductModel, and cleared on a failed one.
     */
    private ProductModel selectedProductModel;


}
