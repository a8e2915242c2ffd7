/*
 * The first show() inflates the layout, builds the DialogPlus, fills the fields from the criteria
 * given at construction, and wires the cancel and submit buttons. Later calls only show the same
 * dialog again, so the text and spinner keep whatever the user left in them. The criteria list is
 * read only during that first build. On submit, each field's trimmed text goes through
 * addCriteria, and the listener receives a fresh list after the dialog is dismissed.
 */
package com.dorbevio.vendor.ui.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.PurchaseItemsActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-sheet filter of the purchase items: plan name, product model, product subcategory and
 * service type (one of the partner's services offered). On submit, each filled field becomes one
 * SearchCriteria for the listener. Like its sibling filter dialogs, it is built on the first show()
 * and reused after that.
 */
public class PurchasesFilterDialog {

    /**
     * Set once by the constructor and read only when show() first builds the dialog.
     */
    private BaseFragmentActivity mActivity;
    private CommonSearchFilterSelectListener mCommonSearchFilterSelectListener;
    private String mDialogTitle;
    private List<SearchCriteria> mSearchCriteriaList;
    private List<String> mServicesOffered;

    /**
     * Null until the first show(). Once set, the views below have also been found and wired.
     */
    private DialogPlus dialog;
    private EditText nameEt, modelEt, productSubCategoryEt;
    private Spinner serviceTypeSpinner;

    /**
     * The criteria list may be null or empty, and so may the services offered (not fetched yet):
     * the service type then offers only its placeholder.
     */
    public PurchasesFilterDialog(BaseFragmentActivity activity, CommonSearchFilterSelectListener listener, String dialogTitle,
                                 List<SearchCriteria> searchCriteriaList, List<String> servicesOffered) {
        mActivity = activity;
        mCommonSearchFilterSelectListener = listener;
        mDialogTitle = dialogTitle;
        mSearchCriteriaList = searchCriteriaList;
        mServicesOffered = servicesOffered;
    }

    public void show() {
        // Building happens only on this first call. Every later call goes straight to
        // dialog.show() with the same views and listeners.
        if (dialog == null) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.purchases_filter_dialog, null);
            // Made before the buttons get their listeners: DialogPlus replaces the click listeners of
            // its content's views as it is made.
            dialog = DialogPlus.newDialog(mActivity)
                    .setContentHolder(new ViewHolder(view))
                    .setGravity(Gravity.BOTTOM)
                    .setCancelable(true)
                    .setExpanded(false)
                    .create();
            ((TextView) view.findViewById(R.id.title_address_tv)).setText(mDialogTitle);
            nameEt = (EditText) view.findViewById(R.id.name_et);
            modelEt = (EditText) view.findViewById(R.id.model_number_edittext);
            productSubCategoryEt = (EditText) view.findViewById(R.id.product_sub_category_et);

            // Index 0 is the placeholder, meaning no service type.
            final List<String> serviceTypes = new ArrayList<>();
            serviceTypes.add(mActivity.getResources().getString(R.string.select_service_type));
            if (mServicesOffered != null) {
                serviceTypes.addAll(mServicesOffered);
            }
            serviceTypeSpinner = (Spinner) view.findViewById(R.id.service_type_spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, serviceTypes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            serviceTypeSpinner.setAdapter(adapter);

            TextView cancelTv = (TextView) view.findViewById(R.id.cancel_filter_tv);
            boolean isFiltered = mSearchCriteriaList != null && mSearchCriteriaList.size() > 0;
            if (isFiltered) {
                for (SearchCriteria searchCriteria : mSearchCriteriaList) {
                    // The value is put into the field as its text form, whatever type it holds.
                    // The spinner only matches it when that text equals one of the offered
                    // services.
                    String value = String.valueOf(searchCriteria.getPropertyValue());
                    // Criteria with any other property name are ignored. When two criteria share a
                    // name, the later one's text wins.
                    if (PurchaseItemsActivity.PROPERTY_NAME.equals(searchCriteria.getPropertyName())) {
                        nameEt.setText(value);
                    } else if (PurchaseItemsActivity.PROPERTY_MODEL_NAME.equals(searchCriteria.getPropertyName())) {
                        modelEt.setText(value);
                    } else if (PurchaseItemsActivity.PROPERTY_PSC.equals(searchCriteria.getPropertyName())) {
                        productSubCategoryEt.setText(value);
                    } else if (PurchaseItemsActivity.PROPERTY_PURCHASE_TYPE_ALIAS.equals(searchCriteria.getPropertyName())
                            && serviceTypes.indexOf(value) > 0) {
                        // Reached only when indexOf finds the value past the placeholder. An
                        // unknown service type, or one whose text equals the placeholder, leaves
                        // the spinner on index 0.
                        serviceTypeSpinner.setSelection(serviceTypes.indexOf(value));
                    }
                }
                // With a filter applied, cancel becomes "clear", which drops the filter.
                cancelTv.setText(mActivity.getResources().getString(R.string.clear));
            }
            // Fixed for the dialog's whole life, because the dialog is built only once. A dialog
            // built with criteria keeps clearing the filter on every later show.
            final boolean clearsFilter = isFiltered;
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismissing comes first. Without a filter, cancel only closes the dialog and
                    // the listener hears nothing.
                    if (clearsFilter) {
                        mCommonSearchFilterSelectListener.clearFilter();
                    }
                }
            });

            view.findViewById(R.id.submit_filter_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.hideSoftKeyPad();
                    dialog.dismiss();
                    // A new list is made on each submit. With every field empty and the
                    // placeholder selected, the listener gets an empty list, not null.
                    List<SearchCriteria> searchCriteriaList = new ArrayList<>();
                    addCriteria(searchCriteriaList, PurchaseItemsActivity.PROPERTY_NAME, EditTextUtils.getText(nameEt));
                    addCriteria(searchCriteriaList, PurchaseItemsActivity.PROPERTY_MODEL_NAME, EditTextUtils.getText(modelEt));
                    addCriteria(searchCriteriaList, PurchaseItemsActivity.PROPERTY_PSC, EditTextUtils.getText(productSubCategoryEt));
                    // Position 0 is the placeholder, so it adds no criterion.
                    if (serviceTypeSpinner.getSelectedItemPosition() > 0) {
                        addCriteria(searchCriteriaList, PurchaseItemsActivity.PROPERTY_PURCHASE_TYPE_ALIAS, (String) serviceTypeSpinner.getSelectedItem());
                    }
                    // Criteria arrive in a fixed order: name, model, subcategory, then service
                    // type, each present only if filled.
                    mCommonSearchFilterSelectListener.onCommonDkManagementSearchFilter(searchCriteriaList);
                }
            });
        }
        dialog.show();
    }

    private void addCriteria(List<SearchCriteria> searchCriteriaList, String propertyName, String value) {
        // Text fields arrive already trimmed, so a field holding only spaces adds no criterion.
        // For example, "  x1 " becomes a criterion with value "x1".
        if (value.length() > 0) {
            SearchCriteria searchCriteria = new SearchCriteria();
            searchCriteria.setPropertyName(propertyName);
            searchCriteria.setPropertyValue(value);
            searchCriteriaList.add(searchCriteria);
        }
    }
}
