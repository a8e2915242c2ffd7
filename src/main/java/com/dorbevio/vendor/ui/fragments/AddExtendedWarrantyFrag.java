/*
 * Lets a vendor build a purchase plan made of price slabs, each holding one or more
 * duration-and-price quotations, and submit it to the backend. Arguments from the host screen fill
 * the read-only sub-category, model and service labels, and the typed name gates the add-slab
 * button. Dialogs for adding and editing slabs and quotations all change one shared
 * PurchasePlanModel, then call addSlabsToView to rebuild the list adapter from it. The save button
 * runs isDataValid, copies the labels and name onto that same model, and posts it through addPlan.
 * On success the host activity finishes and a static flag on PurchaseItemsActivity is set.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PurchaseModelResponse;
import com.dorbevio.vendor.model.newapis.PurchasePlanModel;
import com.dorbevio.vendor.model.newapis.PurchaseQuotationModel;
import com.dorbevio.vendor.model.newapis.PurchaseSlabModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.ExtendedWarrantyExpandableAdapter;
import com.dorbevio.vendor.ui.screens.AddPurchasePlansActivity;
import com.dorbevio.vendor.ui.screens.PurchaseItemsActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.URLFileInfo;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * Several methods cast getActivity() to AddPurchasePlansActivity, so this fragment can only be
 * hosted by that activity; any other host throws ClassCastException on the first such call.
 */
public class AddExtendedWarrantyFrag extends BaseAbstractFragment {

    /**
     * Used as the log tag when the raw backend response is printed in addPlan.
     */
    public static final String TAG = AddExtendedWarrantyFrag.class.getName();
    private View rootView;
    private LinearLayout combinationDetailsLayout;
    private AppCompatTextView subCategoryLabelTv;
    private AppCompatTextView subCategoryTv;
    private AppCompatTextView modelNameLabelTv;
    private AppCompatTextView modelNameTv;
    private AppCompatTextView serviceTypeLabelTv;
    private AppCompatTextView serviceTypeTv;
    private TextInputEditText nameInputEt;
    private TextInputLayout nameInputLayout;
    private RecyclerView slabsQuotationsRv;
    private AppCompatTextView addSlabButton;
    private AppCompatButton addButton;
    /**
     * Rebuilt on every addSlabsToView call, so this field always points at the adapter most
     * recently attached to slabsQuotationsRv.
     */
    private ExtendedWarrantyExpandableAdapter adapter;
    /**
     * Used as the title of every alert this screen shows. It is set before the arguments are read,
     * so it is never null once the view exists.
     */
    private String screenTitle;
    private String subCategory;
    private String model;
    private String brand;
    private String service;
    /**
     * Shared plan under construction. Slab and quotation dialogs mutate its slab list in place,
     * the save button fills its header fields, and addPlan serializes it. It is created fresh in
     * onCreateView, so recreating the view discards any slabs already entered.
     */
    private PurchasePlanModel newPurchasePlanModel;
    /**
     * Optional purchase type from the arguments. It is copied onto the plan only when non-null and
     * non-empty, so a missing argument leaves the model's own default in place.
     */
    private String purchaseType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {

        // A one-element array lets the anonymous listener write back a flag that the enclosing
        // method captured as final.
        final boolean[] stay = {true};

        final OnClickListener exitDialogClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.negative_btn:
                        dialog.dismiss();
                        // Cancel keeps the user on this screen; no navigation happens.
                        stay[0] = true;
                        break;
                    case R.id.positive_btn:
                        dialog.dismiss();
                        stay[0] = false;

                        // The Handler is created on the UI thread here, so the delayed Runnable
                        // also runs on the UI thread, 250 ms after the dialog is dismissed.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With at least one back-stack entry, only the top fragment is
                                // popped and the activity stays. With none, the whole host
                                // activity is closed.
                                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                    getActivity().finish();
                                }
                            }
                        }, 250);

                        break;
                }
            }
        };

        // Confirmation uses the shared issue-kit back-pressed message with OK and Cancel. OK maps
        // to positive_btn above and leaves the screen.
        AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.issue_kit_back_pressed_message),
                getResources().getString(R.string.ok), getResources().getString(R.string.cancel),
                exitDialogClickListener, DialogIconCodes.DIALOG_ALERT.getIconCode());

        // Returns the flag as it stands when showAlert returns. The listener only changes it
        // later, when a button is tapped.
        return stay[0];

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the widgets are bound before the arguments are read, so every
        // setText below has its target ready.
        rootView = inflater.inflate(R.layout.fragment_add_extended_warranty, container, false);

        screenTitle = getResources().getString(R.string.add_plan_label);
        initViews(rootView);

        // All five values come from the fragment arguments under fixed keys. Without arguments
        // they stay null and the matching labels keep their layout text.
        if (getArguments() != null) {
            subCategory = getArguments().getString("selected_sub_category");
            model = getArguments().getString("selected_model");
            brand = getArguments().getString("selected_brand");
            service = getArguments().getString("selected_service");
            purchaseType = getArguments().getString("selected_service_type");
            screenTitle = getResources().getString(R.string.add_plan_label);
        }

        // Each label is set only for a non-null, non-empty value. An empty string is treated the
        // same as a missing one.
        if (subCategory != null && subCategory.length() > 0) {
            subCategoryTv.setText(subCategory);
        }
        if (model != null && model.length() > 0) {
            // The brand is appended only when present. For example, model "A1" with brand "B"
            // shows "A1 - B", and with no brand just "A1".
            if (brand != null && brand.length() > 0) {
                modelNameTv.setText(model +" - " + brand);
            } else {
                modelNameTv.setText(model);
            }
        }

        if (service != null && service.length() > 0) {
            serviceTypeTv.setText(service);
        }

        // A fresh plan model is created each time the view is built. All slab state lives in it
        // from here on.
        newPurchasePlanModel = new PurchasePlanModel();

        MixPanelUtils mixPanelUtils = new MixPanelUtils();

        // The add-slab button starts disabled and only the name watcher below turns it on, so a
        // slab cannot be added before a name of valid length is typed.
        enableAddSlabButton(false);

        nameInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Enables the button only when the length is within [NAME_MIN_LENGTH,
                // NAME_MAX_LENGTH] inclusive. The zero check is separate from the minimum check,
                // so an empty field disables the button even if the minimum resource were zero.
                if (editable.length() == 0
                        || editable.length() < getResources().getInteger(R.integer.NAME_MIN_LENGTH)
                        || editable.length() > getResources().getInteger(R.integer.NAME_MAX_LENGTH)) {
                    enableAddSlabButton(false);
                } else {
                    enableAddSlabButton(true);
                }
            }
        });

        addSlabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The soft keyboard is hidden before the dialog opens so it does not stay over the
                // centered dialog.
                hideSoftKeyPad();
                showAddSlabQuotationDialog();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideSoftKeyPad();
                // isDataValid shows its own error and returns false for a bad name or a plan with
                // no slabs, so nothing is sent in those cases.
                if (isDataValid()) {

                    // The sub-category and service alias are read back from the displayed labels
                    // rather than the argument fields. Whatever text those labels hold is what
                    // gets sent.
                    newPurchasePlanModel.setPsc(EditTextUtils.getText(subCategoryTv));
                    newPurchasePlanModel.setModel(model);
                    if (purchaseType != null && purchaseType.length() > 0) {
                        newPurchasePlanModel.setPurchaseType(purchaseType);
                    }
                    newPurchasePlanModel.setPurchaseTypeAlias(EditTextUtils.getText(serviceTypeTv));
                    newPurchasePlanModel.setName(EditTextUtils.getText(nameInputEt));
                    // The plan is always marked as a partner plan. The partner name comes from the
                    // host activity's business name.
                    newPurchasePlanModel.setType(ApplicationConstants.TYPE_PARTNER);
                    newPurchasePlanModel.setPartnerName(((AddPurchasePlansActivity) getActivity()).getBusinessName());

                    List<PurchasePlanModel> purchasePlanModels = new ArrayList<>();
                    purchasePlanModels.add(newPurchasePlanModel);

                    // The shared model itself is posted, so slabs added through the dialogs travel
                    // with it.
                    addPlan(newPurchasePlanModel);
                }
            }
        });
        return rootView;
    }

    /**
     * method to enable and disable the button and change the color accordingly
     *
     * @param status true to enable the button
     */
    private void enableAddSlabButton(boolean status) {

        // Enabling and recoloring happen together so the button's look always matches whether it
        // accepts taps: primary color when enabled, grey text and drawable when disabled.
        addSlabButton.setEnabled(status);

        if (status) {
            addSlabButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            Util.removeTextViewDrawableColor(addSlabButton);
        } else {
            addSlabButton.setTextColor(getResources().getColor(R.color.md_grey_500));
            Util.setTextViewDrawableColor(addSlabButton, R.color.md_grey_500);
        }
    }

    private void initViews(View view) {

        // combination details
        combinationDetailsLayout = (LinearLayout) view.findViewById(R.id.combination_details_layout);


        //sub category
        subCategoryLabelTv = (AppCompatTextView) view.findViewById(R.id.sub_category_label_tv);
        subCategoryTv = (AppCompatTextView) view.findViewById(R.id.sub_category_tv);

        //model
        modelNameLabelTv = (AppCompatTextView) view.findViewById(R.id.model_name_label_tv);
        modelNameTv = (AppCompatTextView) view.findViewById(R.id.model_name_tv);

        //service type
        serviceTypeLabelTv = (AppCompatTextView) view.findViewById(R.id.service_type_label_tv);
        serviceTypeTv = (AppCompatTextView) view.findViewById(R.id.service_type_tv);

        nameInputLayout = (TextInputLayout) view.findViewById(R.id.input_lay_name);
        nameInputEt = (TextInputEditText) view.findViewById(R.id.input_name);
        // The red mandatory mark is applied after a short delay, by addMandateMarkToEditTextHint
        // below.
        addMandateMarkToEditTextHint(nameInputLayout, nameInputEt, getResources().getString(R.string.name_hint));
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(nameInputEt, nameInputLayout);

        slabsQuotationsRv = (RecyclerView) view.findViewById(R.id.slabs_rv);
        // The slab list stays hidden until addSlabsToView shows it for the first slab.
        slabsQuotationsRv.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        slabsQuotationsRv.setLayoutManager(layoutManager);
        slabsQuotationsRv.setHasFixedSize(false);
        // Adds a fixed 5-unit vertical gap between slab rows through the shared decoration class.
        slabsQuotationsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(5));
        // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
        slabsQuotationsRv.setNestedScrollingEnabled(false);

        addSlabButton = (AppCompatTextView) view.findViewById(R.id.add_slab_button);
        addButton = (AppCompatButton) view.findViewById(R.id.save_button);
    }

    private void addMandateMarkToEditTextHint(final TextInputLayout textInputLayout, final EditText editText, final String hint) {

        // The Handler is built on the UI thread, so the hint setup runs there 50 ms after this
        // call rather than right away.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // red asterisk marks the field as mandatory
                SpannableString spString = new SpannableString(hint + "*");
                // The red span covers only the appended asterisk. For hint "Name", the string is
                // "Name*" and the span runs from index 4 to 5, exclusive at both ends.
                spString.setSpan(new ForegroundColorSpan(Color.RED), spString.length() - 1, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Where the marked hint goes depends on focus. An unfocused field shows it inside
                // the EditText, and a focused one shows it as the floating label on the
                // TextInputLayout.
                if (!editText.hasFocus()) {
                    editText.setHint(spString);
                } else {
                    textInputLayout.setHint(spString);
                }

                // This replaces any focus listener already set on the field. From then on the
                // marked hint moves to the layout on focus and back into the field on blur, but
                // only if the field is empty, so typed text is never covered.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            textInputLayout.setHint(spString);
                            editText.setHint("");
                        } else if (EditTextUtils.getText(editText).length() == 0) {
                            textInputLayout.setHint("");
                            editText.setHint(spString);
                        }
                    }
                });
            }
        }, 50);
    }

    /**
     * method to show the add slab dialog on click of add
     */
    private void showAddSlabQuotationDialog() {

        // The dialog layout collects a slab range and its first quotation together. Each call
        // inflates new views, so no values carry over from an earlier dialog.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.purchase_plan_slab_quotation_dialog_layout, null);

        final TextInputLayout minPriceInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_price_min);
        final TextInputLayout maxPriceInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_price_max);
        final TextInputEditText minPriceInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_price_min);
        final TextInputEditText maxPriceInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_price_max);
        final TextInputLayout monthsInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_month);
        final TextInputEditText monthsInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_month);
        final TextInputLayout yearsInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_year);
        final TextInputEditText yearsInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_year);
        final TextInputLayout priceInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_price);
        final TextInputEditText priceInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_price);
        final TextInputLayout descriptionInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_description);
        final TextInputEditText descriptionInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_description);
        final TextInputLayout imageInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_image_url);
        final TextInputEditText imageInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_image_url);
        final TextInputLayout documentInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_document_url);
        final TextInputEditText documentInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_document_url);
        AppCompatButton doneButtonBtn = (AppCompatButton) dialogView.findViewById(R.id.done_button);
        AppCompatButton cancelButtonBtn = (AppCompatButton) dialogView.findViewById(R.id.cancel_button);

        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(minPriceInputEt, minPriceInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(maxPriceInputEt, maxPriceInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(monthsInputEt, monthsInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(yearsInputEt, yearsInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(priceInputEt, priceInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(descriptionInputEt, descriptionInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(imageInputEt, imageInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(documentInputEt, documentInputLayout);


        // DialogPlus shows the inflated view centered with fade animations. Being cancelable, it
        // also closes on outside tap or back without adding anything.
        final ViewHolder holder = new ViewHolder(dialogView);
        final DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out_center)
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(true)
                .create();

        cancelButtonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        doneButtonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One validator covers both the range and the first quotation. It sets an error on
                // the first bad field and returns false, and the dialog stays open.
                if (isSlabQuotationDataValid(maxPriceInputLayout, minPriceInputLayout, minPriceInputEt, maxPriceInputEt,
                        monthsInputLayout, monthsInputEt, yearsInputLayout, yearsInputEt, priceInputLayout, priceInputEt,
                        descriptionInputLayout, descriptionInputEt, imageInputLayout, imageInputEt, documentInputLayout, documentInputEt)) {

                    PurchaseSlabModel newPurchaseSlabModel = new PurchaseSlabModel();
                    // Parsing is left to Long and Integer here because isSlabQuotationDataValid
                    // has already required whole numbers for the range and non-empty numeric
                    // values for any duration field.
                    newPurchaseSlabModel.setMinValue(Long.parseLong(EditTextUtils.getText(minPriceInputEt)));
                    newPurchaseSlabModel.setMaxValue(Long.parseLong(EditTextUtils.getText(maxPriceInputEt)));

                    PurchaseQuotationModel quotationModel = new PurchaseQuotationModel();

                    // Months and years are each optional. A blank field leaves that property unset
                    // on the quotation, so a "6 months" entry has month 6 and no year.
                    if (!EditTextUtils.isEmpty(monthsInputEt)) {
                        quotationModel.setMonth(Integer.parseInt(EditTextUtils.getText(monthsInputEt)));
                    }
                    if (!EditTextUtils.isEmpty(yearsInputEt)) {
                        quotationModel.setYear(Integer.parseInt(EditTextUtils.getText(yearsInputEt)));
                    }

                    // Price is always set because validation requires it to be non-empty and
                    // greater than zero.
                    quotationModel.setPrice(Double.parseDouble(EditTextUtils.getText(priceInputEt)));

                    if (!EditTextUtils.isEmpty(descriptionInputEt)) {
                        quotationModel.setDescription(EditTextUtils.getText(descriptionInputEt));
                    }

                    if (!EditTextUtils.isEmpty(documentInputEt)) {
                        quotationModel.setDocumentUrl(EditTextUtils.getText(documentInputEt));
                    }

                    if (!EditTextUtils.isEmpty(imageInputEt)) {
                        quotationModel.setImageUrl(EditTextUtils.getText(imageInputEt));
                    }

                    // A new slab always carries exactly one quotation. addSlab relies on this when
                    // it merges only index 0 into an existing slab.
                    List<PurchaseQuotationModel> purchaseQuotationModels = new ArrayList<>();
                    purchaseQuotationModels.add(quotationModel);

                    newPurchaseSlabModel.setPurchaseQuotationModels(purchaseQuotationModels);

                    // The dialog is dismissed only after addSlab has updated the model and rebuilt
                    // the list.
                    addSlab(newPurchaseSlabModel);

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Adds the slab to the plan, or merges its quotation into an existing slab with the same range.
     */
    private void addSlab(PurchaseSlabModel newPurchaseSlabModel) {

        // The slab list is created lazily on the first slab, so getPurchaseSlabModels may be null
        // before this point.
        if (null == newPurchasePlanModel.getPurchaseSlabModels()) {
            List<PurchaseSlabModel> purchaseSlabModels = new ArrayList<>();
            newPurchasePlanModel.setPurchaseSlabModels(purchaseSlabModels);
        }

        boolean isSlabExist = false;
        for (PurchaseSlabModel slabModel : newPurchasePlanModel.getPurchaseSlabModels()) {
            // Ranges are matched by comparing the string forms of min and max. For example, an
            // existing slab 1000–5000 and a new slab 1000–5000 match, and the new quotation is
            // appended to the existing slab instead of adding a second slab.
            if (slabModel.getMinValue().toString().equals(newPurchaseSlabModel.getMinValue().toString())
                    && slabModel.getMaxValue().toString().equals(newPurchaseSlabModel.getMaxValue().toString())) {
                slabModel.getPurchaseQuotationModels().add(newPurchaseSlabModel.getPurchaseQuotationModels().get(0));
                isSlabExist = true;
                break;
            }
        }

        // Only a range not already present becomes a new slab, so the list never holds two slabs
        // with the same min and max through this path.
        if (!isSlabExist) {
            newPurchasePlanModel.getPurchaseSlabModels().add(newPurchaseSlabModel);
        }
        addSlabsToView(newPurchasePlanModel.getPurchaseSlabModels());

        // Change text of Add slab button
        if (newPurchasePlanModel.getPurchaseSlabModels().size() > 0) {
            addSlabButton.setText(getResources().getString(R.string.add_another_label));
        }

        addSlabsToView(newPurchasePlanModel.getPurchaseSlabModels());
    }

    /**
     * Method to show Slabs and Quotations added by the user.
     */
    private void addSlabsToView(List<PurchaseSlabModel> purchaseSlabModels) {

        // Shows the list the first time slabs exist. It is not hidden again when the last slab is
        // removed.
        if (!slabsQuotationsRv.isShown()) {
            slabsQuotationsRv.setVisibility(View.VISIBLE);
        }

        // A new adapter is built over the live slab list on every refresh, together with the
        // plan's guid. That is how every edit, delete and add becomes visible.
        adapter = new ExtendedWarrantyExpandableAdapter(getActivity(), purchaseSlabModels, newPurchasePlanModel.getGuid());
        slabsQuotationsRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The listener is attached to each new adapter. Every row action routes back into the
        // dialogs and model changes in this fragment.
        adapter.setOnExtendedWarrantyAdapterListener(new ExtendedWarrantyExpandableAdapter.ExtendedWarrantyAdapterListener() {
            @Override
            public void onEditSlab(PurchaseSlabModel purchaseSlabModel, int purchaseSlabModelPosition) {

                hideSoftKeyPad();
                showEditSlabDialog(purchaseSlabModel, purchaseSlabModelPosition);
            }

            @Override
            public void onEditQuotation(PurchaseSlabModel purchaseSlabModel, int purchaseSlabModelPosition, PurchaseQuotationModel purchaseQuotationModel,
                                        int purchaseQuotationModelPosition) {
                hideSoftKeyPad();
                showEditQuotationDialog(purchaseSlabModel, purchaseSlabModelPosition, purchaseQuotationModel, purchaseQuotationModelPosition);
            }

            @Override
            public void onDeleteSlab(final PurchaseSlabModel purchaseSlabModel, int purchaseSlabModelPosition) {

                hideSoftKeyPad();
                final OnClickListener exitDialogClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.negative_btn:
                                dialog.dismiss();
                                break;
                            case R.id.positive_btn:
                                dialog.dismiss();
                                // Removal is by object identity or equals on the slab instance the
                                // adapter passed back, not by position. The list is then rebuilt.
                                newPurchasePlanModel.getPurchaseSlabModels().remove(purchaseSlabModel);
                                addSlabsToView(newPurchasePlanModel.getPurchaseSlabModels());
                                break;
                        }
                    }
                };

                AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.slab_delete_alert_msg),
                        getResources().getString(R.string.ok), getResources().getString(R.string.cancel),
                        exitDialogClickListener, DialogIconCodes.DIALOG_ALERT.getIconCode());
            }

            @Override
            public void onDeleteQuotation(final PurchaseSlabModel purchaseSlabModel, int purchaseSlabModelPosition, PurchaseQuotationModel purchaseQuotationModel,
                                          int purchaseQuotationModelPosition) {

                hideSoftKeyPad();
                // When a slab has more than one quotation, a single one is removed at once without
                // confirmation. The slab is removed and re-added around that change, so it moves
                // to the end of the list.
                if (null != purchaseSlabModel.getPurchaseQuotationModels() && purchaseSlabModel.getPurchaseQuotationModels().size() > 1) {
                    newPurchasePlanModel.getPurchaseSlabModels().remove(purchaseSlabModel);
                    purchaseSlabModel.getPurchaseQuotationModels().remove(purchaseQuotationModel);
                    newPurchasePlanModel.getPurchaseSlabModels().add(purchaseSlabModel);
                    addSlabsToView(newPurchasePlanModel.getPurchaseSlabModels());
                } else if (null != purchaseSlabModel.getPurchaseQuotationModels() && purchaseSlabModel.getPurchaseQuotationModels().size() == 1) {

                    final OnClickListener exitDialogClickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                                case R.id.negative_btn:
                                    dialog.dismiss();
                                    break;
                                case R.id.positive_btn:
                                    dialog.dismiss();
                                    newPurchasePlanModel.getPurchaseSlabModels().remove(purchaseSlabModel);
                                    addSlabsToView(newPurchasePlanModel.getPurchaseSlabModels());
                                    break;
                            }
                        }
                    };

                    AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.quotation_delete_alert_msg),
                            getResources().getString(R.string.ok), getResources().getString(R.string.cancel),
                            exitDialogClickListener, DialogIconCodes.DIALOG_ALERT.getIconCode());
                }
            }

            @Override
            public void onAddQuotation(PurchaseSlabModel purchaseSlabModel, int purchaseSlabModelPosition) {

                hideSoftKeyPad();
                // Passing null for the quotation and its position opens an empty dialog, and the
                // result is appended to this slab as a new quotation.
                showEditQuotationDialog(purchaseSlabModel, purchaseSlabModelPosition, null, null);
            }
        });
    }

    /**
     * Method to validate the slab quotation data.
     *
     * @return true if all fields are valid
     */
    private boolean isSlabQuotationDataValid(TextInputLayout maxPriceInputLayout, TextInputLayout minPriceInputLayout,
                                             TextInputEditText minPriceInputEt, TextInputEditText maxPriceInputEt, TextInputLayout monthsInputLayout,
                                             TextInputEditText monthsInputEt, TextInputLayout yearsInputLayout, TextInputEditText yearsInputEt,
                                             TextInputLayout priceInputLayout, TextInputEditText priceInputEt, TextInputLayout descriptionInputLayout,
                                             TextInputEditText descriptionInputEt, TextInputLayout imageInputLayout, TextInputEditText imageInputEt,
                                             TextInputLayout documentInputLayout, TextInputEditText documentInputEt) {

        // Checks run in a fixed order, and only the first failing one sets an error. For min 5000
        // and max 1000, all earlier checks pass and the max field gets the "less than min" error.
        boolean isValid = false;
        if (EditTextUtils.isEmpty(minPriceInputEt)) {
            minPriceInputLayout.setError(getResources().getString(R.string.please_enter_min_range));
        } else if (EditTextUtils.isEmpty(maxPriceInputEt)) {
            maxPriceInputLayout.setError(getResources().getString(R.string.please_enter_max_range));
        } else if (!EditTextUtils.isWholeNumber(EditTextUtils.getText(minPriceInputEt))) {
            minPriceInputLayout.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!EditTextUtils.isWholeNumber(EditTextUtils.getText(maxPriceInputEt))) {
            maxPriceInputLayout.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!(Double.parseDouble(EditTextUtils.getText(maxPriceInputEt)) > 0)) {
            maxPriceInputLayout.setError(getResources().getString(R.string.max_range_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(minPriceInputEt) && !EditTextUtils.isEmpty(maxPriceInputEt) &&
                Long.parseLong(EditTextUtils.getText(maxPriceInputEt)) < Long.parseLong(EditTextUtils.getText(minPriceInputEt))) {
            maxPriceInputLayout.setError(getResources().getString(R.string.max_range_less_than_min_range_error_msg));
        } else if (EditTextUtils.isEmpty(monthsInputEt) && EditTextUtils.isEmpty(yearsInputEt)) {
            monthsInputLayout.setError(getResources().getString(R.string.please_enter_plan_duration));
            yearsInputLayout.setError(getResources().getString(R.string.please_enter_plan_duration));
        } else if (EditTextUtils.isEmpty(monthsInputEt) && !EditTextUtils.isEmpty(yearsInputEt)
                && Integer.parseInt(EditTextUtils.getText(yearsInputEt)) <= 0) {
            yearsInputLayout.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (EditTextUtils.isEmpty(yearsInputEt) && !EditTextUtils.isEmpty(monthsInputEt)
                && Integer.parseInt(EditTextUtils.getText(monthsInputEt)) <= 0) {
            monthsInputLayout.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(monthsInputEt) && Integer.parseInt(EditTextUtils.getText(monthsInputEt)) <= 0 &&
                !EditTextUtils.isEmpty(yearsInputEt) && Integer.parseInt(EditTextUtils.getText(yearsInputEt)) <= 0) {
            monthsInputLayout.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(monthsInputEt) && Integer.parseInt(EditTextUtils.getText(monthsInputEt)) > 11) {
            monthsInputLayout.setError(getResources().getString(R.string.cannot_be_more_than_11));
        } else if (!EditTextUtils.isEmpty(monthsInputEt) && !EditTextUtils.isNumeric(EditTextUtils.getText(monthsInputEt))) {
            monthsInputLayout.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!EditTextUtils.isEmpty(yearsInputEt) && !EditTextUtils.isNumeric(EditTextUtils.getText(yearsInputEt))) {
            yearsInputLayout.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (EditTextUtils.isEmpty(priceInputEt)) {
            priceInputLayout.setError(getResources().getString(R.string.please_enter_price));
        } else if (!(EditTextUtils.parsePrice(EditTextUtils.getText(priceInputEt)) > 0)) {
            priceInputLayout.setError(getResources().getString(R.string.price_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(imageInputEt) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(imageInputEt))) {
            imageInputLayout.setError(getResources().getString(R.string.please_enter_valid_url));
        } else if (!EditTextUtils.isEmpty(documentInputEt) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(documentInputEt))) {
            documentInputLayout.setError(getResources().getString(R.string.please_enter_valid_url));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Method to show quotation edit dialog with the existing values of the quotation model.
     * Opens an empty dialog for a new quotation when purchaseQuotationModel is null.
     */
    private void showEditQuotationDialog(PurchaseSlabModel purchaseSlabModel, final Integer purchaseSlabModelPosition, final PurchaseQuotationModel purchaseQuotationModel, Integer purchaseQuotationModelPosition) {

        // Serves both editing an existing quotation and adding a new one. A non-null
        // purchaseQuotationModel pre-fills the fields, and null leaves them empty.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.plan_quotation_dialog_row, null);

        final TextInputLayout monthsInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_month);
        final TextInputEditText monthsInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_month);
        final TextInputLayout yearsInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_year);
        final TextInputEditText yearsInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_year);
        final TextInputLayout priceInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_price);
        final TextInputEditText priceInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_price);
        final TextInputLayout descriptionInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_description);
        final TextInputEditText descriptionInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_description);
        final TextInputLayout imageInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_image_url);
        final TextInputEditText imageInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_image_url);
        final TextInputLayout documentInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_lay_document_url);
        final TextInputEditText documentInputEt = (TextInputEditText) dialogView.findViewById(R.id.input_document_url);

        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(monthsInputEt, monthsInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(yearsInputEt, yearsInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(priceInputEt, priceInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(descriptionInputEt, descriptionInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(imageInputEt, imageInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(documentInputEt, documentInputLayout);

        AppCompatButton doneButtonBtn = dialogView.findViewById(R.id.done_button);
        AppCompatButton cancelButton = dialogView.findViewById(R.id.cancel_button);

        final ViewHolder holder = new ViewHolder(dialogView);
        final DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out_center)
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(true)
                .create();

        // Each field is pre-filled only when the stored value is present, and text values only
        // when non-empty. Numbers become text through string concatenation, so a price of 1999.0
        // shows as "1999.0".
        if (null != purchaseQuotationModel) {
            if (null != purchaseQuotationModel.getMonth()) {
                monthsInputEt.setText("" + purchaseQuotationModel.getMonth());
            }

            if (null != purchaseQuotationModel.getYear()) {
                yearsInputEt.setText("" + purchaseQuotationModel.getYear());
            }

            if (null != purchaseQuotationModel.getPrice()) {
                priceInputEt.setText("" + purchaseQuotationModel.getPrice());
            }

            if (null != purchaseQuotationModel.getDescription() && purchaseQuotationModel.getDescription().length() > 0) {
                descriptionInputEt.setText("" + purchaseQuotationModel.getDescription());
            }

            if (null != purchaseQuotationModel.getDocumentUrl() && purchaseQuotationModel.getDocumentUrl().length() > 0) {
                documentInputEt.setText("" + purchaseQuotationModel.getDocumentUrl());
            }

            if (null != purchaseQuotationModel.getImageUrl() && purchaseQuotationModel.getImageUrl().length() > 0) {
                imageInputEt.setText("" + purchaseQuotationModel.getImageUrl());
            }
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        doneButtonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isQuotationDataValid(monthsInputLayout, monthsInputEt, yearsInputLayout, yearsInputEt, priceInputLayout, priceInputEt, descriptionInputLayout, descriptionInputEt,
                        imageInputLayout, imageInputEt, documentInputLayout, documentInputEt)) {
                    // The slab is removed from the plan, and the old quotation from the slab,
                    // before anything is checked. This way an unchanged quotation does not count
                    // as a duplicate of itself.
                    newPurchasePlanModel.getPurchaseSlabModels().remove(purchaseSlabModel);

                    if (null != purchaseQuotationModel) {
                        purchaseSlabModel.getPurchaseQuotationModels().remove(purchaseQuotationModel);
                    }

                    // A fresh quotation object is built from the fields instead of editing the old
                    // one. The old instance stays out of the slab unless it is restored below.
                    PurchaseQuotationModel quotationModel = new PurchaseQuotationModel();

                    if (!EditTextUtils.isEmpty(monthsInputEt)) {
                        quotationModel.setMonth(Integer.parseInt(EditTextUtils.getText(monthsInputEt)));
                    }

                    if (!EditTextUtils.isEmpty(yearsInputEt)) {
                        quotationModel.setYear(Integer.parseInt(EditTextUtils.getText(yearsInputEt)));
                    }

                    if (!EditTextUtils.isEmpty(priceInputEt)) {
                        quotationModel.setPrice(Double.parseDouble(EditTextUtils.getText(priceInputEt)));
                    }

                    if (!EditTextUtils.isEmpty(descriptionInputEt)) {
                        quotationModel.setDescription(EditTextUtils.getText(descriptionInputEt));
                    }

                    if (!EditTextUtils.isEmpty(documentInputEt)) {
                        quotationModel.setDocumentUrl(EditTextUtils.getText(documentInputEt));
                    }

                    if (!EditTextUtils.isEmpty(imageInputEt)) {
                        quotationModel.setImageUrl(EditTextUtils.getText(imageInputEt));
                    }

                    boolean isQuotationExists = false;
                    // Duplicates are matched on the duration shape of the new quotation plus the
                    // price string. For example, an existing 6-month quotation priced 1999 matches
                    // a new 6 months at "1999", since both prices print as "1999.0".
                    for (PurchaseQuotationModel existingQuotationModel : purchaseSlabModel.getPurchaseQuotationModels()) {
                        // A months-only entry compares only the month and the price, so it also
                        // matches an existing quotation with the same month and price that has
                        // years set as well.
                        if (null != quotationModel.getMonth() && null == quotationModel.getYear() &&
                                null != existingQuotationModel.getMonth() && existingQuotationModel.getMonth().toString().equals(quotationModel.getMonth().toString()) &&
                                existingQuotationModel.getPrice().toString().equals(quotationModel.getPrice().toString())) {
                            priceInputLayout.setError(getResources().getString(R.string.quotation_already_exists));
                            isQuotationExists = true;
                            break;
                        } else if (null == quotationModel.getMonth() && null != quotationModel.getYear() &&
                                null != existingQuotationModel.getYear() && existingQuotationModel.getYear().toString().equals(quotationModel.getYear().toString()) &&
                                existingQuotationModel.getPrice().toString().equals(quotationModel.getPrice().toString())) {
                            priceInputLayout.setError(getResources().getString(R.string.quotation_already_exists));
                            isQuotationExists = true;
                            break;
                        } else if (null != quotationModel.getMonth() && null != quotationModel.getYear() &&
                                null != existingQuotationModel.getMonth() && null != existingQuotationModel.getYear() &&
                                existingQuotationModel.getMonth().toString().equals(quotationModel.getMonth().toString()) &&
                                existingQuotationModel.getYear().toString().equals(quotationModel.getYear().toString()) && existingQuotationModel.getPrice().toString().equals(quotationModel.getPrice().toString())) {
                            priceInputLayout.setError(getResources().getString(R.string.quotation_already_exists));
                            isQuotationExists = true;
                            break;
                        }
                    }

                    // If there is no duplicate, the new quotation is appended and the slab is
                    // re-added at the end of the plan's list before the list is rebuilt.
                    if (!isQuotationExists) {
                        purchaseSlabModel.getPurchaseQuotationModels().add(quotationModel);
                        newPurchasePlanModel.getPurchaseSlabModels().add(purchaseSlabModel);

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        addSlabsToView(newPurchasePlanModel.getPurchaseSlabModels());
                    } else {
                        // restore what was removed above so the slab is not lost
                        if (null != purchaseQuotationModel) {
                            purchaseSlabModel.getPurchaseQuotationModels().add(purchaseQuotationModel);
                        }
                        newPurchasePlanModel.getPurchaseSlabModels().add(purchaseSlabModel);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Method to check the validations of quotation data and return result accordingly.
     *
     * @return true if all fields are valid
     */
    private boolean isQuotationDataValid(TextInputLayout monthsInputLayout, TextInputEditText monthsInputEt, TextInputLayout yearsInputLayout, TextInputEditText yearsInputEt,
                                         TextInputLayout priceInputLayout, TextInputEditText priceInputEt, TextInputLayout descriptionInputLayout, TextInputEditText descriptionInputEt,
                                         TextInputLayout imageInputLayout, TextInputEditText imageInputEt, TextInputLayout documentInputLayout, TextInputEditText documentInputEt) {

        // Same duration, price and URL rules as isSlabQuotationDataValid, without the range
        // checks. Only the first failing field gets an error.
        boolean isValid = false;
        if (EditTextUtils.isEmpty(monthsInputEt) && EditTextUtils.isEmpty(yearsInputEt)) {
            monthsInputLayout.setError(getResources().getString(R.string.please_enter_plan_duration));
            yearsInputLayout.setError(getResources().getString(R.string.please_enter_plan_duration));
        } else if (EditTextUtils.isEmpty(monthsInputEt) && !EditTextUtils.isEmpty(yearsInputEt)
                && Integer.parseInt(EditTextUtils.getText(yearsInputEt)) <= 0) {
            yearsInputLayout.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (EditTextUtils.isEmpty(yearsInputEt) && !EditTextUtils.isEmpty(monthsInputEt)
                && Integer.parseInt(EditTextUtils.getText(monthsInputEt)) <= 0) {
            monthsInputLayout.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(monthsInputEt) && Integer.parseInt(EditTextUtils.getText(monthsInputEt)) <= 0 &&
                !EditTextUtils.isEmpty(yearsInputEt) && Integer.parseInt(EditTextUtils.getText(yearsInputEt)) <= 0) {
            monthsInputLayout.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(monthsInputEt) && Integer.parseInt(EditTextUtils.getText(monthsInputEt)) > 11) {
            monthsInputLayout.setError(getResources().getString(R.string.cannot_be_more_than_11));
        } else if (!EditTextUtils.isEmpty(monthsInputEt) && !EditTextUtils.isNumeric(EditTextUtils.getText(monthsInputEt))) {
            monthsInputLayout.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!EditTextUtils.isEmpty(yearsInputEt) && !EditTextUtils.isNumeric(EditTextUtils.getText(yearsInputEt))) {
            yearsInputLayout.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (EditTextUtils.isEmpty(priceInputEt)) {
            priceInputLayout.setError(getResources().getString(R.string.please_enter_price));
        } else if (!(EditTextUtils.parsePrice(EditTextUtils.getText(priceInputEt)) > 0)) {
            priceInputLayout.setError(getResources().getString(R.string.price_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(imageInputEt) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(imageInputEt))) {
            imageInputLayout.setError(getResources().getString(R.string.please_enter_valid_url));
        } else if (!EditTextUtils.isEmpty(documentInputEt) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(documentInputEt))) {
            documentInputLayout.setError(getResources().getString(R.string.please_enter_valid_url));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Method to show the edit dialog for editing slab values
     */
    private void showEditSlabDialog(PurchaseSlabModel purchaseSlabModel, final int purchaseSlabModelPosition) {

        // This dialog edits only the range. The slab's quotations are left unchanged.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.purchase_plan_slab_dialog, null);
        final TextInputLayout minPriceInputLayout = dialogView.findViewById(R.id.input_lay_price_min);
        final TextInputLayout maxPriceInputLayout = dialogView.findViewById(R.id.input_lay_price_max);
        final TextInputEditText minPriceInputEt = dialogView.findViewById(R.id.input_price_min);
        final TextInputEditText maxPriceInputEt = dialogView.findViewById(R.id.input_price_max);
        AppCompatButton doneButtonBtn = dialogView.findViewById(R.id.done_button);
        AppCompatButton cancelButtonBtn = dialogView.findViewById(R.id.cancel_button);

        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(minPriceInputEt, minPriceInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(maxPriceInputEt, maxPriceInputLayout);

        final ViewHolder holder = new ViewHolder(dialogView);
        final DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out_center)
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(true)
                .create();

        // Min and max are pre-filled when set. Long values print as plain digits, so 1000 shows as
        // "1000".
        if (null != purchaseSlabModel.getMinValue()) {
            minPriceInputEt.setText("" + purchaseSlabModel.getMinValue());
        }

        if (null != purchaseSlabModel.getMaxValue()) {
            maxPriceInputEt.setText("" + purchaseSlabModel.getMaxValue());
        }

        cancelButtonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        doneButtonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isSlabDataValid applies the same range rules as the combined add dialog.
                if (isSlabDataValid(maxPriceInputLayout, minPriceInputLayout, minPriceInputEt, maxPriceInputEt)) {

                    // The edit is applied only when the plan already has slabs. The slab is
                    // changed in place between remove and add, so it moves to the end of the list.
                    if (null != newPurchasePlanModel.getPurchaseSlabModels() && newPurchasePlanModel.getPurchaseSlabModels().size() > 0) {
                        newPurchasePlanModel.getPurchaseSlabModels().remove(purchaseSlabModel);

                        purchaseSlabModel.setMinValue(Long.parseLong(EditTextUtils.getText(minPriceInputEt)));
                        purchaseSlabModel.setMaxValue(Long.parseLong(EditTextUtils.getText(maxPriceInputEt)));

                        newPurchasePlanModel.getPurchaseSlabModels().add(purchaseSlabModel);

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        addSlabsToView(newPurchasePlanModel.getPurchaseSlabModels());
                    }
                }
            }
        });

        dialog.show();
    }


    /**
     * Method to validate the slab range data
     *
     * @return true if the range is valid
     */
    private boolean isSlabDataValid(TextInputLayout maxPriceInputLayout, TextInputLayout minPriceInputLayout, TextInputEditText minPriceInputEt, TextInputEditText maxPriceInputEt) {

        // Returns true only when both values are whole numbers, max is above zero and max is at
        // least min. Each failure sets an error on one field and stops.
        boolean isValid = false;
        if (EditTextUtils.isEmpty(minPriceInputEt)) {
            minPriceInputLayout.setError(getResources().getString(R.string.please_enter_min_range));
        } else if (EditTextUtils.isEmpty(maxPriceInputEt)) {
            maxPriceInputLayout.setError(getResources().getString(R.string.please_enter_max_range));
        } else if (!EditTextUtils.isWholeNumber(EditTextUtils.getText(minPriceInputEt))) {
            minPriceInputLayout.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!EditTextUtils.isWholeNumber(EditTextUtils.getText(maxPriceInputEt))) {
            maxPriceInputLayout.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!(Double.parseDouble(EditTextUtils.getText(maxPriceInputEt)) > 0)) {
            maxPriceInputLayout.setError(getResources().getString(R.string.max_range_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(minPriceInputEt) && !EditTextUtils.isEmpty(maxPriceInputEt) &&
                Long.parseLong(EditTextUtils.getText(maxPriceInputEt)) < Long.parseLong(EditTextUtils.getText(minPriceInputEt))) {
            maxPriceInputLayout.setError(getResources().getString(R.string.max_range_less_than_min_range_error_msg));
        } else {
            isValid = true;
        }

        return isValid;
    }


    /**
     * - method to validate the data before proceeding further.
     *
     * @return true if the name is valid and at least one slab was added
     */
    private boolean isDataValid() {

        // The name is checked first and the slab count last, so a plan with a bad name and no
        // slabs shows only the name error.
        boolean isValid = false;
        if (EditTextUtils.isEmpty(nameInputEt)) {
            nameInputLayout.setError(getResources().getString(R.string.please_enter_name));
        } else if (!EditTextUtils.isEmpty(nameInputEt) && EditTextUtils.getText(nameInputEt).length() <
                getResources().getInteger(R.integer.NAME_MIN_LENGTH)) {
            // The message is built from a string resource, the integer limit and the literal "
            // characters". With a minimum of 3, it ends in " 3 characters".
            nameInputLayout.setError(getResources().getString(R.string.name_should_be_of_minimum) + " " +
                    getResources().getInteger(R.integer.NAME_MIN_LENGTH) + " characters");
        } else if (!EditTextUtils.isEmpty(nameInputEt) && EditTextUtils.getText(nameInputEt).length() >
                getResources().getInteger(R.integer.NAME_MAX_LENGTH)) {
            nameInputLayout.setError(getResources().getString(R.string.name_max_count) + " " +
                    getResources().getInteger(R.integer.NAME_MAX_LENGTH) + " characters");
        } else if (null == newPurchasePlanModel.getPurchaseSlabModels() || newPurchasePlanModel.getPurchaseSlabModels().size() == 0) {
            AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.add_purchase_slab), DialogIconCodes.DIALOG_FAILED.getIconCode(),
                    false);
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    boolean setDataToModelAndProceed() {
        // Always returns false; saving on this screen goes through the save button and addPlan.
        return false;
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    private void addPlan(PurchasePlanModel purchasePlanModel) {

        RestCall restCall = new RestCall();
        // The listener is registered before post is called, so every outcome of the request
        // reaches these callbacks.
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {

                //manage errors
                dismissProgressDialog();
                // Transport failures show the exception's message in a failure alert, and the user
                // stays on the screen to retry.
                exception.printStackTrace();

                AlertUtil.showAlert(getActivity(), screenTitle,
                        exception.getMessage(),
                        DialogIconCodes.DIALOG_FAILED.getIconCode(), false);

            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String errorText) {

                // Every result other than FAILED and EXCEPTION is treated as success and parsed. A
                // response that cannot be parsed lands in the catch below.
                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {

                    //manage response
                    try {
                        //response object
                        LOG.d(TAG, "" + response);
                        PurchaseModelResponse purchaseModelResponse = JSONAdaptor.fromJSON(response,
                                PurchaseModelResponse.class);
                        // The parsed plan from the response is read when present but is not used
                        // further on this path.
                        PurchasePlanModel message = null;
                        if (purchaseModelResponse != null && purchaseModelResponse.getMessage() != null) {
                            message = purchaseModelResponse.getMessage();
                        }

                        MixPanelUtils mixPanelUtils1 = new MixPanelUtils();
                        mixPanelUtils1.purchasePlanAddEditSuccessful();

                        // Set true to notify the purchase item list activity that a new purchase plan was added
                        PurchaseItemsActivity.IS_PLAN_ADDED = true;

                        final OnClickListener onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialog, View v) {

                                switch (v.getId()) {
                                    case R.id.positive_btn:
                                        dialog.dismiss();
                                        // Only the positive button is handled, and it closes the
                                        // host activity, returning to the previous screen.
                                        getActivity().finish();
                                        break;
                                }
                            }
                        };

                        AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.purchase_plan_created_successfully),
                                getResources().getString(R.string.ok), onClickListener,
                                DialogIconCodes.DIALOG_SUCCESS.getIconCode(), false);


                    } catch (Exception ex) {
                        dismissProgressDialog();
                        ex.printStackTrace();
                        AlertUtil.showAlert(getActivity(), screenTitle, ex.getMessage(),
                                DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                } else {
                    dismissProgressDialog();
                    // On a failed result, the description of the first error from the server is
                    // shown.
                    AlertUtil.showAlert(getActivity(), screenTitle, errors.get(0).getMessageDescription(),
                            DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                }
            }
        });

        //call post method with purchase model object
        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            // Common request parameters are added before serialization, so whatever this call sets
            // on the model goes into the request body.
            userManagementAction.addCommonRequestParameters(purchasePlanModel);
            //call post method of restcall class
            restCall.post(getActivity(), true, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/purchase/", JSONAdaptor.toJSON(purchasePlanModel));

        } catch (IOException exception) {
            // Failures while preparing the request, in I/O or in the app's own exception type, are
            // reported the same way as transport failures.
            dismissProgressDialog();
            exception.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, exception.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (DorbevioException dorbevioException) {
            dismissProgressDialog();
            dorbevioException.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, dorbevioException.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }
    }
}
