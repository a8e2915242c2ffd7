/*
 * Walks the user through building one product master data mapping: a single product category, then
 * a set of subcategories, then a set of manufacturers, and posts that combination to the backend.
 * onCreate starts the category fetch. Choosing a category clears every downstream selection and
 * fetches subcategories, and confirming subcategories clears the manufacturer choice and fetches
 * manufacturers, so each step depends on the one before it. Each fetch stores trimmed values in an
 * array field, and the matching field's click listener turns that array into a sorted selection
 * dialog. The current picks live both in the field text and in remembered selection strings.
 * Saving validates the three fields in order, then sends the remembered category plus the
 * comma-split texts of the other two fields.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.MultiChoiceItem;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ItemList;
import com.dorbevio.vendor.model.newapis.ItemListFindResponse;
import com.dorbevio.vendor.model.newapis.ProductMasterModel;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.MultiChoiceListDialogAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.CollectionsUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * Every network callback below dismisses the progress dialog before showing any alert. Server
 * results marked FAILED or EXCEPTION are reported with the description of the first entry in the
 * error list.
 */
public class CreateMasterDataMappingActivity extends BaseFragmentActivity {
    /**
     * Log tag passed to LOG.d whenever a raw API response is logged.
     */
    private static final String TAG = CreateMasterDataMappingActivity.class.getName();

    /**
     * Set once a master data mapping has been saved successfully
     */
    public static boolean IS_COMBINATION_CREATED = false;

    /**
     * The category field holds one value. The other two hold text that csvToList splits on commas,
     * both when their dialog is reopened for preselection and when the mapping is saved.
     */
    private AppCompatEditText productCategoryEt, productSubCategoryEt, manufacturersEt;
    private AppCompatButton skipButton, saveButton;

    /**
     * Searchable single-choice dialog for the category; it is rebuilt on every open and set to
     * null after a non-empty pick.
     */
    private CommonSearchFilterWithKeyValueDialog productCategoryDialog;
    /**
     * Bottom multi-choice dialogs, each set to null after its OK or cancel touch; a back press
     * only dismisses, leaving the field non-null.
     */
    private DialogPlus productSubCategoriesDialog, manufacturersDialog;

    /**
     * Trimmed category values from the last successful fetch. It stays null if the fetch fails or
     * returns nothing, and in that case a tap on the category field shows an alert that closes the
     * screen.
     */
    private String[] productCategories;
    /**
     * Category sent in both the subcategory request and the save request; it is set together with
     * the category field text.
     */
    private String selectedProductCategory = "";
    /**
     * Dialog-type codes for setDataToMultiChoiceDialog. Only SUB_CATEGORY and MANUFACTURER open a
     * dialog there, so passing CATEGORY leads to no dialog.
     */
    private final int CATEGORY = 1;
    /**
     * Set to null whenever a category is picked and refilled only when the subcategory fetch
     * returns a non-empty list, so a list loaded for an earlier category is not offered
     * afterwards.
     */
    private String[] productSubCategories;
    private final int SUB_CATEGORY = 2;
    /**
     * Set to null when a category is picked or subcategories are confirmed, and refilled only by
     * fetchManufacturers.
     */
    private String[] manufacturers;
    private final int MANUFACTURER = 3;

    /**
     * Last selection string reported by the subcategory adapter; OK copies it into the field. It
     * is reset to empty on a new category, so pressing OK without tapping any row after that
     * writes an empty field.
     */
    private String selectedProductSubCategories = "";
    /**
     * Same role for manufacturers. A new category resets it, but confirming or cancelling
     * subcategories does not.
     */
    private String selectedManufacturers = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_master_data_mapping);

        setUpNavigationDrawer(getResources().getString(R.string.create_master_data_mapping), null, null, false);

        // load views
        initViews();

        //fetch product categories
        fetchProductCategories();

        /**
         * Product category click listener
         */
        productCategoryEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null or empty means the category fetch failed, returned nothing or has not
                // finished. With nothing to choose from, the alert's OK closes the activity.
                if (productCategories != null && productCategories.length > 0) {
                    showProductCategoriesDialog(productCategories);
                } else {
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialogPlus, View view) {
                            switch (view.getId()) {

                                case R.id.positive_btn:
                                    dialogPlus.dismiss();
                                    finish();
                                    break;
                            }
                        }
                    };
                    AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.categories_data_unavailable), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                }
            }
        });


        /**
         * Product subcategories click listener
         */
        productSubCategoryEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subcategories depend on the chosen category, so an empty category field shows a
                // prompt instead of a dialog.
                if (!EditTextUtils.getText(productCategoryEt).isEmpty()) {
                    if (productSubCategories != null && productSubCategories.length > 0) {
                        // The names are sorted case-insensitively into a mutable list. The current
                        // field text then decides which rows start checked.
                        List<String> productSubCategoriesList = new ArrayList<>(Arrays.asList(CollectionsUtil.sortCaseInsensitive(productSubCategories)));
                        setDataToMultiChoiceDialog(productSubCategoriesList, productSubCategoryEt, SUB_CATEGORY);
                    } else {
                        OnClickListener onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialogPlus, View view) {
                                switch (view.getId()) {

                                    case R.id.positive_btn:
                                        dialogPlus.dismiss();
                                        break;
                                }
                            }
                        };
                        // Reached when the subcategory fetch failed or returned nothing for this
                        // category. Unlike the category case, OK only dismisses and the screen
                        // stays open.
                        AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.product_details_not_available), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                    }
                } else {
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialogPlus, View view) {
                            switch (view.getId()) {

                                case R.id.positive_btn:
                                    dialogPlus.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.please_select_product_category), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                }
            }
        });


        /**
         * Manufacturers click listener
         */
        manufacturersEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manufacturers need both earlier steps. The category is checked first, so a user
                // missing both only sees the category prompt.
                if (!EditTextUtils.getText(productCategoryEt).isEmpty()) {
                    if (!EditTextUtils.getText(productSubCategoryEt).isEmpty()) {
                        // This array is filled by the fetch that the subcategory OK starts. After
                        // a new category is picked, it stays null until that OK.
                        if (manufacturers != null && manufacturers.length > 0) {
                            List<String> manufacturersList = new ArrayList<>(Arrays.asList(CollectionsUtil.sortCaseInsensitive(manufacturers)));
                            setDataToMultiChoiceDialog(manufacturersList, manufacturersEt, MANUFACTURER);
                        } else {
                            OnClickListener onClickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialogPlus, View view) {
                                    switch (view.getId()) {

                                        case R.id.positive_btn:
                                            dialogPlus.dismiss();
                                            break;
                                    }
                                }
                            };
                            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.product_details_not_available), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                        }
                    } else {
                        OnClickListener onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialogPlus, View view) {
                                switch (view.getId()) {

                                    case R.id.positive_btn:
                                        dialogPlus.dismiss();
                                        break;
                                }
                            }
                        };
                        AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.please_select_product_subcategory), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                    }
                } else {
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialogPlus, View view) {
                            switch (view.getId()) {

                                case R.id.positive_btn:
                                    dialogPlus.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.please_select_product_category), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                }
            }
        });

        /**
         * Skip button click listener
         */
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        /**
         * Save button click listener
         */
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isDataValid marks the first empty field with an error and nothing is sent. The
                // request is built only when all three fields have text.
                if (isDataValid()) {
                    saveMasterDataMappingConfiguration();
                }
            }
        });
    }

    /**
     * load all views
     */
    private void initViews() {
        // The casts require these layout views to be of the AppCompat types named here. A mismatch
        // throws ClassCastException before any listener is set.
        productCategoryEt = (AppCompatEditText) findViewById(R.id.product_category_et);
        productSubCategoryEt = (AppCompatEditText) findViewById(R.id.product_sub_category_et);
        manufacturersEt = (AppCompatEditText) findViewById(R.id.manufacturers_et);
        skipButton = (AppCompatButton) findViewById(R.id.skip_button);
        saveButton = (AppCompatButton) findViewById(R.id.save_button);
    }

    /**
     * fetch product categories
     */
    private void fetchProductCategories() {
        // The progress dialog stays up until one of the callbacks, or one of the catch blocks
        // after the post, dismisses it.
        showProgressDialog(CreateMasterDataMappingActivity.this, getResources().getString(R.string.fetching_prod_categories));

        //build request object for dropdown
        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        SearchCriteria criteria = new SearchCriteria();
        // A single criterion, naming the ProductCategory property with an empty value, forms the
        // category lookup. fetchManufacturers builds the same shape with a different property
        // name.
        criteria.setPropertyName("ProductCategory");
        criteria.setPropertyValue("");
        List<SearchCriteria> searchCriteriaList = new ArrayList<>();
        searchCriteriaList.add(criteria);
        entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
        // The same request type and the same masterdata endpoint are used by fetchManufacturers.
        entitySearchRequest.setRequestType(25);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String apiResponse, List<ErrorMessage> errorList, String errorText) {
                // FAILED and EXCEPTION are handled alike, showing the description of the first
                // entry in errorList.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), errorList.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                } else {
                    try {
                        LOG.d(TAG, apiResponse + "");

                        // A parse failure, a null response object or a null item value throws into
                        // the catch below. That catch reports the exception message, and the array
                        // is not assigned.
                        ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(apiResponse, ItemListFindResponse.class);
                        List<ItemList> productCategoryItems = itemListFindResponse.getResults();
                        if (productCategoryItems != null && productCategoryItems.size() > 0) {
                            // The array is sized to the result count and filled in response order;
                            // sorting happens only when the dialog is shown.
                            productCategories = new String[productCategoryItems.size()];
                            int index = 0;
                            for (ItemList itemList : productCategoryItems) {
                                String mValue = itemList.getValue();
                                // Values are trimmed before storage, so " Audio " appears as
                                // "Audio" in the dialog and then in the field.
                                mValue = mValue.trim();

                                productCategories[index] = mValue;
                                index++;
                            }
                            dismissProgressDialog();
                        } else {
                            dismissProgressDialog();
                            // No categories means nothing can be mapped, so this alert's OK
                            // finishes the activity, as the category click's alert does.
                            OnClickListener onClickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialogPlus, View view) {
                                    switch (view.getId()) {

                                        case R.id.positive_btn:
                                            dialogPlus.dismiss();
                                            finish();
                                            break;
                                    }
                                }
                            };
                            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.categories_data_unavailable), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });
        try {
            // This runs before toJSON, so anything it sets on the request object is serialized
            // with it. A DorbevioException from it lands in the second catch.
            new UserManagementAction().addCommonRequestParameters(entitySearchRequest);
            // The URL is the application's backend base plus the masterdata path. An IOException
            // here comes from toJSON or from post, while later outcomes arrive through the
            // listener set above.
            restCall.post(CreateMasterDataMappingActivity.this, false, getResources().getString(R.string.fetching_prod_categories), DorbevioApplication.getApplication().getBackendUrl() + "/masterdata/masterdatas", JSONAdaptor.toJSON(entitySearchRequest));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.fetching_prod_categories), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * shows a dialog with product categories
     */
    private void showProductCategoriesDialog(String[] productCategoryList) {
        hideSoftKeyPad();
        // A fresh dialog is built on each open from the array sorted case-insensitively, so the
        // listing order does not follow the server's order.
        productCategoryDialog = new CommonSearchFilterWithKeyValueDialog(CreateMasterDataMappingActivity.this, new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String value) {
                hideSoftKeyPad();
                try {
                    // The pick is stored before the empty check. An empty or null value therefore
                    // still overwrites selectedProductCategory, while the field and the downstream
                    // state stay untouched.
                    selectedProductCategory = value;
                    if (selectedProductCategory != null && selectedProductCategory.length() > 0) {
                        productCategoryEt.setText(selectedProductCategory);

                        // Every downstream selection is cleared, including both arrays, because
                        // they belong to the earlier choice. This also happens when the same
                        // category is chosen again.
                        productSubCategoryEt.setText("");
                        selectedProductSubCategories = "";
                        productSubCategories = null;

                        manufacturersEt.setText("");
                        selectedManufacturers = "";
                        manufacturers = null;

                        // Dropped so the next click on the category field builds a new dialog.
                        productCategoryDialog = null;

                        //fetch product subcategories
                        fetchProductSubCategories();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String s) {
                hideSoftKeyPad();
                manufacturersDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean b, String s) {

            }
        }, CollectionsUtil.sortCaseInsensitive(productCategoryList), getResources().getString(R.string.select_product_category),false, true);
        productCategoryDialog.show();
    }

    /**
     * fetch product subcategories
     */
    private void fetchProductSubCategories() {
        // This fetch follows the same progress-and-cleanup pattern as the category fetch.
        showProgressDialog(CreateMasterDataMappingActivity.this, getResources().getString(R.string.fetching_prod_sub_categories));

        //build request object for dropdown
        ProductMasterModel productMasterModel = new ProductMasterModel();
        // The request carries the category chosen in the dialog; customerId is set to null
        // explicitly.
        productMasterModel.setProductCategory(selectedProductCategory);
        productMasterModel.setCustomerId(null);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String apiResponse, List<ErrorMessage> errorList, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), errorList.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                } else {
                    // The progress dialog is dismissed as soon as a non-failure result arrives,
                    // before parsing begins.
                    dismissProgressDialog();
                    try {
                        LOG.d(TAG, apiResponse + "");

                        ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(apiResponse, ItemListFindResponse.class);
                        List<ItemList> productSubCategoryItems = itemListFindResponse.getResults();
                        // An empty result leaves productSubCategories null, because it was cleared
                        // when the category was picked. The subcategory click then shows its
                        // not-available alert.
                        if (productSubCategoryItems != null && productSubCategoryItems.size() > 0) {
                            productSubCategories = new String[productSubCategoryItems.size()];
                            int index = 0;
                            for (ItemList itemList : productSubCategoryItems) {
                                String mValue = itemList.getValue();
                                // Trimming keeps preselection exact. Reopening the dialog compares
                                // these names with the trimmed pieces of the field text, so "
                                // Bags" and "Bags" would otherwise not match.
                                mValue = mValue.trim();

                                productSubCategories[index] = mValue;
                                index++;
                            }
                            dismissProgressDialog();

                        } else {
                            dismissProgressDialog();
                            OnClickListener onClickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialogPlus, View view) {
                                    switch (view.getId()) {

                                        case R.id.positive_btn:
                                            dialogPlus.dismiss();
                                            break;
                                    }
                                }
                            };
                            // Unlike the empty-category case, this alert leaves the screen open so
                            // another category can be chosen.
                            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.sub_categories_data_unavailable), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(productMasterModel);
            restCall.post(CreateMasterDataMappingActivity.this, false, getResources().getString(R.string.fetching_prod_categories), DorbevioApplication.getApplication().getBackendUrl() + "/product/findUnmappedPSCListByTenantNPc", JSONAdaptor.toJSON(productMasterModel));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.fetching_prod_categories), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * creates a Multichoice Product SubCategory Dialog
     */
    private void showProductSubCategoriesDialog(List<MultiChoiceItem> multiChoiceItemList) {
        hideSoftKeyPad();
        // A new bottom dialog is built on every subcategory click from the shared multi-choice
        // layout; the back listener dismisses it without clearing productSubCategoriesDialog.
        productSubCategoriesDialog = DialogPlus.newDialog(this).setExpanded(false).setGravity(Gravity.BOTTOM).setContentHolder(new ViewHolder(R.layout.multi_choice_list_dialog_lay)).setCancelable(true).setContentBackgroundResource(R.color.transparent).setOnBackPressListener(new OnBackPressListener() {
            @Override
            public void onBackPressed(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        }).create();

        productSubCategoriesDialog.show();

        View view = productSubCategoriesDialog.getHolderView();
        final LinearLayout mainLayoutLl = (LinearLayout) view.findViewById(R.id.main_lay);
        // A no-argument Handler uses the calling thread's looper. The height change therefore runs
        // after the current work on that thread, once show has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A MATCH_PARENT height makes the dialog's main layout fill its parent instead of
                // wrapping its content.
                mainLayoutLl.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                mainLayoutLl.requestLayout();
            }
        });

        /**
         * No result text view
         */
        final AppCompatTextView noResultTv = (AppCompatTextView) view.findViewById(R.id.no_result_tv);

        /**
         * Cancel filter text view
         */
        final AppCompatTextView cancelFilterTv = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);

        /**
         * Submit filter text view
         */
        final AppCompatTextView submitFilterTv = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);

        /**
         * Title text view
         */
        AppCompatTextView titleAddressTv = (AppCompatTextView) view.findViewById(R.id.title_address_tv);
        titleAddressTv.setText(getResources().getString(R.string.select_product_subcategory));
        submitFilterTv.setText(getResources().getString(R.string.ok_label));

        /**
         * List dialog recycler list view
         */
        final RecyclerView dialogLv = (RecyclerView) view.findViewById(R.id.dialog_lv);
        // A second posted change does the same for the RecyclerView, so the list also fills the
        // dialog area.
        final Handler handler1 = new Handler();
        handler1.post(new Runnable() {
            @Override
            public void run() {
                dialogLv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogLv.requestLayout();
            }
        });

        // OK and cancel get listeners only when there are items; with an empty list only the
        // no-result text is shown.
        if (multiChoiceItemList != null && multiChoiceItemList.size() > 0) {
            noResultTv.setVisibility(View.GONE);
            dialogLv.setVisibility(View.VISIBLE);

            /**
             * submit product subcategory list with selected items
             */
            submitFilterTv.setOnTouchListener(new View.OnTouchListener() {
                // Acts on ACTION_UP only and returns true for every event, so this listener
                // consumes the whole touch gesture.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        hideSoftKeyPad();
                        // Writes the adapter's last selection string into the field. That text is
                        // what the save request and the next preselection read.
                        productSubCategoryEt.setText(selectedProductSubCategories);

                        // New subcategories invalidate the manufacturer choice, so the field and
                        // the array are cleared before refetching; selectedManufacturers keeps its
                        // old value.
                        manufacturersEt.setText("");
                        manufacturers = null;

                        // The dialog reference is cleared after dismiss, and the manufacturer
                        // fetch starts even when the text just written is empty.
                        productSubCategoriesDialog.dismiss();
                        productSubCategoriesDialog = null;

                        //fetch products manufacturers (@brands)
                        fetchManufacturers();
                    }
                    return true;
                }
            });

            /**
             * cancel product subcategory list dialog/popup
             */
            cancelFilterTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        hideSoftKeyPad();

                        // Cancel clears only the manufacturer field text. The subcategory text,
                        // the manufacturer array and selectedManufacturers keep their values.
                        manufacturersEt.setText("");

                        productSubCategoriesDialog.dismiss();
                        productSubCategoriesDialog = null;
                    }
                    return true;
                }
            });

            // Rows start checked or unchecked as built by setDataToMultiChoiceDialog from the
            // current field text.
            final MultiChoiceListDialogAdapter multiChoiceListDialogAdapter = new MultiChoiceListDialogAdapter(CreateMasterDataMappingActivity.this, multiChoiceItemList, null);
            dialogLv.setAdapter(multiChoiceListDialogAdapter);
            dialogLv.setLayoutManager(new LinearLayoutManager(CreateMasterDataMappingActivity.this));

            /**
             * remember the selected product subcategories
             */
            multiChoiceListDialogAdapter.setClickListener(new MultiChoiceListDialogAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, MultiChoiceItem multiChoiceItem, String selectedItemString) {
                    // Each tap replaces the remembered string with the adapter's whole selection
                    // string, so only the latest tap counts; the field changes only on OK.
                    selectedProductSubCategories = selectedItemString;
                }
            });
        } else {
            noResultTv.setVisibility(View.VISIBLE);
            dialogLv.setVisibility(View.GONE);
        }
    }

    /**
     * fetch product manufacturers (@brands)
     */
    private void fetchManufacturers() {
        // Same progress and cleanup pattern as the other fetches.
        showProgressDialog(CreateMasterDataMappingActivity.this, getResources().getString(R.string.fetching_manufacturers));

        //build request object for dropdown
        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        SearchCriteria criteria = new SearchCriteria();
        // The request names only the Manufacturer property with an empty value. The chosen
        // category and subcategories are not part of it.
        criteria.setPropertyName("Manufacturer");
        criteria.setPropertyValue("");
        List<SearchCriteria> searchCriteriaList = new ArrayList<>();
        searchCriteriaList.add(criteria);
        entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
        entitySearchRequest.setRequestType(25);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String apiResponse, List<ErrorMessage> errorList, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), errorList.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                } else {
                    dismissProgressDialog();
                    try {
                        LOG.d(TAG, apiResponse + "");

                        ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(apiResponse, ItemListFindResponse.class);
                        List<ItemList> manufacturerItems = itemListFindResponse.getResults();
                        // An empty result leaves manufacturers null, since the subcategory OK
                        // cleared it just before this fetch. The manufacturer click then shows its
                        // not-available alert.
                        if (manufacturerItems != null && manufacturerItems.size() > 0) {
                            manufacturers = new String[manufacturerItems.size()];
                            int index = 0;
                            for (ItemList itemList : manufacturerItems) {
                                String mValue = itemList.getValue();
                                // Trimmed for the same exact-match preselection as the subcategory
                                // names.
                                mValue = mValue.trim();

                                manufacturers[index] = mValue;
                                index++;
                            }
                            dismissProgressDialog();
                        } else {
                            dismissProgressDialog();
                            OnClickListener onClickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialogPlus, View view) {
                                    switch (view.getId()) {

                                        case R.id.positive_btn:
                                            dialogPlus.dismiss();
                                            break;
                                    }
                                }
                            };
                            // OK only dismisses. The subcategory choice stays, and confirming it
                            // again starts a new manufacturer fetch.
                            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.manufacturer_data_unavailable), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(entitySearchRequest);
            restCall.post(CreateMasterDataMappingActivity.this, false, getResources().getString(R.string.fetching_manufacturers), DorbevioApplication.getApplication().getBackendUrl() + "/masterdata/masterdatas", JSONAdaptor.toJSON(entitySearchRequest));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * creates a Multichoice Manufacturers Dialog
     */
    private void showManufacturersDialog(List<MultiChoiceItem> multiChoiceItemList) {
        hideSoftKeyPad();
        // Built on every manufacturer click. As with subcategories, a back press dismisses it
        // without clearing manufacturersDialog.
        manufacturersDialog = DialogPlus.newDialog(this).setExpanded(false).setGravity(Gravity.BOTTOM).setContentHolder(new ViewHolder(R.layout.multi_choice_list_dialog_lay)).setCancelable(true).setContentBackgroundResource(R.color.transparent).setOnBackPressListener(new OnBackPressListener() {
            @Override
            public void onBackPressed(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        }).create();

        manufacturersDialog.show();

        View view = manufacturersDialog.getHolderView();
        final LinearLayout mainLayoutLl = (LinearLayout) view.findViewById(R.id.main_lay);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutLl.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                mainLayoutLl.requestLayout();
            }
        });

        /**
         * No result text view
         */
        final AppCompatTextView noResultTv = (AppCompatTextView) view.findViewById(R.id.no_result_tv);

        /**
         * Cancel filter text view
         */
        final AppCompatTextView cancelFilterTv = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);

        /**
         * Submit filter text view
         */
        final AppCompatTextView submitFilterTv = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);

        /**
         * Title text view
         */
        AppCompatTextView titleAddressTv = (AppCompatTextView) view.findViewById(R.id.title_address_tv);
        titleAddressTv.setText(getResources().getString(R.string.select_brands));
        submitFilterTv.setText(getResources().getString(R.string.ok_label));

        /**
         * List dialog recycler list view
         */
        final RecyclerView dialogLv = (RecyclerView) view.findViewById(R.id.dialog_lv);
        final Handler handler1 = new Handler();
        handler1.post(new Runnable() {
            @Override
            public void run() {
                dialogLv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogLv.requestLayout();
            }
        });

        if (multiChoiceItemList != null && multiChoiceItemList.size() > 0) {
            noResultTv.setVisibility(View.GONE);
            dialogLv.setVisibility(View.VISIBLE);

            /**
             * submit manufacturers list with selected item
             */
            submitFilterTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        hideSoftKeyPad();
                        // OK copies the remembered manufacturer string into the field. Nothing
                        // depends on manufacturers, so no fetch follows.
                        manufacturersEt.setText(selectedManufacturers);

                        manufacturersDialog.dismiss();
                        manufacturersDialog = null;
                    }
                    return true;
                }
            });

            /**
             * cancel manufacturers list dialog/popup
             */
            cancelFilterTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        hideSoftKeyPad();

                        // Cancel leaves both the field and the remembered string unchanged.
                        manufacturersDialog.dismiss();
                        manufacturersDialog = null;
                    }
                    return true;
                }
            });

            final MultiChoiceListDialogAdapter multiChoiceListDialogAdapter = new MultiChoiceListDialogAdapter(CreateMasterDataMappingActivity.this, multiChoiceItemList, null);
            dialogLv.setAdapter(multiChoiceListDialogAdapter);
            dialogLv.setLayoutManager(new LinearLayoutManager(CreateMasterDataMappingActivity.this));

            /**
             * remember the selected manufacturers
             */
            multiChoiceListDialogAdapter.setClickListener(new MultiChoiceListDialogAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, MultiChoiceItem multiChoiceItem, String selectedItemString) {
                    // The save request reads the field, not this string, so a selection counts
                    // only after OK.
                    selectedManufacturers = selectedItemString;
                }
            });
        } else {
            noResultTv.setVisibility(View.VISIBLE);
            dialogLv.setVisibility(View.GONE);
        }
    }

    /**
     * validate inputs
     */
    private boolean isDataValid() {
        // Checks run in the order category, subcategory, manufacturer. Only the first empty field
        // gets an error, and the method returns false at once.
        if (EditTextUtils.getText(productCategoryEt).isEmpty()) {
            productCategoryEt.setError(getResources().getString(R.string.please_select_product_category));
            return false;
        } else if (EditTextUtils.getText(productSubCategoryEt).isEmpty()) {
            productSubCategoryEt.setError(getResources().getString(R.string.please_select_product_subcategory));
            return false;
        } else if (EditTextUtils.getText(manufacturersEt).isEmpty()) {
            manufacturersEt.setError(getResources().getString(R.string.please_select_product_manufacturer));
            return false;
        } else {
            return true;
        }
    }

    /**
     * save the combination/configuration
     */
    private void saveMasterDataMappingConfiguration() {
        // The progress dialog is shown before the request is built, so the catch blocks after the
        // post can dismiss it.
        showProgressDialog(CreateMasterDataMappingActivity.this, getResources().getString(R.string.please_wait));

        //build combination/configuration request object to create new mapping/configuration
        ProductMasterModel productMasterModel = new ProductMasterModel();
        // The category comes from the remembered pick, while subcategories and manufacturers come
        // from the field text.
        productMasterModel.setProductCategory(selectedProductCategory);
        // The request is built from the field text that isDataValid checks. Each submit copies the
        // remembered selection string into its field, and cancel leaves the field as it was.
        // Example: "Mobiles, Tablets" becomes ["Mobiles", "Tablets"].
        List<String> productSubCategoriesList = csvToList(EditTextUtils.getText(productSubCategoryEt));
        productMasterModel.setProductSubCategories(productSubCategoriesList);
        List<String> manufacturersList = csvToList(EditTextUtils.getText(manufacturersEt));
        productMasterModel.setManufacturers(manufacturersList);
        // customerId is left null, as in the subcategory request.
        productMasterModel.setCustomerId(null);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String apiResponse, List<ErrorMessage> errorList, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), errorList.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                } else {
                    // Any result other than FAILED or EXCEPTION counts as success; the response
                    // body is only logged, not parsed.
                    dismissProgressDialog();
                    try {
                        LOG.d(TAG, apiResponse + "");
                        dismissProgressDialog();
                        OnClickListener onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialogPlus, View view) {
                                switch (view.getId()) {

                                    case R.id.positive_btn:
                                        // The flag becomes true only when the user presses OK on
                                        // the success alert, just before finish. This class never
                                        // sets it back to false.
                                        IS_COMBINATION_CREATED = true;

                                        dialogPlus.dismiss();
                                        finish();
                                        break;
                                }
                            }
                        };
                        AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), getResources().getString(R.string.master_data_mapping_successful), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(productMasterModel);
            restCall.post(CreateMasterDataMappingActivity.this, false, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/product/configureProductMasterData/", JSONAdaptor.toJSON(productMasterModel));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(CreateMasterDataMappingActivity.this, getResources().getString(R.string.create_master_data_mapping), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Set values to multichoice list dialog, preselecting the values already in the edit text
     */
    private void setDataToMultiChoiceDialog(List<String> list, EditText editText, int dialogType) {
        hideSoftKeyPad();
        // Both callers pass only non-empty lists; a null or empty list opens no dialog.
        if (list != null && list.size() > 0) {
            List<MultiChoiceItem> multiChoiceItems = new ArrayList<>();
            // Preselection comes from the field text, not from the remembered selection string: a
            // name is checked if it equals a trimmed comma piece. Example: field "Shoes, Bags"
            // with list [Bags, Hats, Shoes] gives Bags and Shoes checked and Hats unchecked.
            if (!EditTextUtils.getText(editText).isEmpty()) {
                List<String> selectedList = csvToList(EditTextUtils.getText(editText));
                if (selectedList != null && selectedList.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        MultiChoiceItem multiChoiceItem = new MultiChoiceItem();
                        multiChoiceItem.setName(list.get(i));
                        // contains uses equals, so matching is case-sensitive: a field piece
                        // "bags" does not check "Bags".
                        if (selectedList.contains(list.get(i))) {
                            multiChoiceItem.setSelected(true);
                        } else {
                            multiChoiceItem.setSelected(false);
                        }
                        multiChoiceItems.add(multiChoiceItem);
                    }
                } else {
                    // Reached when the text is only commas, such as ",", which splits into no
                    // pieces; every row then starts unchecked.
                    for (String s : list) {
                        MultiChoiceItem multiChoiceItem = new MultiChoiceItem();
                        multiChoiceItem.setName(s);
                        multiChoiceItem.setSelected(false);
                        multiChoiceItems.add(multiChoiceItem);
                    }
                }
            } else {
                for (String s : list) {
                    MultiChoiceItem multiChoiceItem = new MultiChoiceItem();
                    multiChoiceItem.setName(s);
                    multiChoiceItem.setSelected(false);
                    multiChoiceItems.add(multiChoiceItem);
                }
            }

            // Types other than SUB_CATEGORY and MANUFACTURER build the item list but open nothing.
            if (dialogType == SUB_CATEGORY) {
                //show dialog
                showProductSubCategoriesDialog(multiChoiceItems);
            } else if (dialogType == MANUFACTURER) {
                //show dialog
                showManufacturersDialog(multiChoiceItems);
            }
        }
    }

    /**
     * comma seperated string to List
     */
    private ArrayList<String> csvToList(String cSV) {
        ArrayList<String> list;
        // Null or empty input gives an empty list, never null.
        if (cSV != null && cSV.length() > 0) {
            // split drops trailing empty pieces but keeps inner ones: "a,,b," gives three pieces
            // with an empty middle one, and "," gives none.
            list = new ArrayList<>(Arrays.asList(cSV.split(",")));
            if (list.size() > 0) {
                for (String s : list) {
                    // set does not change the list's structure, so the for-each iteration
                    // continues normally. indexOf returns the first equal piece, and an earlier
                    // match is only possible when s needs no trimming, so the result is the same.
                    // Example: "Bags , Shoes" becomes [Bags, Shoes].
                    list.set(list.indexOf(s), s.trim()); //remove leading trailing whitespaces
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }
}
