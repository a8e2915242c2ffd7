/*
 * Shows a bottom-sheet product filter with three cascading pickers (category, subcategory,
 * manufacturer) and a typed model field, and hands the chosen values back to the caller as a list
 * of search criteria. The sheet view is built on the first show() and reused afterwards,
 * pre-filled once from the criteria given to the constructor. Tapping a picker field shows its
 * cached values if they are loaded. Otherwise it posts a request to the backend, parses the reply
 * on an AsyncTask and then opens a list fragment. Choosing a value clears and refetches every
 * level below it, so category must come before subcategory, and both before manufacturer.
 */
package com.dorbevio.vendor.ui.util;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ItemList;
import com.dorbevio.vendor.model.newapis.ItemListFindResponse;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.fragments.ProductManagementReportDialogFragment;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Built with the host activity, a result listener, an optional title and the criteria currently in
 * effect. Nothing is inflated until show() runs. Results leave only through the listener:
 * onCommonDkManagementSearchFilter on submit, or clearFilter when the cancel button acts as
 * "clear".
 */
public class ProductManagementFilterDialog {

    /**
     * Log tag used when the raw backend responses are written with LOG.d.
     */
    private static final String TAG = ProductManagementFilterDialog.class.getSimpleName();

    /**
     * Host activity. It supplies the inflater, progress dialogs, alerts, the soft keypad and the
     * fragment manager for the pickers, and it is finished from the "not available" alert.
     */
    private BaseFragmentActivity mActivity;

    /**
     * Null until the first show(). After that the same DialogPlus is reused, so the layout, its
     * listeners and any selections survive dismiss/show cycles.
     */
    DialogPlus dialog;

    private AppCompatTextView cancel_filter_tv;

    /**
     * The first three fields are filled only by the pickers through their touch listeners. The
     * model field is typed by the user and read directly on submit.
     */
    private MaterialEditText select_category_edittext, select_sub_category_edittext,
            select_brand_edittext, model_number_edittext;

    private AppCompatTextView title_tv;

    private AppCompatTextView submit_filter_tv;

    /**
     * Receives the built criteria list on submit, or clearFilter when an active filter is cleared.
     */
    private CommonSearchFilterSelectListener mCommonSearchFilterSelectListener;

    /**
     * Shown as the sheet title only when non-null and non-empty; otherwise the layout's own title
     * stays.
     */
    private String mDialogTitle;

    /**
     * Criteria in effect when the dialog was created. They are used only to pre-fill the fields on
     * first build and to decide whether cancel acts as "clear".
     */
    private List<SearchCriteria> mSearchCriteriaList;

    /**
     * Display values for the category picker. Null or empty means not loaded yet, so a tap on the
     * category field fetches instead of showing.
     */
    private String[] productCategoryArray;
    /**
     * Raw results from the last category response. This is assigned in doInBackground, and only
     * each item's value is shown.
     */
    private List<ItemList> productCategoryItemLists;
    /**
     * Chosen category. It scopes the subcategory and manufacturer requests and becomes the
     * productCatName criterion on submit.
     */
    private String selectedProductCategory;
    /**
     * Picker fragment currently shown for categories. It is cleared on selection or dismissal.
     */
    private ProductManagementReportDialogFragment selectProductCategoryDialog;

    //Product Sub Category

    private String[] productSubCategoryArray;
    /**
     * Subcategory cache. It is reset together with the array whenever a new category is chosen, so
     * stale subcategories are never shown.
     */
    private List<ItemList> productSubCategoryItemLists;
    /**
     * Chosen subcategory. It is required before manufacturers can be fetched and becomes the
     * productSubCatName criterion.
     */
    private String selectedProductSubCategory;
    /**
     * Picker fragment for subcategories, cleared on selection or dismissal.
     */
    private ProductManagementReportDialogFragment selectProductSubCategoryDialog;

    //Product Manufacturer
    private String[] productManufacturerArray;
    /**
     * Manufacturer cache. It is reset whenever the category or subcategory changes.
     */
    private List<ItemList> productManufacturerItemLists;
    /**
     * Chosen manufacturer, sent as the manufacturerName criterion.
     */
    private String selectedProductManufacturer;
    /**
     * Picker fragment for manufacturers, cleared on selection or dismissal.
     */
    private ProductManagementReportDialogFragment selectProductManufactureDialog;

    /**
     * Only stores its arguments. Views, listeners and network calls are all deferred to show() and
     * the picker taps.
     */
    public ProductManagementFilterDialog(BaseFragmentActivity mActivity, CommonSearchFilterSelectListener commonSearchFilterSelectListener, String dialogTitle, List<SearchCriteria> searchCriteriaList) {
        this.mActivity = mActivity;
        this.mCommonSearchFilterSelectListener = commonSearchFilterSelectListener;
        this.mDialogTitle = dialogTitle;
        this.mSearchCriteriaList = searchCriteriaList;
    }

    public void show() {

        // First call: inflate, wire listeners, pre-fill and build the DialogPlus. Later calls skip
        // straight to showing the existing dialog.
        if (dialog == null) {

            LayoutInflater inflater = LayoutInflater.from(mActivity);

            // Inflated without a parent because DialogPlus places the view itself through the
            // ViewHolder below.
            View view = inflater.inflate(R.layout.product_filter_layout, null);

            select_category_edittext = (MaterialEditText) view.findViewById(R.id.select_category_edittext);
            select_sub_category_edittext = (MaterialEditText) view.findViewById(R.id.select_sub_category_edittext);
            select_brand_edittext = (MaterialEditText) view.findViewById(R.id.select_brand_edittext);
            model_number_edittext=(MaterialEditText) view.findViewById(R.id.model_number_edittext);

            // Touch listeners rather than click listeners drive the pickers. Each returns true for
            // every event, so the field's own touch handling never runs and the pickers open
            // instead.
            select_category_edittext.setOnTouchListener(selectProductCategoryOnClickListener);
            select_sub_category_edittext.setOnTouchListener(selectProductSubCategoryOnClickListener);
            select_brand_edittext.setOnTouchListener(selectProductManufacturerOnClickListener);

            submit_filter_tv = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);
            // Submit button. It turns the current selections into criteria and delivers them to
            // the listener.
            submit_filter_tv.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Acting only on ACTION_DOWN means one tap fires once, even though the MOVE
                    // and UP events of the same gesture also reach this listener.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        mActivity.hideSoftKeyPad();
                        // Only dismissed, not cleared. The dialog field keeps the instance, so the
                        // next show() reopens it with the same selections.
                        dialog.dismiss();
                        // Built fresh on each submit, in the order category, subcategory,
                        // manufacturer, model, leaving out empty values. For example, category
                        // "Phones", no subcategory or manufacturer, and model "A10" give
                        // [productCatName=Phones, model=A10].
                        List<SearchCriteria> searchCriterias = new ArrayList<SearchCriteria>();
                        if (selectedProductCategory != null && selectedProductCategory.length() > 0)
                        {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("productCatName");
                            searchCriteria.setPropertyValue(selectedProductCategory);
                            searchCriterias.add(searchCriteria);
                        }

                        if (selectedProductSubCategory != null && selectedProductSubCategory.length() > 0)
                        {
                                SearchCriteria searchCriteria = new SearchCriteria();
                                searchCriteria.setPropertyName("productSubCatName");
                                searchCriteria.setPropertyValue(selectedProductSubCategory);
                                searchCriterias.add(searchCriteria);
                        }


                        if (selectedProductManufacturer != null && selectedProductManufacturer.length() > 0)
                        {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("manufacturerName");
                            searchCriteria.setPropertyValue(selectedProductManufacturer);
                            searchCriterias.add(searchCriteria);
                        }
                        
                        // The model comes from the edit text itself, because there is no picker or
                        // stored field for it.
                        if(!EditTextUtils.isEmpty(model_number_edittext))
                        {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("model");
                            searchCriteria.setPropertyValue(EditTextUtils.getText(model_number_edittext));
                            searchCriterias.add(searchCriteria);
                        }

                        // Called even when the list is empty, for example when nothing was chosen,
                        // so the caller receives an empty filter rather than no callback.
                        mCommonSearchFilterSelectListener.onCommonDkManagementSearchFilter(searchCriterias);

                    }
                    return true;
                }
            });

            // The title view id in this layout is title_address_tv.
            title_tv = (AppCompatTextView) view.findViewById(R.id.title_address_tv);

            if (mDialogTitle != null && mDialogTitle.length() > 0) {
                title_tv.setText(mDialogTitle);
            }
            cancel_filter_tv = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);

            // Pre-filling and the "clear" mode happen only when the constructor got at least one
            // criterion, and only on the first build, because later show() calls skip this block.
            if ((mSearchCriteriaList != null) && mSearchCriteriaList.size() > 0) {

                for (SearchCriteria searchCriteria : mSearchCriteriaList) {
                    // Null entries are skipped. getPropertyName() is then used without a null
                    // check.
                    if (searchCriteria == null) {
                        continue;
                    } else {

                        // Names match case-insensitively, so "MODEL" fills the model field too. If
                        // the same name appears more than once, the last entry wins because each
                        // one overwrites the field.
                        if(searchCriteria.getPropertyName().equalsIgnoreCase("model"))
                        {
                            // The value is cast to String, so a non-String property value throws
                            // ClassCastException here.
                            model_number_edittext.setText((String) searchCriteria.getPropertyValue());
                        }

                        if (searchCriteria.getPropertyName().equalsIgnoreCase("productCatName")) {
                            select_category_edittext.setText((String) searchCriteria.getPropertyValue());
                            // The selection is read back from the field so the stored value
                            // matches exactly what is shown. The picker caches stay empty, so a
                            // later tap fetches using this restored value.
                            selectedProductCategory = EditTextUtils.getText(select_category_edittext);
                        }
                        if (searchCriteria.getPropertyName().equalsIgnoreCase("productSubCatName")) {
                            select_sub_category_edittext.setText((String) searchCriteria.getPropertyValue());
                            selectedProductSubCategory = EditTextUtils.getText(select_sub_category_edittext);
                        }
                        if (searchCriteria.getPropertyName().equalsIgnoreCase("manufacturerName")) {
                            select_brand_edittext.setText((String) searchCriteria.getPropertyValue());
                            selectedProductManufacturer = EditTextUtils.getText(select_brand_edittext);
                        }

                    }
                }

                // With a filter active, the cancel button is relabelled and also resets the filter
                // on the caller's side.
                cancel_filter_tv.setText(mActivity.getResources().getString(R.string.clear));


                cancel_filter_tv.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            dialog.dismiss();
                            // Dismiss first, then let the listener drop its filter. This is the
                            // only path that calls clearFilter.
                            mCommonSearchFilterSelectListener.clearFilter();
                        }

                        return true;
                    }
                });
            } else {

                // Without an active filter, cancel only closes the sheet and keeps the layout's
                // own label.
                cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            dialog.dismiss();

                        }
                        return true;
                    }
                });

            }

            // Back press or outside touch, allowed by setCancelable(true), closes the sheet
            // without delivering any criteria. The parameter shadows the field but is the same
            // dialog.
            OnCancelListener cancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogPlus dialog) {
                    dialog.dismiss();


                }
            };

            // Anchored to the bottom with a transparent content background, so the inflated layout
            // supplies its own look. setExpanded(false) keeps it from opening in expanded form.
            dialog = DialogPlus.newDialog(mActivity)
                    .setContentHolder(new ViewHolder(view))
                    .setGravity(Gravity.BOTTOM)
                    .setOnCancelListener(cancelListener)
                    .setContentBackgroundResource(android.R.color.transparent)
                    .setCancelable(true)
                    .setExpanded(false)
                    .create();

            dialog.show();
        } else {
            // The reuse path does not pre-fill again, so selections made earlier in this instance
            // are kept.
            dialog.show();
        }
    }

    /**
     * The category needs no prerequisite. A cached list opens at once; otherwise it is loaded, and
     * the picker opens when loading succeeds.
     */
    View.OnTouchListener selectProductCategoryOnClickListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // As with the other touch listeners, only ACTION_DOWN acts, and true is returned for
            // every event.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (((productCategoryArray != null) && (productCategoryArray.length > 0)))
                {
                    viewProductCategory();
                } else
                {
                    fetchProductCategory();
                }
            }
            return true;
        }
    };

    /**
     * Shows a progress dialog and posts a LOAD_PC_PS_MAPPINGS request with no category set. On
     * success the progress stays up until ProcessProductCategoryData finishes parsing. Every
     * failure branch dismisses the progress and shows an alert.
     */
    private void fetchProductCategory() {
        mActivity.showProgressDialog(mActivity, "Fetching product category..");
        ProductModel productModel = new ProductModel();
        productModel.setRequestType(RequestTypes.LOAD_PC_PS_MAPPINGS);
        RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String message) {
                // Any result other than FAILED or EXCEPTION counts as success and goes to parsing.
                if ((result != RestCall.Result.FAILED) && (result != RestCall.Result.EXCEPTION)) {
                    try {
                        LOG.d(TAG, "" + response);
                        // Parsing runs on the AsyncTask's worker thread. Its onPostExecute
                        // dismisses the progress and either opens the picker or shows the "not
                        // available" alert.
                        new ProcessProductCategoryData().execute(response);
                    } catch (Exception e) {
                        mActivity.dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                } else {
                    mActivity.dismissProgressDialog();
                    // Only the first error message's description is shown.
                    AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                }
            }
        };
        restCall.setOnRestCallListener(restCallListener);
        try {
            // Common request parameters are added to the model before it is serialized, so they
            // are part of the posted JSON.
            new UserManagementAction().addCommonRequestParameters(productModel);
            restCall.post(
                    mActivity,
                    false,
                    "updating..",
                    DorbevioApplication.getApplication().getBackendUrl() + "/product/loadPcPscMappings",
                    JSONAdaptor.toJSON(productModel));
        } catch (IOException e) {
            // Errors thrown while preparing or posting the request use the DIALOG_FAILED icon.
            // Errors reported back through the listener use DIALOG_SERVER_ERROR.
            mActivity.dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            mActivity.dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Turns the JSON response into display strings in result order. It returns null when there are
     * no results or when parsing throws, because those exceptions are only printed.
     */
    class ProcessProductCategoryData extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... response) {
            String[] productCategoryDataArray = null;
            try {
                ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(response[0], ItemListFindResponse.class);
                // Assigned from the worker thread. A response without results leaves this null,
                // and the array stays null.
                productCategoryItemLists = itemListFindResponse.getResults();
                if (productCategoryItemLists != null && productCategoryItemLists.size() > 0) {
                    // One slot per result, filled in order. For example, results with values
                    // "Books" and "Toys" give ["Books", "Toys"].
                    productCategoryDataArray = new String[productCategoryItemLists.size()];
                    int i = 0;
                    for (ItemList itemListResult : productCategoryItemLists) {
                        productCategoryDataArray[i] = itemListResult.getValue();
                        i += 1;
                    }
                }

            } catch (DorbevioException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return productCategoryDataArray;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the main thread, so the progress dialog and picker can be touched here.
            mActivity.dismissProgressDialog();

            if (result != null && result.length > 0) {
                // Cached here, so later taps on the category field open the picker without a
                // network call.
                productCategoryArray = result;
                viewProductCategory();

            } else {
                // Reached on an empty or unparseable response. Pressing OK finishes the whole host
                // activity, not just this sheet.
                OnClickListener okOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.positive_btn) {
                            dialog.dismiss();
                            mActivity.finish();
                        }
                    }
                };

                AlertUtil.showAlert(
                        mActivity,
                        mActivity.getResources().getString(R.string.product_details),
                        mActivity.getResources().getString(R.string.product_details_not_available),
                        mActivity.getResources().getString(R.string.ok),
                        okOnClickListener,
                        DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
            }

        }
    }

    /**
     * A new picker fragment is created on every call, so it always shows the current array.
     */
    private void viewProductCategory() {
        selectProductCategoryDialog = ProductManagementReportDialogFragment.newInstance(mProductCategoryListener, productCategoryArray, "Product Category");
        // The keypad is hidden first so it does not cover the picker list.
        mActivity.hideSoftKeyPad();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        selectProductCategoryDialog.show(fm, "fragment_select_product_category");
    }

    ProductManagementReportDialogFragment.ProductReportKeyValueSelectListener mProductCategoryListener = new ProductManagementReportDialogFragment.ProductReportKeyValueSelectListener() {
        @Override
        public void onCommonSearchKeyValueSelected(String selectedValue) {
            mActivity.hideSoftKeyPad();
            try {
                selectedProductCategory = selectedValue;
                // A new category invalidates everything below it, so the subcategory and
                // manufacturer selections and their caches are reset before subcategories are
                // fetched at once. The stored category is assigned before the
                // check, so an empty pick changes it without touching any field.
                if (selectedProductCategory != null && selectedProductCategory.length() > 0) {
                    select_category_edittext.setText(selectedProductCategory);
                    select_sub_category_edittext.setText("");

                    selectedProductSubCategory = null;
                    productSubCategoryArray = null;
                    productSubCategoryItemLists = null;
                    select_brand_edittext.setText("");
                    selectedProductManufacturer = null;
                    productManufacturerArray = null;
                    productManufacturerItemLists = null;
                    selectProductCategoryDialog = null;
                    // A successful fetch opens the subcategory picker from onPostExecute, so
                    // choosing a category leads straight on to choosing a subcategory.
                    fetchProductSubCategory();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AlertUtil.showAlert(mActivity, R.string.product_details, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }

        // Closing the picker without choosing only drops the fragment reference. All selections
        // and caches stay as they were.
        @Override
        public void onCommonSearchKeyValueDismissed(String s) {
            mActivity.hideSoftKeyPad();
            selectProductCategoryDialog = null;
        }
    };

    /**
     * The subcategory field opens cached values if present. Otherwise it needs a chosen category
     * to fetch them. Because choosing a new category clears the cache, the first tap afterwards
     * always refetches.
     */
    View.OnTouchListener selectProductSubCategoryOnClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (((productSubCategoryArray != null) && (productSubCategoryArray.length > 0))) {
                    viewProductSubCategory();
                } else if ((selectedProductCategory != null) && (selectedProductCategory.length() > 0)) {
                    fetchProductSubCategory();
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.please_select_product_category), Toast.LENGTH_LONG).show();
                }
            }
            return true;
        }
    };

    /**
     * Same request type and endpoint as the category fetch. The only difference is that the
     * selected category is set on the model, and the reply goes to ProcessProductSubCategoryData.
     */
    private void fetchProductSubCategory() {
        mActivity.showProgressDialog(mActivity, "Fetching product subcategory..");
        ProductModel productModel = new ProductModel();
        productModel.setRequestType(RequestTypes.LOAD_PC_PS_MAPPINGS);
        productModel.setProductCategory(selectedProductCategory);
        RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String message) {
                // Same success test as the category request: anything other than FAILED or
                // EXCEPTION is parsed.
                if ((result != RestCall.Result.FAILED) && (result != RestCall.Result.EXCEPTION)) {
                    try {
                        LOG.d(TAG, "" + response);
                        new ProcessProductSubCategoryData().execute(response);
                    } catch (Exception e) {
                        mActivity.dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                } else {
                    mActivity.dismissProgressDialog();
                    // Failure reported by the backend: the progress is dismissed and the first
                    // error description is shown.
                    AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                }
            }
        };
        restCall.setOnRestCallListener(restCallListener);
        try {
            // Common parameters are added before serialization, as in the category fetch.
            new UserManagementAction().addCommonRequestParameters(productModel);
            restCall.post(
                    mActivity,
                    false,
                    "updating..",
                    DorbevioApplication.getApplication().getBackendUrl() + "/product/loadPcPscMappings",
                    JSONAdaptor.toJSON(productModel));
        } catch (IOException e) {
            // Errors thrown while preparing or posting use the DIALOG_FAILED icon and also dismiss
            // the progress.
            mActivity.dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            mActivity.dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Same parsing as for categories, but it writes the subcategory result list. It returns null
     * on no results or on any exception.
     */
    class ProcessProductSubCategoryData extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... response) {
            String[] productSubCategoryDataArray = null;
            try {
                ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(response[0], ItemListFindResponse.class);
                productSubCategoryItemLists = itemListFindResponse.getResults();
                if (productSubCategoryItemLists != null && productSubCategoryItemLists.size() > 0) {
                    // One display string per result, in server order, so picker positions match
                    // the result list.
                    productSubCategoryDataArray = new String[productSubCategoryItemLists.size()];
                    int i = 0;
                    for (ItemList itemListResult : productSubCategoryItemLists) {
                        productSubCategoryDataArray[i] = itemListResult.getValue();
                        i += 1;
                    }
                }

            } catch (DorbevioException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return productSubCategoryDataArray;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mActivity.dismissProgressDialog();

            if (result != null && result.length > 0) {
                // Cached so later subcategory taps skip the network, until a new category clears
                // it.
                productSubCategoryArray = result;
                viewProductSubCategory();

            } else {
                // No subcategories came back. Pressing OK finishes the host activity.
                OnClickListener okOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.positive_btn) {
                            dialog.dismiss();
                            mActivity.finish();
                        }
                    }
                };

                AlertUtil.showAlert(
                        mActivity,
                        mActivity.getResources().getString(R.string.product_details),
                        mActivity.getResources().getString(R.string.product_details_not_available),
                        mActivity.getResources().getString(R.string.ok),
                        okOnClickListener,
                        DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
            }

        }
    }

    /**
     * A new fragment each time, showing the current subcategory array under its own tag.
     */
    private void viewProductSubCategory() {
        selectProductSubCategoryDialog = ProductManagementReportDialogFragment.newInstance(mProductSubCategoryListener, productSubCategoryArray, "Product Subcategory");
        mActivity.hideSoftKeyPad();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        selectProductSubCategoryDialog.show(fm, "fragment_select_product_sub_category");
    }

    /**
     * Picking a subcategory always resets the manufacturer level and fetches manufacturers at
     * once, so the manufacturer picker opens next on success.
     */
    ProductManagementReportDialogFragment.ProductReportKeyValueSelectListener mProductSubCategoryListener = new ProductManagementReportDialogFragment.ProductReportKeyValueSelectListener() {
        @Override
        public void onCommonSearchKeyValueSelected(String selectedValue) {
            mActivity.hideSoftKeyPad();
            try {
                // Stored and shown as given, without the non-empty check that the category
                // listener makes.
                selectedProductSubCategory = selectedValue;
                select_sub_category_edittext.setText(selectedProductSubCategory);
                select_brand_edittext.setText("");
                selectedProductManufacturer = null;
                productManufacturerArray = null;
                productManufacturerItemLists = null;
                selectProductSubCategoryDialog = null;
                fetchProductManufacturer();
            } catch (Exception e) {
                e.printStackTrace();
                AlertUtil.showAlert(mActivity, R.string.product_details, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }

        // Closing without a choice keeps the current subcategory and caches.
        @Override
        public void onCommonSearchKeyValueDismissed(String s) {
            mActivity.hideSoftKeyPad();
            selectProductSubCategoryDialog = null;
        }
    };

    //Fetch product manufacturer

    View.OnTouchListener selectProductManufacturerOnClickListener = new View.OnTouchListener() {
        // Checks run in order: cached list, then category, then subcategory. With neither chosen,
        // only the category toast appears, and a fetch happens only when both are set.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (((productManufacturerArray != null) && (productManufacturerArray.length > 0))) {
                    viewProductManufacturer();
                } else if (((selectedProductCategory != null && selectedProductCategory.length() == 0)) || (selectedProductCategory == null)) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.please_select_product_category), Toast.LENGTH_LONG).show();
                } else if (((selectedProductSubCategory != null && selectedProductSubCategory.length() == 0)) || (selectedProductSubCategory == null)) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.please_select_product_subcategory), Toast.LENGTH_LONG).show();
                } else {
                    fetchProductManufacturer();
                }
            }
            return true;
        }
    };

    /**
     * Uses a different request type and endpoint from the other two fetches, and carries both the
     * category and the subcategory.
     */
    private void fetchProductManufacturer() {
        mActivity.showProgressDialog(mActivity, "Fetching product manufacturer..");
        ProductModel productModel = new ProductModel();
        productModel.setRequestType(RequestTypes.LOAD_MANUFACTURER_BASED_ON_PC_PS_MAPPINGS);
        productModel.setProductCategory(selectedProductCategory);
        productModel.setProductSubCatName(selectedProductSubCategory);
        RestCall restCall = new RestCall();
        RestCall.RestCallListener restCallListener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String message) {
                // The same success test as the other fetches. Success moves the parsing to
                // ProcessProductManufacturerData.
                if ((result != RestCall.Result.FAILED) && (result != RestCall.Result.EXCEPTION)) {
                    try {
                        LOG.d(TAG, "" + response);
                        new ProcessProductManufacturerData().execute(response);
                    } catch (Exception e) {
                        mActivity.dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                } else {
                    mActivity.dismissProgressDialog();
                    // Backend-reported failure: the progress is dismissed and the first error
                    // description is shown.
                    AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                }
            }
        };
        restCall.setOnRestCallListener(restCallListener);
        try {
            // Common parameters are added to the manufacturer request before it is posted as JSON.
            new UserManagementAction().addCommonRequestParameters(productModel);
            restCall.post(
                    mActivity,
                    false,
                    "updating..",
                    DorbevioApplication.getApplication().getBackendUrl() + "/product/findManufacturers",
                    JSONAdaptor.toJSON(productModel));
        } catch (IOException e) {
            // Errors thrown while preparing or posting use DIALOG_FAILED and dismiss the progress.
            mActivity.dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            mActivity.dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(mActivity, mActivity.getResources().getString(R.string.product_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Same parsing again, writing the manufacturer result list. It returns null when the response
     * has no results or parsing throws.
     */
    class ProcessProductManufacturerData extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... response) {
            String[] productManufacturerDataArray = null;
            try {
                ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(response[0], ItemListFindResponse.class);
                productManufacturerItemLists = itemListFindResponse.getResults();
                if (productManufacturerItemLists != null && productManufacturerItemLists.size() > 0) {
                    // The array is sized to the result count, and each slot takes that result's
                    // value.
                    productManufacturerDataArray = new String[productManufacturerItemLists.size()];
                    int i = 0;
                    for (ItemList itemListResult : productManufacturerItemLists) {
                        productManufacturerDataArray[i] = itemListResult.getValue();
                        i += 1;
                    }
                }

            } catch (DorbevioException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return productManufacturerDataArray;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Dismissed before either branch, so the progress never stays up after parsing.
            mActivity.dismissProgressDialog();

            if (result != null && result.length > 0) {
                // Cached until the category or subcategory changes.
                productManufacturerArray = result;
                viewProductManufacturer();

            } else {
                // No manufacturers came back. Pressing OK finishes the host activity, as in the
                // other two parsers.
                OnClickListener okOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.positive_btn) {
                            dialog.dismiss();
                            mActivity.finish();
                        }
                    }
                };

                AlertUtil.showAlert(
                        mActivity,
                        mActivity.getResources().getString(R.string.product_details),
                        mActivity.getResources().getString(R.string.product_details_not_available),
                        mActivity.getResources().getString(R.string.ok),
                        okOnClickListener,
                        DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
            }

        }
    }

    /**
     * A new manufacturer picker is created each time with the current array.
     */
    private void viewProductManufacturer() {
        selectProductManufactureDialog = ProductManagementReportDialogFragment.newInstance(mProductManufacturerListener, productManufacturerArray, "Product Manufacturer");
        mActivity.hideSoftKeyPad();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        selectProductManufactureDialog.show(fm, "fragment_select_product_manufacturer");
    }

    /**
     * Manufacturer is the last level, so a selection just stores and shows the value, with nothing
     * to reset or fetch.
     */
    ProductManagementReportDialogFragment.ProductReportKeyValueSelectListener mProductManufacturerListener = new ProductManagementReportDialogFragment.ProductReportKeyValueSelectListener() {
        @Override
        public void onCommonSearchKeyValueSelected(String selectedValue) {
            mActivity.hideSoftKeyPad();
            try {
                selectedProductManufacturer = selectedValue;
                select_brand_edittext.setText(selectedProductManufacturer);
                selectProductManufactureDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
                AlertUtil.showAlert(mActivity, R.string.product_details, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }

        @Override
        public void onCommonSearchKeyValueDismissed(String s) {
            mActivity.hideSoftKeyPad();
            // Closing without a choice keeps any earlier manufacturer selection.
            selectProductManufactureDialog = null;
        }
    };


    /**
     * False before the first show(), because the dialog is still null then.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Does nothing before the first show(). Afterwards it hides the dialog but keeps the instance
     * for reuse.
     */
    public void dismiss(){
        if(dialog!=null)
        dialog.dismiss();
    }
}
