/*
 * Builds a form where the seller configures products to sell. A product model is searched on the
 * backend and picked from a dialog, then given a price and an optional image, and the result is
 * collected as a list of purchase plans. The audience can be narrowed with consumer filters, each
 * made of a name, an operator and a value; the save button packs plans, predicate and filters into
 * a sell configuration posted to the backend. Filter names, category, subcategory, manufacturer
 * and model lists come from separate REST calls started in onCreateView, whose responses fill
 * fields that the spinners and the multi-choice dialog read later. Images come back through
 * onActivityResult and pass through two AsyncTasks that copy the file and build a base64 document
 * model, held in selectedDocument until the next plan is built.
 */
package com.dorbevio.vendor.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.MultiChoiceItem;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.CampaignFilterModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ItemList;
import com.dorbevio.vendor.model.newapis.ItemListFindResponse;
import com.dorbevio.vendor.model.newapis.PcPscMappingModel;
import com.dorbevio.vendor.model.newapis.PcPscMappingModelFindResponse;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductModelFindResponse;
import com.dorbevio.vendor.model.newapis.PurchasePlanModel;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.SellConfigurationModel;
import com.dorbevio.vendor.model.newapis.SellConfigurationModelResponse;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.AccessoriesAdapter;
import com.dorbevio.vendor.ui.custom.adapters.CampaignUserFiltersAdapter;
import com.dorbevio.vendor.ui.custom.adapters.MultiChoiceListDialogAdapter;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.screens.SellAccessoriesActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.CollectionsUtil;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as listener for three adapters: filter chips (edit and remove), the multi-choice list (item
 * clicks write a value into the filter field), and accessory rows (edit and remove). Several paths
 * cast getActivity() to SellAccessoriesActivity and others to BaseFragmentActivity, so the hosting
 * activity has to satisfy both casts or those paths throw ClassCastException.
 */
public class SellOtherProductsFragment extends BaseAbstractFragment implements CampaignUserFiltersAdapter.CampaignFilterListener, MultiChoiceListDialogAdapter.ItemClickListener, AccessoriesAdapter.AccessoryEditListener {
    public static final String TAG = SellOtherProductsFragment.class.getName();
    public static final String DIALOG_MODEL_TITLE = "Select Model";
    /**
     * Static, so every instance of the fragment shares it. It is written both as the sell type of
     * the configuration and as the purchase type of every plan built by addAccessoryToList.
     */
    private static String purchaseType = "PRODUCTS";

    private View rootView;
    /**
     * Set to 1 when the all-users radio button is checked and to 2 when the consumers button is
     * checked. Only the value 2 makes the save handler send the predicate and the filter list; any
     * other value sends an empty filter list.
     */
    private Integer targetedAudience = 1;
    /**
     * Holds "ALL" or "ANY" from the second radio group. It reaches the backend only as the
     * predicate of a configuration whose targetedAudience is 2.
     */
    private String predicateValue = "ALL";
    /**
     * Stays null until the image picker is opened through addCaptureImageListener, which sets it
     * to the accessory image document code. browseFile, clearAccessoryFields and the delete path
     * all compare against that code.
     */
    private Integer documentType;
    private String documentTypeString;
    /**
     * Absolute path of the copied accessory image. UpdateImage writes it on a background thread,
     * and ProcessUpdatedAccessoryImage later reads it to fill the document's file path and base64
     * data.
     */
    private String accessoryImageFilePath;
    /**
     * Becomes true once a picked image has been copied, or when an image that lives on the server
     * is marked deleted. ProcessUpdatedAccessoryImage and clearAccessoryFields set it back to
     * false.
     */
    private boolean isAccessoryImageUpdated;
    /**
     * True after the delete action removed an image that had no local file but a remote-looking
     * path. A later delete of a local replacement reads this flag to keep isAccessoryImageUpdated
     * set.
     */
    private boolean serverImageMarkedDeleted;
    /**
     * The filter being typed but not yet added as a chip. Each non-empty text change rebuilds it
     * from the widgets, and clearing the field or adding it as a chip replaces it with an empty
     * model. On save it is sent as well when the value field is not empty.
     */
    private CampaignFilterModel currentFilter;
    /**
     * Read from preferences under the user's mobile number, falling back to the application's
     * default folder for that number. viewAccessoryImage uses it as the directory for downloaded
     * remote images.
     */
    private String applicationUserFolderPath = AccessPreferences.get(DorbevioApplication.getContext(),
            Application.getInstance().getMobileNumber(),
            DorbevioApplication.getDefaultApplicationUserFolderPath(Application.getInstance().getMobileNumber()));
    /**
     * Display labels shown in the filter name spinner. setDefaultFilterNames fills it first;
     * getCampaignFilter replaces it with a new list once the server answers.
     */
    private List<String> filterNames;
    /**
     * Maps each display label to the backend key sent on save, for example "City" to "p_City".
     * Because it is a LinkedHashMap, iterating keySet() returns labels in the order they were put,
     * and that order becomes the spinner order.
     */
    private Map<String, String> filterNamesMap = new LinkedHashMap<>();
    /**
     * Operator labels behind the operator spinner. The same list object is cleared and refilled
     * whenever a filter name is chosen, then wrapped in a new adapter.
     */
    private List<String> filterOperators;
    /**
     * This list and the next three stay null until their REST responses arrive. Until then,
     * setDataToMultiChoiceDialog receives null for the matching product field and shows no dialog.
     */
    private List<String> filterProductCategories;
    private List<String> filterProductSubCategories;
    private List<String> filterModels;
    private List<String> filterManufacturers;
    private CampaignUserFiltersAdapter campaignUserFiltersAdapter;
    private AccessoriesAdapter accessoriesAdapter;
    private RadioGroup userSegmentRG;
    private RadioGroup fromRG;
    private RelativeLayout filtersLayout;
    private AppCompatRadioButton allUsersRB;
    private AppCompatRadioButton consumersRB;
    private AppCompatRadioButton fromAllRB;
    private AppCompatRadioButton fromAnyRB;
    private RecyclerView selectedFiltersRv;
    private CardView accessoriesCv;
    private RecyclerView accessoriesRv;
    private MaterialSpinner filterNameSpinner;
    private MaterialSpinner filterOperatorSpinner;
    private AppCompatEditText filterValueEt;
    private AppCompatTextView addAnotherFilterTv;
    private AppCompatButton addAnotherAccessoryButton;
    private TextInputLayout priceInputLayout;
    private TextInputEditText priceInputEt;
    private RelativeLayout addAccessoryImageRl;
    private RelativeLayout editAccessoryImageRl;
    private AppCompatImageView editAccessoryImageIv;
    private AppCompatImageView accessoryImageIv;
    private AppCompatButton addButton;
    private MaterialEditText selectModelEt;
    /**
     * Set to null once a model is picked or the dialog is dismissed, so it only refers to a dialog
     * while one is open.
     */
    private CommonSearchFilterWithKeyValueDialog selectProductModelDialog;
    /**
     * Label of the picked model in the form "model - manufacturer", which is the same format
     * getProductByModelName splits.
     */
    private String selectedModel;
    /**
     * The product resolved from the latest search results. addAccessoryToList and both duplicate
     * checks read its guid, so the add and save paths expect a model to have been picked from the
     * dialog first.
     */
    private ProductModel selectedProductModel;
    /**
     * Labels built in the same order as queryModels, one per result. Both are rebuilt together by
     * updateUIWithProductModels.
     */
    private String[] modelsArray;
    private List<ProductModel> queryModels;
    private String screenTitle;
    /**
     * Plans that the save handler sends. addAccessoryToList appends to it, onAccessoryRemoved
     * removes from it, and the save handler hands the whole list to the configuration.
     */
    private List<PurchasePlanModel> accessoriesAdded;
    private ArrayAdapter<String> filterNamesAdapter;
    private ArrayAdapter<String> filterOperatorsAdapter;
    /**
     * Image document for the plan being edited. It is null when no image is attached, replaced by
     * ProcessUpdatedAccessoryImage after a new pick, taken from a plan on edit, and cleared after
     * each add or delete.
     */
    private DocumentModel selectedDocument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the root view in a field so onCreateView can return it after all listeners are
        // attached.
        rootView = inflater.inflate(R.layout.fragment_sell_other_products, container, false);
        screenTitle = getResources().getString(R.string.add_product_title);
        // initViews must run first, because every listener set below uses views it looks up. The
        // three data requests that follow start asynchronous calls, whose results fill the filter
        // and model lists later.
        initViews(rootView);
        fetchCampaignFiltersData();
        fetchProductModels();
        // Default labels must exist before setFiltersAdapter below builds the name spinner's
        // adapter from filterNames. getCampaignFilter may later swap in the server's labels and
        // rebuild that adapter.
        setDefaultFilterNames();
        // Fills filterOperators so that addFilterOperatorsSpinner, called further down, has a list
        // to wrap before any filter name is chosen.
        setDefaultFilterOperators();
        getCampaignFilter();
        // Starts the value field in plain text mode: no end icon, editable, and no click listener.
        showDateSelection(false);
        addAccessoryImageRl.setOnClickListener(addCaptureImageListener);
        editAccessoryImageIv.setOnClickListener(addCaptureImageListener);
        if (selectModelEt != null) {
            selectModelEt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index into getCompoundDrawables(), whose array is ordered left, top, right,
                    // bottom, so 2 is the end icon.
                    int DRAWABLE_RIGHT = 2;

                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // Counts the touch as a tap on the end icon when its x lies within the
                        // icon's width from the right edge. For example, with a field 400 px wide
                        // and an icon 48 px wide, x must be at least 352.
                        if(event.getX() >= (selectModelEt.getWidth() - selectModelEt.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // Three checks run in order before any search: the field is not empty,
                            // it holds at least two characters, and it does not start with a
                            // special character. The first check that fails sets the field error
                            // and no request is made.
                            if (EditTextUtils.isEmpty(selectModelEt)) {
                                selectModelEt.setError(getActivity().getResources().getString(R.string.please_type_atleast_2_chars));
                            } else if (EditTextUtils.getText(selectModelEt).length() < 2) {
                                selectModelEt.setError(getActivity().getResources().getString(R.string.please_type_atleast_2_chars));
                            } else if (!EditTextUtils.isEmpty(selectModelEt) && EditTextUtils.isStartsWithSpecialChar(EditTextUtils.getText(selectModelEt))) {
                                selectModelEt.setError(getResources().getString(R.string.model_number_should_not_start_with_special_character));
                            } else if (selectedProductModel != null && selectedProductModel.getModel() != null) {
                                if (EditTextUtils.getText(selectModelEt).contains(selectedProductModel.getModel()) && EditTextUtils.getText(selectModelEt).contains(selectedProductModel.getManufacturerName())) {
                                    getProductModels(selectedProductModel.getModel(), true);
                                } else {
                                    getProductModels(EditTextUtils.getText(selectModelEt), true);
                                }
                            } else {
                                getProductModels(EditTextUtils.getText(selectModelEt), true);
                            }
                            // Consumes the tap on the icon so it does not also move the cursor.
                            // Touches anywhere else return false and keep normal editing.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        userSegmentRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Showing the filter block and setting targetedAudience to 2 is what makes
                // isDataValid check the filters and the save handler send them.
                switch (i) {
                    case R.id.rb_all_users:
                        filtersLayout.setVisibility(View.GONE);
                        targetedAudience = 1;
                        break;
                    case R.id.rb_consumers:
                        filtersLayout.setVisibility(View.VISIBLE);
                        targetedAudience = 2;
                        break;
                }
            }
        });
        fromRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The chosen value is only sent on save when the consumers audience is selected.
                switch (i) {
                    case R.id.rb_from_all:
                        predicateValue = "ALL";
                        break;
                    case R.id.rb_from_any:
                        predicateValue = "ANY";
                        break;
                }
            }
        });
        // Must run after setDefaultFilterNames, because the adapter wraps the filterNames list
        // that exists at this moment.
        setFiltersAdapter();
        filterNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, int i, long l) {
                // Rebuilds the operator choices for the chosen name in place, then hands them to a
                // new spinner adapter. The branches check mobile, email and date first, then the
                // product fields, and everything else falls into the last branch.
                final String selectedFilterName = (String) adapterView.getItemAtPosition(i);
                if (filterOperators == null) {
                    filterOperators = new ArrayList<>();
                }
                filterOperators.clear();
                // Mobile, Email and Purchase Date allow only "is". Purchase Date also switches the
                // value field into date-picker mode, and the other two turn that mode off.
                if (selectedFilterName.equalsIgnoreCase("Mobile") || selectedFilterName.equalsIgnoreCase("Email") || selectedFilterName.equalsIgnoreCase("Purchase Date")) {
                    filterOperators.add("is");
                    addFilterOperatorsSpinner();
                    if (selectedFilterName.equalsIgnoreCase("Purchase Date")) {
                        showDateSelection(true);
                    } else {
                        showDateSelection(false);
                    }
                } else if (selectedFilterName.equalsIgnoreCase("Product Model") || selectedFilterName.contains("Product Category") || selectedFilterName.contains("Product SubCategory") || selectedFilterName.contains("Product Manufacturer")) {
                    filterOperators.add("contains");
                    filterOperators.add("starts with");
                    filterOperators.add("in the following");
                    filterOperators.add("is");
                    filterOperators.add("is not");
                    addFilterOperatorsSpinner();
                    showDateSelection(false);
                    // Read right after the new adapter is set. "not in the following" never
                    // appears in these operator lists, so only "in the following" can make the
                    // field read-only here.
                    if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following")) {
                        setFilterValueFieldEditable(false);
                    } else {
                        setFilterValueFieldEditable(true);
                    }
                    // The listener captures selectedFilterName from this selection. It is replaced each
                    // time a product field is selected and cleared by showDateSelection(false) for
                    // other fields.
                    filterValueEt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following")) {
                                if (selectedFilterName.equalsIgnoreCase("Product Model")) {
                                    setDataToMultiChoiceDialog(filterModels);
                                } else if (selectedFilterName.contains("Product Category")) {
                                    setDataToMultiChoiceDialog(filterProductCategories);
                                } else if (selectedFilterName.contains("Product SubCategory")) {
                                    setDataToMultiChoiceDialog(filterProductSubCategories);
                                } else if (selectedFilterName.contains("Product Manufacturer")) {
                                    setDataToMultiChoiceDialog(filterManufacturers);
                                }
                            }
                        }
                    });
                } else {
                    // Free-text fields such as Name, City and Pincode get four operators without
                    // the list operator. showDateSelection(false) also removes any click listener
                    // left from a product field.
                    filterOperators.add("contains");
                    filterOperators.add("starts with");
                    filterOperators.add("is");
                    filterOperators.add("is not");
                    addFilterOperatorsSpinner();
                    showDateSelection(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the same four free-text operators when nothing is selected in the
                // name spinner.
                if (filterOperators == null) {
                    filterOperators = new ArrayList<>();
                }
                filterOperators.clear();
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("is");
                filterOperators.add("is not");
                addFilterOperatorsSpinner();
            }
        });
        // Gives the operator spinner its first adapter, over the defaults from
        // setDefaultFilterOperators, before any name selection callback arrives.
        addFilterOperatorsSpinner();
        filterValueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty value relabels the add link, rebuilds currentFilter from the
                // widgets, and clears the field error through the activity. For a Purchase Date
                // filter with "is", the end icon becomes a close icon, so the touch listener from
                // showDateSelection clears the date instead of opening the picker.
                if (editable.length() > 0) {
                    addAnotherFilterTv.setText(getResources().getString(R.string.add_filter));
                    setCurrentFilter();
                    ((SellAccessoriesActivity) getActivity()).removeEditTextError(filterValueEt);
                    if (filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date") &&
                            filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("is")) {
                        filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
                    }
                } else {
                    if (editable.length() == 0) {
                        // An empty field resets currentFilter, so the save handler has nothing
                        // pending to send. For a Purchase Date filter with "is", the calendar icon
                        // comes back and a tap opens the picker again.
                        addAnotherFilterTv.setText(getResources().getString(R.string.add_another_label));
                        currentFilter = new CampaignFilterModel();
                        if (filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date") &&
                                filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("is")) {
                            filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
                        }
                    }
                }
            }
        });
        // Both adapters are created here with this fragment as their listener. accessoriesAdded
        // starts empty on every view creation, so plans do not survive a view rebuild.
        campaignUserFiltersAdapter = new CampaignUserFiltersAdapter(getActivity(), this);
        selectedFiltersRv.setAdapter(campaignUserFiltersAdapter);
        accessoriesAdded = new ArrayList<>();
        accessoriesAdapter = new AccessoriesAdapter(getActivity(), this);
        accessoriesRv.setAdapter(accessoriesAdapter);
        addAnotherFilterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses an empty value. Otherwise the filter is rebuilt from the widgets, so a
                // change of operator made without a text change is still picked up.
                if (EditTextUtils.getText(filterValueEt).length() <= 0) {
                    filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                } else {
                    if (campaignUserFiltersAdapter == null) {
                        campaignUserFiltersAdapter = new CampaignUserFiltersAdapter(getActivity(), SellOtherProductsFragment.this);
                        selectedFiltersRv.setAdapter(campaignUserFiltersAdapter);
                    }
                    setCurrentFilter();
                    if (campaignUserFiltersAdapter.getFilters().size() > 0) {
                        boolean filterExist = false;
                        // A chip counts as a duplicate only when name, value and operator are all
                        // equal with case-sensitive equals. For example, "City is Pune" and "City
                        // contains Pune" are both accepted.
                        for (int i = 0; i < campaignUserFiltersAdapter.getFilters().size(); i++) {
                            CampaignFilterModel filterModel = campaignUserFiltersAdapter.getFilters().get(i);
                            if (filterModel.getFilterName().equals(currentFilter.getFilterName()) && filterModel.getFilterValue().equals(currentFilter.getFilterValue()) && filterModel.getOperator().equals(currentFilter.getOperator())) {
                                filterExist = true;
                                break;
                            }
                        }
                        // A duplicate sets an error and is not added. In both cases the widgets
                        // are reset by clearFilters below.
                        if (filterExist) {
                            filterValueEt.setError(getResources().getString(R.string.filter_value_already_taken));
                            currentFilter = new CampaignFilterModel();
                        } else {
                            campaignUserFiltersAdapter.addFilter(currentFilter);
                        }
                    } else {
                        campaignUserFiltersAdapter.addFilter(currentFilter);
                    }
                    if (campaignUserFiltersAdapter.getFilters().size() > 0) {
                        selectedFiltersRv.setVisibility(View.VISIBLE);
                    }
                    // Starts a fresh pending filter. clearFilters then resets the spinners and
                    // empties the field, which also makes the text watcher reset currentFilter.
                    currentFilter = new CampaignFilterModel();
                    clearFilters();
                }
            }
        });
        addAnotherAccessoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks that a model, a non-empty price and a price above zero are present before
                // building a plan.
                if (isAccessoryValid()) {
                    if (accessoriesAdapter == null) {
                        accessoriesAdapter = new AccessoriesAdapter(getActivity(), SellOtherProductsFragment.this);
                        accessoriesRv.setAdapter(accessoriesAdapter);
                    }
                    // Looks for an existing row with the same product guid and the same parsed
                    // price. When one is found, the price field shows an error and nothing is
                    // added.
                    int accessoriesCount = accessoriesAdapter.getAccessories().size();
                    if (accessoriesCount > 0) {
                        boolean accessoryExist = false;
                        for (int i = 0; i < accessoriesCount; i++) {
                            PurchasePlanModel accessory = accessoriesAdapter.getAccessories().get(i);
                            if (accessory.getGuid().equals(selectedProductModel.getGuid()) && accessory.getPrice() == getPriceWithoutCurrencySymbol()) {
                                accessoryExist = true;
                                break;
                            }
                        }
                        if (accessoryExist) {
                            priceInputLayout.setError(getResources().getString(R.string.product_with_same_price_exist));
                        } else {
                            // addAccessoryToList both appends the plan to accessoriesAdded and
                            // returns it for the adapter row. clearAccessoryFields then empties
                            // the form and drops the image so the next plan starts clean.
                            accessoriesAdapter.addAccessory(addAccessoryToList());
                            clearAccessoryFields();
                        }
                    } else {
                        accessoriesAdapter.addAccessory(addAccessoryToList());
                        clearAccessoryFields();
                    }
                    if (accessoriesAdapter.getAccessories().size() > 0) {
                        accessoriesCv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save first validates the form. The entry still in the form is itself sent as one
                // more plan, which is why a product already listed is rejected here by guid alone,
                // whatever its price.
                if (isDataValid()) {
                    final SellConfigurationModel sellConfig = new SellConfigurationModel();
                    sellConfig.setSellType(purchaseType);
                    int assessoriesListCount = accessoriesAdapter.getAccessories().size();
                    if (assessoriesListCount > 0) {
                        boolean accessoryExist = false;
                        for (int i = 0; i < assessoriesListCount; i++) {
                            PurchasePlanModel accessory = accessoriesAdapter.getAccessories().get(i);
                            if (accessory.getGuid().equals(selectedProductModel.getGuid())) {
                                accessoryExist = true;
                                break;
                            }
                        }
                        if (accessoryExist) {
                            selectModelEt.requestFocus();
                            selectModelEt.setError(getResources().getString(R.string.product_already_added));
                            return;
                        } else {
                            // Called for its side effect of appending the form's entry to
                            // accessoriesAdded; the returned model is not needed here.
                            addAccessoryToList();
                        }
                    } else {
                        addAccessoryToList();
                    }
                    // The list now holds the rows added with the add button plus the entry from
                    // the form.
                    sellConfig.setPlanModels(accessoriesAdded);
                    if (targetedAudience == 2) {
                        sellConfig.setPredicate(predicateValue);
                        List<CampaignFilterModel> filterModels = new ArrayList<>();
                        if (campaignUserFiltersAdapter != null && campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() > 0) {
                            // Each chip model is rewritten in place. Its display name becomes the
                            // backend key, a mobile value gets the ISD code prefixed with "_", and
                            // a "dd-MM-yyyy" date becomes epoch milliseconds. The list operator
                            // has its spaces removed from the value and the operator goes through
                            // formatFilterOperator. For example, "starts with" becomes
                            // "STARTS_WITH".
                            for (CampaignFilterModel fm : campaignUserFiltersAdapter.getFilters()) {
                                // The lookup returns null for a label missing from filterNamesMap,
                                // which is why the two checks below guard against null before
                                // comparing.
                                final String backEndFilterName = filterNamesMap.get(fm.getFilterName());
                                fm.setFilterName(backEndFilterName);
                                fm.setFilterValue(fm.getFilterValue());
                                if (backEndFilterName != null && backEndFilterName.equalsIgnoreCase("p_ConsumerMobile")) {
                                    fm.setFilterValue(Application.getInstance().getIsdCode() + "_" + fm.getFilterValue());
                                }
                                if (backEndFilterName != null && backEndFilterName.equalsIgnoreCase("p_PurchaseDate")) {
                                    // Only values containing "-" are converted, so a value that is
                                    // already a number of milliseconds is left as it is.
                                    if (fm.getFilterValue().contains("-")) {
                                        long dateInUnixTimestamp = DateUtil.getDateTimeInMillis(fm.getFilterValue(), "dd-MM-yyyy");
                                        fm.setFilterValue(String.valueOf(dateInUnixTimestamp));
                                    }
                                }
                                // Spaces are removed from the comma list, so "A, B" becomes "A,B".
                                // The operator is set to its upper-case form first;
                                // formatFilterOperator then leaves it unchanged, since it has no
                                // spaces and is already upper case.
                                if (fm.getOperator().equalsIgnoreCase("in the following")) {
                                    fm.setOperator("IN_THE_FOLLOWING");
                                    fm.setFilterValue(fm.getFilterValue().replaceAll(" ", ""));
                                }
                                fm.setOperator(formatFilterOperator(fm.getOperator()));
                                filterModels.add(fm);
                            }
                        }
                        // A value still in the field but not added as a chip is sent as a filter
                        // too. Its operator is read again from the spinner, and a Purchase Date
                        // value is converted to milliseconds without the "-" check used for chips.
                        if (currentFilter != null && !EditTextUtils.getText(filterValueEt).isEmpty()) {
                            final String backEndFilterName = filterNamesMap.get(currentFilter.getFilterName());
                            currentFilter.setFilterName(backEndFilterName);
                            currentFilter.setOperator(filterOperatorSpinner.getSelectedItem().toString());
                            if (backEndFilterName != null && backEndFilterName.equalsIgnoreCase("p_ConsumerMobile")) {
                                currentFilter.setFilterValue(Application.getInstance().getIsdCode() + "_" + currentFilter.getFilterValue());
                            }
                            if (backEndFilterName != null && backEndFilterName.equalsIgnoreCase("p_PurchaseDate")) {
                                long dateInUnixTimestamp = DateUtil.getDateTimeInMillis(currentFilter.getFilterValue(), "dd-MM-yyyy");
                                currentFilter.setFilterValue(String.valueOf(dateInUnixTimestamp));
                            }
                            if (currentFilter.getOperator().equalsIgnoreCase("in the following")) {
                                currentFilter.setOperator("IN_THE_FOLLOWING");
                                currentFilter.setFilterValue(currentFilter.getFilterValue().replaceAll(" ", ""));
                            }
                            currentFilter.setOperator(formatFilterOperator(currentFilter.getOperator()));
                            filterModels.add(currentFilter);
                        }
                        sellConfig.setFilters(filterModels);
                    } else {
                        // For the all-users audience an empty list is sent in place of the
                        // filters, and no predicate is set.
                        sellConfig.setFilters(new ArrayList<CampaignFilterModel>());
                    }
                    addAccessory(sellConfig);
                }
            }
        });
        return rootView;
    }

    /**
     * Resets the form after a plan is added. The image flags and selectedDocument are cleared so
     * the previous image is not attached to the next plan; the placeholder icon is restored only
     * when the picker was last opened for an accessory image.
     */
    private void clearAccessoryFields() {
        selectModelEt.setText("");
        selectModelEt.requestFocus();
        priceInputEt.setText("");
        serverImageMarkedDeleted = false;
        isAccessoryImageUpdated = false;
        if (documentType == DocumentType.ACCESSORY_IMAGE.getCode()) {
            accessoryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
            addAccessoryImageRl.setVisibility(View.VISIBLE);
            editAccessoryImageRl.setVisibility(View.GONE);
        }
        selectedDocument = null;
    }

    /**
     * Builds a plan from selectedProductModel and the form, so a model must have been resolved
     * first. The name is "manufacturer model", the price is set only when the field is not empty,
     * and the type and partner name come from a constant and the host activity. The plan is
     * appended to accessoriesAdded and also returned.
     */
    private PurchasePlanModel addAccessoryToList() {
        final PurchasePlanModel purchasePlanModel = new PurchasePlanModel();
        purchasePlanModel.setGuid(selectedProductModel.getGuid());
        purchasePlanModel.setPsc(selectedProductModel.getProductSubCatGuid());
        purchasePlanModel.setModel(selectedProductModel.getModel());
        purchasePlanModel.setPurchaseType(purchaseType);
        purchasePlanModel.setName(selectedProductModel.getManufacturerName() + " " + selectedProductModel.getModel());
        if (!EditTextUtils.isEmpty(priceInputEt)) {
            purchasePlanModel.setPrice(getPriceWithoutCurrencySymbol());
        }
        // The image document is attached only when it is new (status NEW) and holds base64 data. A
        // document taken from an existing plan with another status, or one with no data, is not
        // attached.
        if (selectedDocument != null && selectedDocument.getDocumentStatus() == Status.NEW.getCode() && selectedDocument.getDocumentData() != null && selectedDocument.getDocumentData().length() > 0) {
            purchasePlanModel.setDocumentModel(selectedDocument);
        }
        purchasePlanModel.setType(ApplicationConstants.TYPE_PARTNER);
        purchasePlanModel.setPartnerName(((SellAccessoriesActivity) getActivity()).getBusinessName());
        accessoriesAdded.add(purchasePlanModel);
        return purchasePlanModel;
    }

    /**
     * Returns 0 for an empty field. Text containing the currency symbol goes through the currency
     * parser. Other text goes to Double.parseDouble, which throws NumberFormatException for
     * anything that is not a number, for example "12,5".
     */
    private Double getPriceWithoutCurrencySymbol() {
        Double price = 0D;
        if (!EditTextUtils.isEmpty(priceInputEt)) {
            final String priceVal = EditTextUtils.getText(priceInputEt);
            if (priceVal.contains(Util.getCurrencySymbol())) {
                price = Util.getDoubleFromCurrencyString(priceVal);
            } else {
                price = Double.parseDouble(priceVal);
            }
        }
        return price;
    }

    private void initViews(View v) {
        // The first state spec uses a negated attribute, so it matches unchecked buttons. Android
        // uses the first spec that matches, which is why the unchecked spec comes first and the
        // checked colour applies only to checked buttons.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        getResources().getColor(R.color.radio_button_not_selected),
                        getResources().getColor(R.color.radio_button_selected)
                }
        );
        selectModelEt = v.findViewById(R.id.select_model_et);
        priceInputLayout = v.findViewById(R.id.input_lay_price);
        priceInputEt = v.findViewById(R.id.input_price);
        // The price hint gets the currency symbol and a red asterisk; addMandateMarkToEditTextHint
        // applies it after a short delay.
        addMandateMarkToEditTextHint(priceInputLayout, priceInputEt, getResources().getString(R.string.price_block_title) + " " + Util.getCurrencySymbol());
        addAccessoryImageRl = v.findViewById(R.id.add_accessory_image_rl);
        editAccessoryImageRl = v.findViewById(R.id.edit_accessory_image_rl);
        editAccessoryImageRl.setVisibility(View.GONE);
        editAccessoryImageIv = v.findViewById(R.id.edit_accessory_image_iv);
        accessoryImageIv = v.findViewById(R.id.accessory_image_iv);
        addButton = v.findViewById(R.id.save_button);
        userSegmentRG = v.findViewById(R.id.user_segment_rg);
        allUsersRB = v.findViewById(R.id.rb_all_users);
        allUsersRB.setSupportButtonTintList(colorStateList);
        consumersRB = v.findViewById(R.id.rb_consumers);
        consumersRB.setSupportButtonTintList(colorStateList);
        filtersLayout = v.findViewById(R.id.filters_layout);
        // The filter block, the chip list and the accessory list all start hidden. They are shown
        // by the consumers radio button and when the first chip or plan is added.
        filtersLayout.setVisibility(View.GONE);
        fromRG = v.findViewById(R.id.from_rg);
        fromAllRB = v.findViewById(R.id.rb_from_all);
        fromAllRB.setSupportButtonTintList(colorStateList);
        fromAnyRB = v.findViewById(R.id.rb_from_any);
        selectedFiltersRv = v.findViewById(R.id.selected_filters_rv);
        selectedFiltersRv.setVisibility(View.GONE);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        selectedFiltersRv.setLayoutManager(layoutManager);
        selectedFiltersRv.setHasFixedSize(false);
        // With nested scrolling turned off, the list does not scroll on its own inside the page
        // and its rows scroll with the surrounding layout.
        selectedFiltersRv.setNestedScrollingEnabled(false);
        selectedFiltersRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
        filterNameSpinner = v.findViewById(R.id.filter_name_spinner);
        filterOperatorSpinner = v.findViewById(R.id.filter_operator_spinner);
        filterValueEt = v.findViewById(R.id.filter_value_et);
        addAnotherFilterTv = v.findViewById(R.id.add_another_filter_tv);
        Drawable addImg = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_product1);
        // The add icon is made square at 90% of the text line height. For example, a 40 px line
        // gives a 36 by 36 icon.
        int h = (int) Math.round(addAnotherFilterTv.getLineHeight() * 0.9);
        int w = h;
        addImg.setBounds(0, 0, w, h);
        // setCompoundDrawables keeps the bounds set above, whereas the WithIntrinsicBounds variant
        // would resize the icon to its own size.
        addAnotherFilterTv.setCompoundDrawables(addImg, null, null, null);
        accessoriesCv = v.findViewById(R.id.accessories_rv_cv);
        accessoriesRv = v.findViewById(R.id.accessories_rv);
        accessoriesCv.setVisibility(View.GONE);
        RecyclerView.LayoutManager rLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        accessoriesRv.setLayoutManager(rLayoutManager);
        accessoriesRv.setHasFixedSize(false);
        accessoriesRv.setNestedScrollingEnabled(false);
        accessoriesRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
        addAnotherAccessoryButton = v.findViewById(R.id.add_another_accessory_button);
        priceInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int j,
                                          int k) {
                // Errors on the price field and its layout are cleared as soon as the user edits
                // text that is not empty.
                if (sequence.length() > 0) {
                    if (priceInputEt.getError() != null && priceInputEt.getError().toString().length() > 0) {
                        priceInputEt.setError(null);
                    }
                    if (priceInputLayout != null && priceInputLayout.getError() != null && priceInputLayout.getError().toString().length() > 0) {
                        priceInputLayout.setError(null);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int j, int k) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Parses the text through the currency parser and turns the Double back into a
                // string. Only when that string starts with "." is a "0" put in front and the
                // cursor moved to the end; the rewritten text no longer starts with ".", so the
                // setText call here does not loop.
                if (!EditTextUtils.isEmpty(priceInputEt)) {
                    final String amount = Util.getDoubleFromCurrencyString(EditTextUtils.getText(priceInputEt)).toString();
                    if (amount.startsWith(".")) {
                        final String newAmount = amount.replace(".", "0.");
                        priceInputEt.setText(newAmount);
                        priceInputEt.setSelection(newAmount.length());

                    }
                }
            }
        });
    }

    /**
     * Runs 50 ms later on a Handler bound to the calling thread's looper. The last character of
     * the hint, the asterisk, is coloured red. It replaces any earlier focus listener on the
     * field: a focused field shows the hint as the floating label, and an unfocused empty field
     * shows it inside the field.
     */
    private void addMandateMarkToEditTextHint(final TextInputLayout textInputLayout, final EditText editText, final String hint) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final SpannableString hintSpan = new SpannableString(hint + "*");
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                hintSpan.setSpan(colorSpan, hintSpan.length() - 1, hintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (!editText.hasFocus()) {
                    editText.setHint(hintSpan);
                } else {
                    textInputLayout.setHint(hintSpan);
                }

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            textInputLayout.setHint(hintSpan);
                            editText.setHint("");
                        } else {
                            // The hint moves back into the field only when the field is empty;
                            // otherwise the floating label stays, so the hint never overlaps text.
                            if (EditTextUtils.getText(editText).length() == 0) {
                                textInputLayout.setHint("");
                                editText.setHint(hintSpan);
                            }
                        }
                    }
                });
            }
        }, 50);
    }

    /**
     * The first three checks stop at the first failure and set its error. The audience rules apply
     * only to the consumers option. With no chips, an empty field reports a missing value and a
     * typed value asks for it to be added. With chips, a typed value that was not added is
     * refused.
     */
    private boolean isDataValid() {
        boolean dataValid = true;
        if (EditTextUtils.isEmpty(selectModelEt)) {
            selectModelEt.setError(getActivity().getResources().getString(R.string.please_select_model_number));
            dataValid = false;
        } else if (EditTextUtils.isEmpty(priceInputEt)) {
            priceInputLayout.setError(getResources().getString(R.string.please_enter_price_for_product));
            dataValid = false;
        } else if (!(getPriceWithoutCurrencySymbol() > 0)) {
            priceInputLayout.setError(getResources().getString(R.string.price_cannot_be_zero));
            dataValid = false;
        } else {
            if (userSegmentRG.getCheckedRadioButtonId() == R.id.rb_consumers) {
                // With no adapter, only an empty field is refused; a typed value passes.
                if (campaignUserFiltersAdapter == null) {
                    if (EditTextUtils.getText(filterValueEt).length() <= 0) {
                        filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                        dataValid = false;
                    }
                } else {
                    if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0) {
                        if (EditTextUtils.getText(filterValueEt).length() <= 0) {
                            filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                            dataValid = false;
                        } else {
                            filterValueEt.setError(getResources().getString(R.string.please_add_filter));
                            dataValid = false;
                        }
                    } else if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() > 0) {
                        if (EditTextUtils.getText(filterValueEt).length() > 0) {
                            filterValueEt.setError(getResources().getString(R.string.please_add_filter));
                            dataValid = false;
                        } else {
                            dataValid = true;
                        }
                    } else {
                        // Reached only when the adapter reports a null filter list, which is
                        // treated as invalid.
                        dataValid = false;
                    }
                }
            }
        }
        return dataValid;
    }

    /**
     * Same model and price checks as isDataValid, without the audience rules, for the add button
     * that only builds a plan row.
     */
    private boolean isAccessoryValid() {
        boolean dataValid = true;
        if (EditTextUtils.isEmpty(selectModelEt)) {
            selectModelEt.setError(getActivity().getResources().getString(R.string.please_select_model_number));
            dataValid = false;
        } else if (EditTextUtils.isEmpty(priceInputEt)) {
            priceInputLayout.setError(getResources().getString(R.string.please_enter_price_for_product));
            dataValid = false;
        } else if (!(getPriceWithoutCurrencySymbol() > 0)) {
            priceInputLayout.setError(getResources().getString(R.string.price_cannot_be_zero));
            dataValid = false;
        }
        return dataValid;
    }

    /**
     * Posts the configuration with a progress dialog. A FAILED or EXCEPTION result shows the first
     * error's description, so it relies on the error list having at least one entry. Success needs
     * a non-null message in the parsed response; the success dialog's OK finishes the activity,
     * and a null message shows the generic connection alert.
     */
    private void addAccessory(final SellConfigurationModel sellConfig) {
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            public void onFailure(Call call, final IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            public void onResponse(final RestCall.Result result, final String responseObject, final List<ErrorMessage> errors, final String statusDesc) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), screenTitle, errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                } else {
                    try {
                        LOG.d(TAG, "" + responseObject);
                        dismissProgressDialog();
                        final SellConfigurationModelResponse response = JSONAdaptor.fromJSON(responseObject, SellConfigurationModelResponse.class);
                        final SellConfigurationModel message = response.getMessage();
                        if (message != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final OnClickListener clickListener = new OnClickListener() {
                                        @Override
                                        public void onClick(DialogPlus dialog, View v) {
                                            switch (v.getId()) {
                                                case R.id.positive_btn:
                                                    dialog.dismiss();
                                                    getActivity().finish();
                                                    break;
                                            }
                                        }
                                    };
                                    AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.add_sell_prodcut_successs),
                                            getResources().getString(R.string.ok), clickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode(), false);
                                }
                            });
                        } else {
                            AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.connection_socket_ssl_exception),
                                    DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                        }
                    } catch (final Exception ex) {
                        dismissProgressDialog();
                        ex.printStackTrace();
                        AlertUtil.showAlert(getActivity(), screenTitle, ex.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                }
            }
        });
        try {
            // Common request fields are added before serializing so they are part of the JSON
            // payload.
            new UserManagementAction().addCommonRequestParameters(sellConfig);
            final String userPayload = JSONAdaptor.toJSON(sellConfig);
            final String url = DorbevioApplication.getApplication().getBackendUrl() + "/purchase/sellConfiguration";
            restCall.post(getActivity(), true, getResources().getString(R.string.please_wait), url, userPayload);
        } catch (final IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (final DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }
    }

    /**
     * Shared by the add-image layout, the edit icon and the image view itself, which
     * loadAccessoryImage also wires to it. It hides the keyboard, marks the document type as an
     * accessory image, and offers view/delete when the current document has a path, or
     * library/camera otherwise.
     */
    View.OnClickListener addCaptureImageListener = new View.OnClickListener() {
        public void onClick(final View v) {
            ((SellAccessoriesActivity) getActivity()).hideSoftKeyPad();
            switch (v.getId()) {
                case R.id.add_accessory_image_rl:
                case R.id.edit_accessory_image_iv:
                    documentType = DocumentType.ACCESSORY_IMAGE.getCode();
                    documentTypeString = "TempAccessoryImage";
                    final DialogPlusCommon dialog = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
                        @Override
                        public void proceedWithPhotoCapture() {
                            capturePhoto();
                        }

                        @Override
                        public void proceedWithBrowse() {
                            browseFile();
                        }

                        @Override
                        public void viewPhotoClicked() {
                            // An attached document with a local or remote path is shown. Otherwise
                            // a second dialog offers view/delete when a local file path exists, or
                            // library/camera when it does not.
                            if (selectedDocument != null && (selectedDocument.getFilePath() != null || selectedDocument.getDocumentPath() != null)) {
                                viewAccessoryImage(selectedDocument);
                            } else {
                                final DialogPlusCommon dialogRetake = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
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
                                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title),
                                                getResources().getString(R.string.profile_pic_not_available),
                                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    }

                                    @Override
                                    public void deleteCapturedDocument() {
                                    }
                                });
                                if (selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0) {
                                    dialogRetake.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                                } else {
                                    dialogRetake.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                                }
                                dialogRetake.show();
                            }
                        }

                        @Override
                        public void deleteCapturedDocument() {
                            // The local file path is preferred over the document path. An existing
                            // local file is deleted along with its stored records. A path that
                            // does not exist locally but looks remote (contains "http" or passes
                            // Util.isValid) is only marked deleted and flagged as a server image.
                            // Any other path, or no path at all, shows a toast.
                            final DocumentModel documentModel = selectedDocument;
                            String fileUrl = null;
                            if (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0) {
                                fileUrl = documentModel.getFilePath();
                            } else {
                                fileUrl = documentModel.getDocumentPath();
                            }
                            if (fileUrl != null) {
                                final File file = new File(fileUrl);
                                if (file.exists()) {
                                    FileUtil.deleteFile(file);
                                    // If a server image was marked deleted earlier, removing its
                                    // local replacement still leaves the plan flagged as having
                                    // changed its image.
                                    if (serverImageMarkedDeleted) {
                                        isAccessoryImageUpdated = true;
                                    }
                                    selectedDocument = null;
                                    deleteDocumentFromList(documentType, documentModel);
                                    if (documentType == DocumentType.ACCESSORY_IMAGE.getCode()) {
                                        accessoryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                        addAccessoryImageRl.setVisibility(View.VISIBLE);
                                        editAccessoryImageRl.setVisibility(View.GONE);
                                    }
                                } else if (fileUrl != null && (fileUrl.contains("http") || fileUrl.contains("https")) || Util.isValid(fileUrl)) {
                                    deleteDocumentFromList(documentType, documentModel);
                                    serverImageMarkedDeleted = true;
                                    isAccessoryImageUpdated = true;

                                    if (documentType == DocumentType.ACCESSORY_IMAGE.getCode()) {
                                        accessoryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                        addAccessoryImageRl.setVisibility(View.VISIBLE);
                                        editAccessoryImageRl.setVisibility(View.GONE);
                                    }
                                    selectedDocument = null;
                                } else {
                                    Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                            }
                        }

                    });
                    // Picks the dialog's options: view and delete when the current document has a
                    // non-empty local path or document path, otherwise library and camera.
                    if (selectedDocument != null) {
                        String selectedDocumentFilePath = null;
                        if (selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0) {
                            selectedDocumentFilePath = selectedDocument.getFilePath();
                        } else {
                            selectedDocumentFilePath = selectedDocument.getDocumentPath();
                        }
                        if (selectedDocumentFilePath != null && selectedDocumentFilePath.length() > 0) {
                            dialog.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                        } else {
                            dialog.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                        }
                    } else {
                        dialog.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                    }
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Fills the form back from a plan row using the "model - manufacturer" label. The product is
     * looked up in the latest search results by that label, so selectedProductModel is null when
     * the model is not among them. The edit image layout is shown whether or not an image exists,
     * and a picture is loaded only when the document has a local file path.
     */
    @Override
    public void onAccessoryEdit(PurchasePlanModel model, int position) {
        selectModelEt.setText(model.getModel() + " - " + model.getManufacturer());
        priceInputEt.setText("" + Util.getFormattedAmountWithCurrencySymbol(model.getPrice()));
        selectedDocument = model.getDocumentModel();
        selectedProductModel = getProductByModelName(queryModels, model.getModel() + " - " + model.getManufacturer());
        editAccessoryImageRl.setVisibility(View.VISIBLE);
        addAccessoryImageRl.setVisibility(View.GONE);
        if (selectedDocument != null && (selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0)) {
            loadAccessoryImage(accessoryImageIv, selectedDocument.getFilePath());
        }
        // The list card's visibility follows whatever row count the adapter reports after the edit
        // callback.
        if (accessoriesAdapter.getAccessories().size() > 0) {
            accessoriesCv.setVisibility(View.VISIBLE);
        } else {
            accessoriesCv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccessoryRemoved(PurchasePlanModel model, int position) {
        // List.remove(Object) removes the first element equal to the model, which keeps the save
        // list in step with the rows the adapter shows.
        accessoriesAdded.remove(model);
        if (accessoriesAdapter.getAccessories().size() > 0) {
            accessoriesCv.setVisibility(View.VISIBLE);
        } else {
            accessoriesCv.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the copy task; the bitmap is handed on to the second task that it starts.
     */
    public void updateImage(Bitmap bitmap, String filePath) {
        new UpdateImage(bitmap).execute(filePath);
    }

    /**
     * Copies the picked file to one fixed per-user path named "Accessory Image", replacing any
     * earlier copy, so at most one picked image is kept there. It runs on a background thread and
     * records the path and the updated flag in fields shared with the fragment.
     */
    private class UpdateImage extends AsyncTask<String, Void, String> {
        private Bitmap bitmap;

        private UpdateImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(String... filePaths) {
            try {
                final String filePath = filePaths[0];
                final File capturedImageFile = new File(filePath);
                // When the picked file is missing, nothing is copied and the result depends only
                // on the flag as it was before.
                if (capturedImageFile.exists()) {
                    final File accessoryImageFile = new File(DorbevioApplication.getApplication().getApplicationUserStoragePath("Accessory Image"));
                    final String accessoryImagePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("Accessory Image");
                    File accessoryImage = new File(accessoryImagePath);
                    // An earlier copy is deleted and an empty file is created before copying, so
                    // the old image is fully replaced.
                    if (accessoryImage.exists()) {
                        accessoryImage.delete();
                        accessoryImageFile.createNewFile();
                    }

                    FileUtil.copyFile(capturedImageFile, accessoryImage);
                    accessoryImageFilePath = accessoryImage.getAbsolutePath();
                    isAccessoryImageUpdated = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returns the stored path only when the updated flag is set, and null otherwise.
            // Exceptions are printed and swallowed, and a null result leaves the UI unchanged.
            return isAccessoryImageUpdated ? accessoryImageFilePath : null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String accessoryImagePath) {
            if (accessoryImagePath != null) {
                // This is started from onPostExecute, so the copy has finished and
                // accessoryImageFilePath is set before ProcessUpdatedAccessoryImage reads it.
                new ProcessUpdatedAccessoryImage(bitmap).execute();
                // Runs on the UI thread: it shows the edit layout and loads the copied file into
                // the preview.
                editAccessoryImageRl.setVisibility(View.VISIBLE);
                addAccessoryImageRl.setVisibility(View.GONE);
                loadAccessoryImage(accessoryImageIv, accessoryImagePath);
            }
        }
    }

    /**
     * Builds a new document model on a background thread for the copied image. Status NEW and
     * non-empty base64 data are what make addAccessoryToList attach it to the next plan. The model
     * replaces selectedDocument as soon as it is created, before its data is filled in.
     */
    class ProcessUpdatedAccessoryImage extends AsyncTask<Void, Void, Exception> {
        private Bitmap bitmap;

        ProcessUpdatedAccessoryImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Exception doInBackground(Void... paramsRest) {
            Exception exception = null;
            try {
                selectedDocument = new DocumentModel();
                selectedDocument.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
                selectedDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
                selectedDocument.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
                selectedDocument.setDocumentExtention("jpg");
                selectedDocument.setDocumentType(DocumentType.ACCESSORY_IMAGE.getCode());
                selectedDocument.setDocumentName("Accessory Image");

                // The path and base64 data are set only when a copied path exists. Without them
                // the document holds only its metadata, and addAccessoryToList will not attach it.
                if (accessoryImageFilePath != null && accessoryImageFilePath.length() > 0) {
                    selectedDocument.setFilePath(accessoryImageFilePath);
                    selectedDocument.setDocumentData(FileUtil.encodeFileToBase64BinaryString(new File(accessoryImageFilePath)));
                }
                // Clears the flag once the document holds the new image. Exceptions are caught,
                // printed and returned as the task result.
                isAccessoryImageUpdated = false;
            } catch (IOException e) {
                exception = e;
                e.printStackTrace();
            } catch (Exception ex) {
                exception = ex;
                ex.printStackTrace();
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
        }
    }

    /**
     * Both paths load through Glide as a bitmap. The signature is the current time and the memory
     * cache is skipped, so an image stored again at the same fixed path is decoded fresh and not
     * served from cache. Afterwards the picker listener is attached to the image view, so tapping
     * the preview opens the image dialog.
     */
    private void loadAccessoryImage(ImageView imageView, String imageFilePath) {
        if (imageFilePath.contains("http")) {
            Glide.with(getActivity()).asBitmap()
                    .load(imageFilePath)
                    .apply(RequestOptions.noTransformation()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_photo_frame)
                            .fallback(R.drawable.ic_photo_frame))
                    .into(imageView);
        } else {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(imageFilePath)
                    .apply(RequestOptions.noTransformation()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_photo_frame)
                            .fallback(R.drawable.ic_photo_frame))
                    .into(imageView);
        }
        imageView.setOnClickListener(addCaptureImageListener);
    }

    /**
     * Loads a document's local file path, or its document path when there is none, into the
     * preview with the same cache-busting options. It then replaces the preview's click listener
     * with one that does nothing. A document with neither path makes fileUrl null.
     */
    private void loadImageView(Integer type, DocumentModel documentM) {
        String fileUrl = null;
        if (documentM.getFilePath() != null && documentM.getFilePath().length() > 0) {
            fileUrl = documentM.getFilePath();
        } else {
            fileUrl = documentM.getDocumentPath();
        }
        if (fileUrl.contains("http")) {
            Glide.with(getActivity()).asBitmap()
                    .load(fileUrl)
                    .apply(RequestOptions.noTransformation()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_photo_frame)
                            .fallback(R.drawable.ic_photo_frame))
                    .into(accessoryImageIv);
        } else {
            Glide.with(getActivity()).asBitmap()
                    .load(fileUrl)
                    .apply(RequestOptions.noTransformation()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_photo_frame)
                            .fallback(R.drawable.ic_photo_frame))
                    .into(accessoryImageIv);
        }
        accessoryImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

            }
        });
    }

    /**
     * Opens the scan and crop activity to take a photo. The output path is sent under the same key
     * that onActivityResult reads the result from, and the shared request code routes the result
     * there.
     */
    private void capturePhoto() {
        final String capturedImageFilePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        final Intent dataCollectionIntent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        final Bundle intentInfo = new Bundle();
        intentInfo.putInt("selectContent", 4);
        intentInfo.putString("CapturedPhotoResultOrFilePathTag", capturedImageFilePath);
        dataCollectionIntent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", intentInfo);
        startActivityForResult(dataCollectionIntent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Opens the same activity to browse for a file. It also tells it whether document browsing is
     * needed, which is true when the picker was opened for an accessory image.
     */
    private void browseFile() {
        final String capturedImageFilePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        final Intent dataCollectionIntent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        final Bundle intentInfo = new Bundle();
        intentInfo.putInt("selectContent", 5);
        intentInfo.putBoolean("DOCUMENT_BROWSE_REQUIRED", documentType == DocumentType.ACCESSORY_IMAGE.getCode());
        intentInfo.putString("CapturedPhotoResultOrFilePathTag", capturedImageFilePath);
        dataCollectionIntent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", intentInfo);
        startActivityForResult(dataCollectionIntent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    private void viewAccessoryImage(final DocumentModel documentModel) {
        // A null document, a null status or a status of DELETED shows nothing. A local file path
        // opens full screen directly. A remote path is first downloaded into the user folder as
        // "name.extension".
        if (documentModel != null && (documentModel.getDocumentStatus() != null && documentModel.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue())) {
            if (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0) {
                ((BaseFragmentActivity) getActivity()).showFullScreen(documentModel);
            } else if (documentModel.getDocumentPath() != null && (documentModel.getDocumentPath().contains("http") || documentModel.getDocumentPath().contains("https"))
                    || Util.isValid(documentModel.getDocumentPath())) {
                final String filePathToStore = applicationUserFolderPath + File.separator + documentModel.getDocumentName() + "." + documentModel.getDocumentExtention();
                // The progress dialog is dismissed 50 ms after the download finishes, on either
                // outcome. On success the local path is stored on the model, so later views open
                // the file without downloading again, and full screen opens 150 ms later.
                showProgressDialog(getActivity(), "Downloading File..");
                DownloadFile download = new DownloadFile();
                download.DownloadAsync(documentModel.getDocumentPath(), filePathToStore, new DownloadFile.DownloadFileListener() {
                    @Override
                    public void onDownloadCompleted(final Response response, final String status) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                }, 50);

                                if (!response.isSuccessful()) {
                                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.document_view),
                                            getResources().getString(R.string.unable_to_download_doc), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                } else {
                                    documentModel.setFilePath(filePathToStore);
                                    final Handler handler2 = new Handler();
                                    handler2.postDelayed(new Runnable() {
                                        public void run() {
                                            ((BaseFragmentActivity) getActivity()).showFullScreen(documentModel);
                                        }
                                    }, 150);
                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloadFailed(final IOException exception, final String status) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.document_view),
                                        getResources().getString(R.string.unable_to_download_doc), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Marks the model deleted and removes every stored document of that type from DocumentTable,
     * not just this one.
     */
    private void deleteDocumentFromList(int type, DocumentModel documentModel) {
        // Marking the document deleted also makes viewAccessoryImage refuse to show it.
        documentModel.setDocumentStatus(Status.DELETED.getCode());
        DocumentTable.removeAllDocsByType(type);
    }

    private void showDateSelection(boolean enable) {
        // Date mode makes the field read-only and shows a close icon when it holds a date, or a
        // calendar icon when empty. A tap on the icon either clears the date or asks the host
        // activity to write a picked date into the field and show its date dialog. Plain mode
        // removes the icons, makes the field editable and removes its click listener.
        if (enable) {
            setFilterValueFieldEditable(false);
            if (EditTextUtils.getText(filterValueEt).length() > 0) {
                filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
            } else {
                filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
            }
            filterValueEt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The null check lets touches through when no end icon is set, so plain
                        // mode needs no separate touch handling.
                        if (filterValueEt.getCompoundDrawables()[DRAWABLE_RIGHT] != null && event.getX() >= (filterValueEt.getWidth() - filterValueEt.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // Clear the date, or open the date picker when empty
                            if (EditTextUtils.getText(filterValueEt).length() > 0) {
                                filterValueEt.setText("");
                            } else {
                                hideSoftKeyPad();
                                ((SellAccessoriesActivity) getActivity()).setDateResultTo(filterValueEt, null, false);
                                ((SellAccessoriesActivity) getActivity()).showDialog(1111);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setFilterValueFieldEditable(true);
            filterValueEt.setOnClickListener(null);
        }
    }

    /**
     * Read-only mode turns off focus, so no keyboard editing is possible, but the field stays
     * clickable so taps still reach the multi-choice or date listeners.
     */
    private void setFilterValueFieldEditable(boolean enable) {
        if (enable) {
            filterValueEt.setFocusable(true);
            filterValueEt.setFocusableInTouchMode(true);
            filterValueEt.setClickable(true);
        } else {
            filterValueEt.setFocusable(false);
            filterValueEt.setFocusableInTouchMode(false);
            filterValueEt.setClickable(true);
        }
    }

    private void setFiltersAdapter() {
        // Wraps the current filterNames object. This has to be called again after
        // getCampaignFilter, because that response replaces the list rather than refilling it.
        filterNamesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filterNames);
        filterNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterNameSpinner.setAdapter(filterNamesAdapter);
    }

    /**
     * Creates a new adapter over filterOperators each time and attaches the operator listener
     * again. Product fields with a list operator, and Purchase Date with "is", make the value
     * field read-only; every other combination leaves it editable.
     */
    private void addFilterOperatorsSpinner() {
        filterOperatorsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filterOperators);
        filterOperatorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterOperatorSpinner.setAdapter(filterOperatorsAdapter);
        filterOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedOperator = (String) adapterView.getItemAtPosition(i);
                if ((filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Product Model") ||
                        filterNameSpinner.getSelectedItem().toString().contains("Product Category") ||
                        filterNameSpinner.getSelectedItem().toString().contains("Product SubCategory") ||
                        filterNameSpinner.getSelectedItem().toString().contains("Product Manufacturer")) &&
                        (selectedOperator.equalsIgnoreCase("in the following") || selectedOperator.equalsIgnoreCase("not in the following"))) {
                    setFilterValueFieldEditable(false);
                } else if (filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date")) {
                    if (selectedOperator.equalsIgnoreCase("is")) {
                        setFilterValueFieldEditable(false);
                    } else {
                        setFilterValueFieldEditable(true);
                    }
                } else {
                    setFilterValueFieldEditable(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Selecting position 0 fires the name listener when the position changes, which rebuilds the
     * operators. Emptying the field runs the watcher's empty branch. The chip list is hidden once
     * no chips remain.
     */
    private void clearFilters() {
        filterNameSpinner.setSelection(0);
        filterOperatorSpinner.setSelection(0);
        filterValueEt.setText("");
        if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0) {
            selectedFiltersRv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFilterEdit(final CampaignFilterModel filter, int position) {
        // Loads the chip's values back into the widgets for editing; isEdit keeps the current text
        // until it is overwritten with the chip's value.
        setFilters(filter, true);
        if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0) {
            selectedFiltersRv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFilterRemoved(CampaignFilterModel filter, int position) {
        // Only the widgets are reset here; the chip itself is handled by the adapter that calls
        // this.
        clearFilters();
    }

    /**
     * Needs a chip with a name and a value. The spinner selections are posted 1000 ms later so
     * they land after the name listener has rebuilt the operators. The operator is then found by
     * indexOf in the rebuilt list, and a missing operator gives -1. The operator list built here
     * mirrors the name listener, so the field type matches the chip.
     */
    private void setFilters(final CampaignFilterModel filter, boolean isEdit) {
        if (filter != null && filter.getFilterName() != null && filter.getFilterValue() != null) {
            if (!isEdit) {
                filterValueEt.setText("");
            }
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterNameSpinner.setSelected(false);
                    filterNameSpinner.setSelection(filterNames.indexOf(filter.getFilterName()), false);
                }
            }, 1000);
            filterOperators.clear();
            // Here Mobile and Email are matched with contains, whereas the name listener compares
            // exact labels; both give "is" only.
            if (filter.getFilterName().contains("Mobile") || filter.getFilterName().contains("Email") || filter.getFilterName().equalsIgnoreCase("Purchase Date")) {
                filterOperators.add("is");
                addFilterOperatorsSpinner();
                if (filter.getFilterName().contains("Purchase Date")) {
                    showDateSelection(true);
                } else {
                    showDateSelection(false);
                }
            } else if (filter.getFilterName().contains("Product Model") || filter.getFilterName().contains("Product Category")
                    || filter.getFilterName().contains("Product SubCategory") || filter.getFilterName().contains("Product Manufacturer")) {
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("in the following");
                filterOperators.add("is");
                filterOperators.add("is not");
                final Handler handler3 = new Handler();
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFilterOperatorsSpinner();
                    }
                }, 1000);
                showDateSelection(false);
                // Product chips open read-only. A tap opens the multi-choice dialog for that
                // field, but only while the operator spinner shows "in the following".
                setFilterValueFieldEditable(false);
                filterValueEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following")) {
                            if (filter.getFilterName().equalsIgnoreCase("Product Model")) {
                                setDataToMultiChoiceDialog(filterModels);
                            } else if (filter.getFilterName().contains("Product Category")) {
                                setDataToMultiChoiceDialog(filterProductCategories);
                            } else if (filter.getFilterName().contains("Product SubCategory")) {
                                setDataToMultiChoiceDialog(filterProductSubCategories);
                            } else if (filter.getFilterName().contains("Product Manufacturer")) {
                                setDataToMultiChoiceDialog(filterManufacturers);
                            }
                        }
                    }
                });
            } else {
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("is");
                filterOperators.add("is not");
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFilterOperatorsSpinner();
                    }
                }, 1000);
                showDateSelection(false);
            }
            if (filter.getOperator() != null) {
                final Handler intervalHandler = new Handler();
                intervalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterOperatorSpinner.setSelection(filterOperators.indexOf(filter.getOperator()));
                    }
                }, 1000);
            }
            // The field and currentFilter are seeded right away with the chip's values, before the
            // delayed spinner selections run.
            filterValueEt.setText(filter.getFilterValue());
            currentFilter = new CampaignFilterModel();
            currentFilter.setFilterName(filter.getFilterName());
            currentFilter.setFilterValue(filter.getFilterValue());
            if (filter.getOperator() != null) {
                currentFilter.setOperator(filter.getOperator());
            }
        }
    }

    /**
     * Creates a fresh model from the three widgets. The name stays the display label until the
     * save handler maps it to its backend key.
     */
    private void setCurrentFilter() {
        currentFilter = new CampaignFilterModel();
        if (filterNameSpinner != null && filterValueEt != null && filterOperatorSpinner != null) {
            final String filterName = filterNameSpinner.getSelectedItem().toString();
            currentFilter.setFilterName(filterName);
            currentFilter.setFilterValue(EditTextUtils.getText(filterValueEt));
            currentFilter.setOperator(filterOperatorSpinner.getSelectedItem().toString());
        }
    }

    /**
     * Fetches filter types and, when results come back, replaces filterNames and filterNamesMap
     * with the server's label-to-key pairs, dropping the defaults entirely. The spinner adapter is
     * then rebuilt on the UI thread. A null body, or a response without results, shows statusDesc;
     * parse errors are only printed.
     */
    private void getCampaignFilter() {
        final RestCall restCall = new RestCall();
        String RqUrl = DorbevioApplication.getApplication().getBackendUrl() + "/campaign/campaignFilterType";
        restCall.get(getActivity(), false, getResources().getString(R.string.please_wait), RqUrl, new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, final IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseObject, List<ErrorMessage> errors, String statusDesc) {
                dismissProgressDialog();
                if (responseObject != null) {
                    try {
                        ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(responseObject, ItemListFindResponse.class);
                        if (itemListFindResponse == null || itemListFindResponse.getResults() == null) {
                            AlertUtil.showAlert(getActivity(), screenTitle, statusDesc, DialogIconCodes.DIALOG_FAILED.getIconCode());
                        } else {
                            List<ItemList> list = itemListFindResponse.getResults();
                            filterNames = new ArrayList<>();
                            filterNamesMap = new LinkedHashMap<>();
                            for (ItemList filter : list) {
                                filterNames.add(filter.getValue());
                                filterNamesMap.put(filter.getValue(), filter.getKey());
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setFiltersAdapter();
                                }
                            });
                        }
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertUtil.showAlert(getActivity(), screenTitle, statusDesc, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Puts ten labels with their backend keys into the map, then rebuilds filterNames from
     * keySet() in insertion order, so "Name" comes first and "Purchase Date" last.
     */
    private void setDefaultFilterNames() {
        if (filterNames == null) {
            filterNames = new ArrayList<>();
        }
        filterNamesMap.put("Name", "p_ConsumerName");
        filterNamesMap.put("Mobile", "p_ConsumerMobile");
        filterNamesMap.put("Email", "p_ConsumerEmail");
        filterNamesMap.put("Product Model", "p_ProductModel");
        filterNamesMap.put("Product Category", "p_ProductCategory");
        filterNamesMap.put("Product SubCategory", "p_ProductSubCategory");
        filterNamesMap.put("City", "p_City");
        filterNamesMap.put("Pincode", "p_PinCode");
        filterNamesMap.put("Product Manufacturer", "p_Brand");
        filterNamesMap.put("Purchase Date", "p_PurchaseDate");
        filterNames = new ArrayList<>(filterNamesMap.keySet());
    }

    /**
     * Refills the same list in place with five operators; the name listener replaces them once a
     * filter name is chosen.
     */
    private void setDefaultFilterOperators() {
        if (filterOperators == null) {
            filterOperators = new ArrayList<>();
        }
        filterOperators.clear();
        filterOperators.add("is");
        filterOperators.add("contains");
        filterOperators.add("starts with");
        filterOperators.add("in the following");
        filterOperators.add("is not");
    }

    /**
     * Posts an empty mapping model with only the common fields, and fills the category,
     * subcategory and manufacturer lists used by the multi-choice dialog. Manufacturers are
     * deduplicated while they are read, and all three lists then go through
     * filterOutDuplicatesInList. Failures are only logged, and a failed result reads the first
     * error entry.
     */
    private void fetchCampaignFiltersData() {
        final PcPscMappingModel pcPscMappingModel = new PcPscMappingModel();
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            public void onFailure(Call call, final IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            public void onResponse(final RestCall.Result result, final String responseObject, final List<ErrorMessage> errors, final String statusDesc) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    LOG.d(TAG, errors.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, "" + responseObject);
                        final PcPscMappingModelFindResponse pcPscMappingModelFindResponse = JSONAdaptor.fromJSON(responseObject, PcPscMappingModelFindResponse.class);
                        final List<PcPscMappingModel> pcPscMappingModels = pcPscMappingModelFindResponse.getResults();
                        filterProductCategories = new ArrayList<>();
                        filterProductSubCategories = new ArrayList<>();
                        filterManufacturers = new ArrayList<>();
                        if (pcPscMappingModels != null && pcPscMappingModels.size() > 0) {
                            for (final PcPscMappingModel pcPscMapping : pcPscMappingModels) {
                                // Empty or null names are skipped, so the dialog never lists a
                                // blank category or subcategory.
                                if (pcPscMapping.getProductCategory() != null && pcPscMapping.getProductCategory().length() > 0) {
                                    filterProductCategories.add(pcPscMapping.getProductCategory());
                                }
                                if (pcPscMapping.getProductSubCategory() != null && pcPscMapping.getProductSubCategory().length() > 0) {
                                    filterProductSubCategories.add(pcPscMapping.getProductSubCategory());
                                }
                                if (pcPscMapping.getManufacturers() != null && pcPscMapping.getManufacturers().size() > 0) {
                                    for (final String manufacturer : pcPscMapping.getManufacturers()) {
                                        if (!filterManufacturers.contains(manufacturer)) {
                                            filterManufacturers.add(manufacturer);
                                        }
                                    }
                                }
                            }
                            if (filterProductCategories != null && filterProductCategories.size() > 0) {
                                filterOutDuplicatesInList(filterProductCategories);
                            }
                            if (filterProductSubCategories != null && filterProductSubCategories.size() > 0) {
                                filterOutDuplicatesInList(filterProductSubCategories);
                            }
                            if (filterManufacturers != null && filterManufacturers.size() > 0) {
                                filterOutDuplicatesInList(filterManufacturers);
                            }
                        }
                    } catch (final Exception ex) {
                        LOG.d(TAG, ex.getMessage());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(pcPscMappingModel);
            final String userPayload = JSONAdaptor.toJSON(pcPscMappingModel);
            final String url = DorbevioApplication.getApplication().getBackendUrl() + "/product/findPcPscMappings";
            restCall.post(getActivity(), false, "", url, userPayload);
        } catch (final IOException e) {
            LOG.d(TAG, e.getMessage());
        } catch (final DorbevioException e) {
            LOG.d(TAG, e.getMessage());
        }
    }

    /**
     * Posts the common fields to the products endpoint and collects the distinct non-empty values
     * as the options for the Product Model multi-choice dialog. Errors are only logged, and the
     * list stays null until a successful response arrives.
     */
    private void fetchProductModels() {
        final ItemList itemList = new ItemList();
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            public void onFailure(Call call, final IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            public void onResponse(final RestCall.Result result, final String responseObject, final List<ErrorMessage> errors, final String statusDesc) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    LOG.d(TAG, errors.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, "" + responseObject);
                        final ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(responseObject, ItemListFindResponse.class);
                        final List<ItemList> itemLists = itemListFindResponse.getResults();
                        filterModels = new ArrayList<>();
                        if (itemLists != null && itemLists.size() > 0) {
                            for (final ItemList list : itemLists) {
                                if (list.getValue() != null && list.getValue().length() > 0) {
                                    if (!filterModels.contains(list.getValue())) {
                                        filterModels.add(list.getValue());
                                    }
                                }
                            }
                            if (filterModels != null && filterModels.size() > 0) {
                                filterOutDuplicatesInList(filterModels);
                            }
                        }
                    } catch (final Exception ex) {
                        LOG.d(TAG, ex.getMessage());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(itemList);
            final String userPayload = JSONAdaptor.toJSON(itemList);
            final String url = DorbevioApplication.getApplication().getBackendUrl() + "/product/getProducts";
            restCall.post(getActivity(), false, "", url, userPayload);
        } catch (final IOException e) {
            LOG.d(TAG, e.getMessage());
        } catch (final DorbevioException e) {
            LOG.d(TAG, e.getMessage());
        }
    }

    /**
     * Does nothing for a null or empty list. Values already in the field are split as a comma list
     * and matching items start checked. For example, a field holding "A, B" gives ["A", "B"], so
     * items A and B are pre-selected and the rest are not.
     */
    private void setDataToMultiChoiceDialog(List<String> list) {
        hideSoftKeyPad();
        List<MultiChoiceItem> multiChoiceItemList;
        if (list != null && list.size() > 0) {
            multiChoiceItemList = new ArrayList<>();
            // Pre-select the values already entered in the filter field
            if (!EditTextUtils.getText(filterValueEt).isEmpty()) {
                List<String> selectedValues = csvToList(EditTextUtils.getText(filterValueEt));
                if (selectedValues != null && selectedValues.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        MultiChoiceItem item = new MultiChoiceItem();
                        item.setName(list.get(i));
                        if (selectedValues.contains(list.get(i))) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        multiChoiceItemList.add(item);
                    }
                } else {
                    for (String menu : list) {
                        MultiChoiceItem item = new MultiChoiceItem();
                        item.setName(menu);
                        item.setSelected(false);
                        multiChoiceItemList.add(item);
                    }
                }
            } else {
                for (String menu : list) {
                    MultiChoiceItem item = new MultiChoiceItem();
                    item.setName(menu);
                    item.setSelected(false);
                    multiChoiceItemList.add(item);
                }
            }
            showMultipleChoiceListDialog(multiChoiceItemList);
        }
    }

    /**
     * Shows a bottom sheet with the item list. Submit just closes it, keeping whatever the item
     * clicks wrote into the field, while cancel empties the field first. Both touch listeners act
     * on ACTION_UP and consume every event. An empty list shows the no-result text in place of the
     * list.
     */
    private void showMultipleChoiceListDialog(List<MultiChoiceItem> list) {
        hideSoftKeyPad();
        final DialogPlus multipleChoiceListDialog = DialogPlus.newDialog(getActivity())
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(R.layout.multi_choice_list_dialog_lay))
                .setCancelable(true)
                .setContentBackgroundResource(R.color.transparent)
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        dialogPlus.dismiss();
                    }
                })
                .create();
        multipleChoiceListDialog.show();
        View v = multipleChoiceListDialog.getHolderView();
        final AppCompatTextView noResultTv = (AppCompatTextView) v.findViewById(R.id.no_result_tv);
        final AppCompatTextView cancelTv = (AppCompatTextView) v.findViewById(R.id.cancel_filter_tv);
        final AppCompatTextView submitTv = (AppCompatTextView) v.findViewById(R.id.submit_filter_tv);
        final RecyclerView dialogLv = (RecyclerView) v.findViewById(R.id.dialog_lv);
        if (list != null && list.size() > 0) {
            noResultTv.setVisibility(View.GONE);
            dialogLv.setVisibility(View.VISIBLE);
            submitTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            multipleChoiceListDialog.dismiss();
                            break;
                    }
                    return true;
                }
            });

            cancelTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            filterValueEt.setText("");
                            multipleChoiceListDialog.dismiss();
                            break;
                    }
                    return true;
                }
            });
            MultiChoiceListDialogAdapter multiChoiceListDialogAdapter = new MultiChoiceListDialogAdapter(getActivity(), list, SellOtherProductsFragment.this);
            dialogLv.setAdapter(multiChoiceListDialogAdapter);
            dialogLv.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            noResultTv.setVisibility(View.VISIBLE);
            dialogLv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position, MultiChoiceItem item, String value) {
        // Clearing the field first runs the watcher's empty branch, which resets currentFilter.
        // The new value then rebuilds it through the non-empty branch.
        filterValueEt.setText("");
        filterValueEt.setText(value);
    }

    /**
     * Splits on commas and trims each part; empty or null input gives an empty list. set() does
     * not change the list's size, so changing elements inside the for-each does not throw
     * ConcurrentModificationException. For "a, b" the parts "a" and " b" become "a" and "b".
     */
    private ArrayList<String> csvToList(String csv) {
        ArrayList<String> list;
        if (csv != null && csv.length() > 0) {
            list = new ArrayList<>(Arrays.asList(csv.split(",")));
            if (list.size() > 0) {
                for (String v : list) {
                    list.set(list.indexOf(v), v.trim());
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    boolean setDataToModelAndProceed() {
        // Returns false unconditionally; this fragment submits through its save button handler
        // instead.
        return false;
    }

    /**
     * Deduplicates in place through a HashSet, so the list afterwards follows the set's iteration
     * order rather than its original order. For example, a list holding X, Y and X again ends with
     * two entries in an unspecified order. The same list object is returned.
     */
    private List<String> filterOutDuplicatesInList(List<String> list) {
        Set<String> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    @Override
    public boolean onBackPressed() {
        // A one-element array lets the anonymous listener write the flag. The method returns
        // before the dialog is answered, so the value returned is the initial true. Pressing OK
        // pops the back stack after 250 ms, or finishes the activity when the stack is empty.
        final boolean[] dismissFragment = {true};
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View v) {
                switch (v.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        dismissFragment[0] = false;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                    getActivity().finish();
                                }
                            }
                        }, 250);
                        break;
                    case R.id.negative_btn:
                        dialog.dismiss();
                        dismissFragment[0] = true;
                        break;
                }
            }
        };

        AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.issue_kit_back_pressed_message),
                getResources().getString(R.string.ok), getResources().getString(R.string.cancel), clickListener,
                DialogIconCodes.DIALOG_ALERT.getIconCode());

        return dismissFragment[0];
    }

    /**
     * Linear reverse lookup returning the first key whose value is equal to the given one, in the
     * map's iteration order. Objects.equals lets a null value match a null entry, and null is
     * returned when nothing matches. With filterNamesMap, "p_City" gives "City".
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Swaps a hint ending in an asterisk between the spinner's hint and its floating label as
     * focus changes. The label is shown while focused, and the hint comes back when focus leaves.
     */
    private void addMandateMarkToSpinnerHint(final MaterialSpinner spinner, final String hint) {
        final SpannableString hintSpan = new SpannableString(hint + "*");
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        hintSpan.setSpan(colorSpan, hintSpan.length() - 1, hintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spinner.setHint(hintSpan.toString());
        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    spinner.setFloatingLabelText(hintSpan.toString());
                    spinner.setHint("");
                } else {
                    spinner.setFloatingLabelText("");
                    spinner.setHint(hintSpan.toString());
                }
            }
        });
    }

    /**
     * Replaces each whitespace character with an underscore, where the escaped "\\_" in the
     * replacement stands for a literal underscore, then upper-cases the result. For example, "is
     * not" becomes "IS_NOT" and "contains" becomes "CONTAINS".
     */
    private String formatFilterOperator(String operator) {
        if (operator.contains(" ")) {
            operator = operator.replaceAll("\\s", "\\_");
        }
        return operator.toUpperCase();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // capturePhoto and browseFile both start with this request code, so results from either
        // arrive here.
        if (requestCode == ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            // The result extra is read as a Uri and its path used as a file path. A file that
            // exists and has an acceptable size is handed on; PDF paths get a null bitmap, and
            // images are decoded as ARGB_8888. A file that is too large is deleted and an alert
            // shown. A missing Uri or file shows a not-found alert.
            Uri photoUri = (Uri) data
                    .getParcelableExtra("CapturedPhotoResultOrFilePathTag");
            if (photoUri != null) {

                final File capturedImageFile = new File(photoUri.getPath());
                if (capturedImageFile.exists()) {
                    final String capturedImagefilePath = photoUri.getPath();
                    final File capturedFile = new File(capturedImagefilePath);

                    if (FileUtil.isFileSizeAcceptable(capturedFile)) {
                        if (!photoUri.getPath().contains(".pdf")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            updateImage(BitmapFactory.decodeFile(capturedImagefilePath, options), capturedImagefilePath);
                        } else {
                            updateImage(null, capturedImagefilePath);
                        }
                    } else {
                        if (capturedFile.exists()) {
                            capturedFile.delete();
                        }
                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), getResources().getString(R.string.max_file_length_warning_msg),
                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), "Could not find the profile pic.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            } else {
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), "Could not find the profile pic.", DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }
    }

    /**
     * Searches by the "model" property and asks for page 1 with a page size of 10, so the dialog
     * lists at most ten matches. needDialog shows a progress dialog through the activity, and
     * every outcome dismisses it. Results go to updateUIWithProductModels, and a null or empty
     * result shows the no-products dialog.
     */
    private void getProductModels(String productName, boolean needDialog) {
        if (needDialog) {
            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(),
                    "Fetching products. Please wait...");
        }
        final EntitySearchRequest searchRequest = new EntitySearchRequest();
        final SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setPropertyName("model");
        searchCriteria.setPropertyValue(productName);
        final List<SearchCriteria> searchCriterias = new ArrayList<>();
        searchCriterias.add(searchCriteria);
        searchRequest.setSearchCriteriaList(searchCriterias);
        searchRequest.setPageNumber(1);
        searchRequest.setPageSize(10);
        searchRequest.setSkipPagination(false);
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseObject, List<ErrorMessage> errorMessages, String message) {
                if (result == RestCall.Result.FAILED
                        || result == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), screenTitle,
                            errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    try {
                        LOG.d(TAG, "" + responseObject);
                        final ProductModelFindResponse productModelFindResponse = JSONAdaptor.fromJSON(responseObject, ProductModelFindResponse.class);
                        if (productModelFindResponse != null) {
                            final List<ProductModel> productModels = productModelFindResponse.getResults();
                            if (productModels != null && productModels.size() > 0) {
                                updateUIWithProductModels(productModels);
                            } else {
                                showNoProductsDialog();
                            }
                        } else {
                            showNoProductsDialog();
                        }
                    } catch (final Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), screenTitle,
                                e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(searchRequest);
            final String userPayload = JSONAdaptor.toJSON(searchRequest);
            final String URL = DorbevioApplication.getApplication().getBackendUrl() + "/product/searchModelNo";
            restCall.post(getActivity(), false, "Fetching products. Please wait...",
                    URL, userPayload);
        } catch (final IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle,
                    e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (final DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle,
                    e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Replaces queryModels with the new results and builds one "model - manufacturer" label per
     * product in the same order. The model dialog opens only when at least one label exists.
     */
    private void updateUIWithProductModels(final List<ProductModel> productModels) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (productModels != null && productModels.size() > 0) {
                    queryModels = new ArrayList<>();
                    queryModels.addAll(productModels);
                    modelsArray = new String[queryModels.size()];
                    for (int i = 0; i < queryModels.size(); i++) {
                        final ProductModel product = queryModels.get(i);
                        modelsArray[i] = product.getModel() + " - " + product.getManufacturerName();
                    }
                    if (modelsArray != null && modelsArray.length > 0) {
                        showModelNumbersMasterData();
                    } else {
                        showNoProductsDialog();
                    }
                } else {
                    showNoProductsDialog();
                }
            }
        });
    }

    /**
     * The labels are sorted case-insensitively before display, but the pick is resolved by its
     * label and not by position, so sorting does not change which product is found. A value
     * starting with a special character is refused and the field emptied; any other value fills
     * the field and sets selectedModel and selectedProductModel.
     */
    private void showModelNumbersMasterData() {
        if (modelsArray == null) {
            modelsArray = new String[0];
        }
        selectProductModelDialog = new CommonSearchFilterWithKeyValueDialog((BaseFragmentActivity) getActivity(), new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String value) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                try {
                    if (value != null && value.length() > 0 && Util.isStartsWithSpecialChar(value)) {
                        selectedModel = null;
                        selectProductModelDialog = null;
                        selectModelEt.setText("");
                        AlertUtil.showAlert(getActivity(), screenTitle, "Model number should not start with special character.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else {
                        selectedModel = null;
                        selectProductModelDialog = null;
                        selectModelEt.setText(value);
                        selectedModel = value;
                        selectedProductModel = getProductByModelName(queryModels, selectedModel);
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    AlertUtil.showAlert(getActivity(), screenTitle, ex.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String value) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                selectedModel = null;
                selectProductModelDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean isCustom, String value) {

            }

        }, CollectionsUtil.sortCaseInsensitive(modelsArray), DIALOG_MODEL_TITLE, false, true);
        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
        selectProductModelDialog.show();
    }

    /**
     * Returns the first product whose model and manufacturer name equal the two halves of the
     * label split on " - ", or null. For example, "M1 - Maker" gives ["M1", "Maker"]. A label
     * without "-" never matches, and a null product list gives null.
     */
    private ProductModel getProductByModelName(List<ProductModel> productModels, final String modelName) {
        ProductModel productModel = null;
        if (productModels != null) {
            final Optional<ProductModel> product = FluentIterable.from(productModels).firstMatch(new Predicate<ProductModel>() {
                public boolean apply(final ProductModel productModel) {
                    return modelName.contains("-") && productModel.getModel().equals(modelName.split(" - ")[0])
                            && productModel.getManufacturerName().equals(modelName.split(" - ")[1]);
                }
            });
            if (product.isPresent()) {
                productModel = product.get();
            }
        }
        return productModel;
    }

    /**
     * Tells the user the search returned no products; its OK button only closes the dialog.
     */
    void showNoProductsDialog() {
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View v) {
                switch (v.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertUtil.showAlert(getActivity(), screenTitle, getActivity().getResources().getString(R.string.no_products),
                getActivity().getResources().getString(R.string.ok), clickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, final int alertCode) {

    }

}
