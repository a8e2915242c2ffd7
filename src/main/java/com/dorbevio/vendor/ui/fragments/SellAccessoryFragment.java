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
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModelFindResponse;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ItemList;
import com.dorbevio.vendor.model.newapis.ItemListFindResponse;
import com.dorbevio.vendor.model.newapis.PcPscMappingModel;
import com.dorbevio.vendor.model.newapis.PcPscMappingModelFindResponse;
import com.dorbevio.vendor.model.newapis.PurchasePlanModel;
import com.dorbevio.vendor.model.newapis.SellConfigurationModel;
import com.dorbevio.vendor.model.newapis.SellConfigurationModelResponse;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.AccessoriesAdapter;
import com.dorbevio.vendor.ui.custom.adapters.CampaignUserFiltersAdapter;
import com.dorbevio.vendor.ui.custom.adapters.MultiChoiceListDialogAdapter;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.screens.SellAccessoriesActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.util.AccessPreferences;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the listener for three adapters: audience filter edit/remove, taps in the multi-choice
 * option dialog, and accessory edit/remove. Each callback only changes the entry fields or the
 * shared lists held in the fields below.
 */
public class SellAccessoryFragment extends BaseAbstractFragment implements CampaignUserFiltersAdapter.CampaignFilterListener, MultiChoiceListDialogAdapter.ItemClickListener, AccessoriesAdapter.AccessoryEditListener {

    public static final String TAG = SellAccessoryFragment.class.getName();
    private String screenTitle;
    private RelativeLayout addAccessoryImageRl, editAccessoryImageRl, filtersLayout;
    private AppCompatImageView editAccessoryImageIv;
    private AppCompatImageView accessoryImageIv;
    private TextInputLayout descriptionInputLayout;
    private TextInputEditText descriptionInputEt;
    private TextInputLayout priceInputLayout;
    private TextInputEditText priceInputEt;
    private TextInputLayout titleInputLayout;
    private TextInputEditText titleInputEt;
    private MaterialSpinner productSp, filterNameSpinner, filterOperatorSpinner;
    private RadioGroup userSegmentRG;
    private AppCompatRadioButton allUsersRB, consumersRB;
    private AppCompatButton addButton, addAnotherAccessoryButton;
    private View v;
    /**
     * Display labels for the product spinner, rebuilt from productMap's values each time a kit is
     * processed in getAllDksForConsumer.
     */
    private String[] products;
    /**
     * Kit chosen in the product spinner, or restored by onAccessoryEdit. It stays null until a
     * choice is made, and both validators stop at that point with a product error.
     */
    private DigitalKitModel selectedDXCard;
    private List<DigitalKitModel> productsFetched;
    private ArrayAdapter<String> productAdapter;
    /**
     * Maps kit guid to its spinner label ("Manufacturer - Model"). A spinner selection is turned
     * back into a guid with getKeyByValue, and dxCardsMap then gives the kit itself.
     */
    private HashMap<String, String> productMap = new HashMap<>();
    private HashMap<String, DigitalKitModel> dxCardsMap = new HashMap<>();

    /**
     * Absolute path of the copy made by UpdateImage. ProcessUpdatedAccessoryImage reads it to
     * build the document.
     */
    private String accessoryImageFilePath;
    /**
     * Set when the image being deleted had only a remote path, so it exists solely on the server.
     * A later local delete then also raises isAccessoryImageUpdated.
     */
    private boolean serverImageMarkedDeleted;
    private boolean isAccessoryImageUpdated;
    /**
     * Set to the accessory image document code when the image control is tapped.
     * clearAccessoryFields and the delete handler compare against it to decide whether to reset
     * the placeholder.
     */
    private Integer documentType;
    private String documentTypeString;
    private DocumentModel selectedDocument;
    private RecyclerView selectedFiltersRv;
    private CampaignUserFiltersAdapter campaignUserFiltersAdapter;
    private List<String> filterNames;
    private ArrayAdapter<String> filterNamesAdapter;
    private List<String> filterOperators;
    /**
     * Filter being composed in the entry row. setCurrentFilter rebuilds it from the spinners and
     * the text on every non-empty change, and it is replaced by an empty model when the text is
     * cleared or after the filter is added.
     */
    private CampaignFilterModel currentFilter;
    private ArrayAdapter<String> filterOperatorsAdapter;
    private AppCompatEditText filterValueEt;
    private AppCompatTextView addAnotherFilterTv;
    private RadioGroup fromRG;
    private AppCompatRadioButton fromAllRB, fromAnyRB;
    private CardView accessoriesCv;
    private RecyclerView accessoriesRv;
    private AccessoriesAdapter accessoriesAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * 1 means all users and 2 means consumers, set by the user segment radio group. Only 2 makes
     * the save path attach a predicate and filters.
     */
    private Integer targetedAudience = 1;
    /**
     * Predicate sent with consumer filters: "ALL" or "ANY", chosen with fromRG.
     */
    private String predicateValue = "ALL";
    /**
     * Used both as the configuration's sell type and as each plan's purchase type.
     */
    private static String purchaseType = "ACCESORIES";
    /**
     * Every plan built by addAccessoryToList is appended here, and the save request sends this
     * list. onAccessoryRemoved takes entries out again with remove(Object).
     */
    private List<PurchasePlanModel> accessoriesAdded;
    /**
     * Per-user folder read from preferences keyed by the account's mobile number, falling back to
     * the application's default folder for that number. viewAccessoryImage downloads remote images
     * into it.
     */
    private String applicationUserFolderPath = AccessPreferences.get(DorbevioApplication.getContext(), Application.getInstance().getMobileNumber(), DorbevioApplication.getDefaultApplicationUserFolderPath(Application.getInstance().getMobileNumber()));
    /**
     * Filter display label mapped to server key. The insertion order of the LinkedHashMap gives
     * the spinner order in setDefaultFilterNames, and getCampaignFilter replaces the map with the
     * server's own pairs.
     */
    private Map<String, String> filterNamesMap = new LinkedHashMap<>();
    /**
     * Option lists for "in the following" filters, filled by fetchProductModels and
     * fetchCampaignFiltersData when their responses arrive. Until then they are null, and
     * setDataToMultiChoiceDialog shows nothing for a null list.
     */
    private List<String> filterModels;
    private List<String> filterProductCategories;
    private List<String> filterProductSubCategories;
    private List<String> filterManufacturers;

    /**
     * Override methods
     **/
    @Override
    public void onFilterEdit(CampaignFilterModel campaignFilterModel, int position) {
        // Passing true keeps the value field from being blanked before setFilters writes the
        // edited filter's value into it. The list is then hidden if the adapter reports no filters
        // left.
        setFilters(campaignFilterModel, true);
        if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0)
            selectedFiltersRv.setVisibility(View.GONE);
    }

    @Override
    public void onFilterRemoved(CampaignFilterModel campaignFilterModel, int position) {
        // Resets name, operator and value in the entry row; clearFilters also hides the filter
        // list once it is empty.
        clearFilters();
    }

    @Override
    public void onItemClick(View view, int position, MultiChoiceItem item, String dataClicked) {
        // Setting "" first runs the empty branch of the value watcher, which resets currentFilter.
        // Setting dataClicked then runs the non-empty branch, which rebuilds currentFilter from
        // the spinners plus this text.
        filterValueEt.setText("");
        filterValueEt.setText(dataClicked);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is kept in the field v, and initViews looks up every control from it.
        v = inflater.inflate(R.layout.fragment_sell_accessory, container, false);
        screenTitle = getResources().getString(R.string.add_accessory_label);
        // initViews must run first because every later call touches the views it finds.
        // setDefaultFilterNames and setDefaultFilterOperators must run before setFiltersAdapter
        // and addFilterOperatorsSpinner, which bind those lists. The four network calls finish
        // later, in any order.
        initViews(v);
        getAllDksForConsumer();
        setDefaultFilterNames();
        setDefaultFilterOperators();
        fetchCampaignFiltersData();
        fetchProductModels();
        getCampaignFilter();
        // Starts with a plain editable value field: no compound icons and no click handler.
        showDateSelection(false);
        // Both the empty-image panel and the edit icon share one listener, which branches on the
        // view id.
        addAccessoryImageRl.setOnClickListener(addCaptureImageListener);
        editAccessoryImageIv.setOnClickListener(addCaptureImageListener);

        // Choosing consumers reveals the filter section and sets targetedAudience to 2; choosing
        // all users hides it and sets 1.
        userSegmentRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all_users:
                        filtersLayout.setVisibility(View.GONE);
                        targetedAudience = 1;
                        break;
                    case R.id.rb_consumers:
                        filtersLayout.setVisibility(View.VISIBLE);
                        targetedAudience = 2;
                        break;
                    default:
                        break;
                }
            }
        });

        // The "all" or "any" choice is only read at save time, and only when consumers are
        // targeted.
        fromRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_from_all:
                        predicateValue = "ALL";
                        break;
                    case R.id.rb_from_any:
                        predicateValue = "ANY";
                        break;
                    default:
                        break;
                }
            }
        });

        // Binds the default labels now. getCampaignFilter rebinds with the server list if that
        // call succeeds.
        setFiltersAdapter();

        // Each filter name selection rebuilds the operator list and rebinds the operator spinner,
        // so the operators offered always depend on the chosen name.
        filterNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                final String selectedFilterName = (String) adapterView.getItemAtPosition(position);
                if (filterOperators == null)
                    filterOperators = new ArrayList<>();
                filterOperators.clear();

                // Mobile, Email and Purchase Date get only "is". Purchase Date also turns the
                // value field into a date picker opened from its right-hand icon.
                if (selectedFilterName.equalsIgnoreCase("Mobile") || selectedFilterName.equalsIgnoreCase("Email") || selectedFilterName.equalsIgnoreCase("Purchase Date")) {
                    filterOperators.add("is");
                    addFilterOperatorsSpinner();
                    if (selectedFilterName.equalsIgnoreCase("Purchase Date"))
                        showDateSelection(true);
                    else
                        showDateSelection(false);
                } else if (selectedFilterName.equalsIgnoreCase("Product Model") || selectedFilterName.contains("Product Category") || selectedFilterName.contains("Product SubCategory") || selectedFilterName.contains("Product Manufacturer")) {
                    // Product model, category, subcategory and manufacturer names get five
                    // operators, including the list operator "in the following". Only "Product
                    // Model" needs an exact match; the other three are matched with contains().
                    filterOperators.add("contains");
                    filterOperators.add("starts with");
                    filterOperators.add("in the following");
                    filterOperators.add("is");
                    filterOperators.add("is not");
                    addFilterOperatorsSpinner();
                    showDateSelection(false);
                    // Reads the operator spinner's current item right after rebinding. A list
                    // operator makes the value field read-only so it can only be filled from the
                    // option dialog.
                    if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following"))
                        setFilterValueFieldEditable(false);
                    else
                        setFilterValueFieldEditable(true);
                    // The listener captures this selection's name, so a tap opens the option list
                    // for that name only. It acts only while a list operator is selected. The
                    // other branches call showDateSelection(false), which removes this listener.
                    filterValueEt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following")) {
                                if (selectedFilterName.equalsIgnoreCase("Product Model"))
                                    setDataToMultiChoiceDialog(filterModels);
                                else if (selectedFilterName.contains("Product Category"))
                                    setDataToMultiChoiceDialog(filterProductCategories);
                                else if (selectedFilterName.contains("Product SubCategory"))
                                    setDataToMultiChoiceDialog(filterProductSubCategories);
                                else if (selectedFilterName.contains("Product Manufacturer"))
                                    setDataToMultiChoiceDialog(filterManufacturers);
                            }
                        }
                    });
                } else {
                    // Every other name, such as Name, City, Pincode or any server-provided label,
                    // gets four text operators and a plain field.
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
                // With nothing selected, falls back to the same four text operators without
                // changing date mode.
                if (filterOperators == null)
                    filterOperators = new ArrayList<>();
                filterOperators.clear();
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("is");
                filterOperators.add("is not");
                addFilterOperatorsSpinner();
            }
        });

        // Initial bind with the list from setDefaultFilterOperators. The name spinner's first
        // selection event later replaces it with that name's operators.
        addFilterOperatorsSpinner();

        // Keeps currentFilter, the add-filter label and the date icon in step with the value text.
        filterValueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For a non-empty value, the label changes to "add filter", currentFilter is
                // rebuilt, and the activity clears any error on the field. For Purchase Date with
                // "is", the close icon replaces the calendar so the next icon tap clears the date.
                if (s.length() > 0) {
                    addAnotherFilterTv.setText(getResources().getString(R.string.add_filter));
                    setCurrentFilter();
                    ((SellAccessoriesActivity) getActivity()).removeEditTextError(filterValueEt);

                    if (filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date") && filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("is"))
                        filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);

                } else if (s.length() == 0) {
                    // For an empty value, the draft filter is dropped and, in date mode, the
                    // calendar icon comes back so a tap opens the picker again.
                    addAnotherFilterTv.setText(getResources().getString(R.string.add_another_label));
                    currentFilter = new CampaignFilterModel();

                    if (filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date") && filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("is"))
                        filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
                }
            }
        });

        // Both adapters exist from here on. isDataValid, the add-filter click and the save path
        // read getFilters() and getAccessories() from them.
        campaignUserFiltersAdapter = new CampaignUserFiltersAdapter(getActivity(), this);
        selectedFiltersRv.setAdapter(campaignUserFiltersAdapter);

        accessoriesAdded = new ArrayList<>();
        accessoriesAdapter = new AccessoriesAdapter(getActivity(), this);
        accessoriesRv.setAdapter(accessoriesAdapter);

        // Moves the typed filter into the list below. An empty value is rejected with an error and
        // nothing else changes.
        addAnotherFilterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditTextUtils.getText(filterValueEt).length() <= 0) {
                    filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                    return;
                } else if (campaignUserFiltersAdapter == null) {
                    campaignUserFiltersAdapter = new CampaignUserFiltersAdapter(getActivity(), SellAccessoryFragment.this);
                    selectedFiltersRv.setAdapter(campaignUserFiltersAdapter);
                }
                // Snapshot of the current spinner selections and text, taken just before the
                // duplicate check so it matches what is on screen.
                setCurrentFilter();
                if (campaignUserFiltersAdapter.getFilters().size() > 0) {
                    boolean isDuplicate = false;
                    for (int i = 0; i < campaignUserFiltersAdapter.getFilters().size(); i++) {
                        CampaignFilterModel existingFilterModel = campaignUserFiltersAdapter.getFilters().get(i);
                        // A filter is a duplicate only when name, value and operator all match
                        // exactly, case included. For example, Name contains "abc" added twice is
                        // rejected, while Name is "abc" next to Name contains "abc" is allowed.
                        if (existingFilterModel.getFilterName().equals(currentFilter.getFilterName()) && existingFilterModel.getFilterValue().equals(currentFilter.getFilterValue()) && existingFilterModel.getOperator().equals(currentFilter.getOperator())) {
                            filterValueEt.setError(getResources().getString(R.string.filter_value_already_taken));
                            currentFilter = new CampaignFilterModel();
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate)
                        campaignUserFiltersAdapter.addFilter(currentFilter);
                } else {
                    campaignUserFiltersAdapter.addFilter(currentFilter);
                }
                // The list is shown once it holds a filter; clearFilters hides it again only when
                // it is empty.
                if (campaignUserFiltersAdapter.getFilters().size() > 0)
                    selectedFiltersRv.setVisibility(View.VISIBLE);
                // clearFilters sets the value to "", and the watcher resets currentFilter again
                // through its empty branch.
                currentFilter = new CampaignFilterModel();
                clearFilters();
            }
        });

        // Queues the form as one accessory and keeps the selected product, so several accessories
        // can be added for it. The field-only checks in isAccessoryValid apply, and audience
        // filters are not checked here.
        addAnotherAccessoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAccessoryValid()) {
                    if (accessoriesAdapter == null) {
                        accessoriesAdapter = new AccessoriesAdapter(getActivity(), SellAccessoryFragment.this);
                        accessoriesRv.setAdapter(accessoriesAdapter);
                    }

                    boolean isDuplicate = false;
                    if (accessoriesAdapter.getAccessories().size() > 0) {
                        for (int i = 0; i < accessoriesAdapter.getAccessories().size(); i++) {
                            PurchasePlanModel pgm = accessoriesAdapter.getAccessories().get(i);
                            // Within the list, a duplicate means the same kit guid and exactly the
                            // same title. The same title under another product is accepted.
                            if (pgm.getDXCardGuid().equals(selectedDXCard.getGuid()) && pgm.getName().equals(EditTextUtils.getText(titleInputEt))) {
                                isDuplicate = true;
                                break;
                            }
                        }
                        if (isDuplicate)
                            titleInputLayout.setError(getResources().getString(R.string.accessory_with_same_name_exist_for_selected_product));
                        else {
                            // addAccessoryToList appends the plan to accessoriesAdded and returns
                            // it, so the same object is shown in the adapter. Clearing afterwards
                            // also drops selectedDocument, so the next accessory starts with no
                            // image.
                            accessoriesAdapter.addAccessory(addAccessoryToList());
                            clearAccessoryFields();
                        }
                    } else {
                        accessoriesAdapter.addAccessory(addAccessoryToList());
                        clearAccessoryFields();
                    }
                    if (accessoriesAdapter.getAccessories().size() > 0)
                        accessoriesCv.setVisibility(View.VISIBLE);
                }
            }
        });

        // Save: validates, adds the form's accessory as the final plan, then builds the request.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDataValid also requires the form to hold a complete accessory. That accessory
                // is always appended at save, even when earlier ones were queued.
                if (isDataValid()) {
                    SellConfigurationModel sellConfigurationModel = new SellConfigurationModel();
                    // The whole configuration takes product guid and model number from the
                    // currently selected kit.
                    sellConfigurationModel.setProductGuid(selectedDXCard.getProductGuid());
                    sellConfigurationModel.setProductName(selectedDXCard.getProductModelNumber());
                    sellConfigurationModel.setSellType(purchaseType);
                    boolean isDuplicate = false;
                    if (accessoriesAdapter.getAccessories().size() > 0) {
                        for (int i = 0; i < accessoriesAdapter.getAccessories().size(); i++) {
                            PurchasePlanModel pgm = accessoriesAdapter.getAccessories().get(i);
                            if (pgm.getDXCardGuid().equals(selectedDXCard.getGuid()) && pgm.getName().equals(EditTextUtils.getText(titleInputEt))) {
                                isDuplicate = true;
                                break;
                            }
                        }
                        if (isDuplicate) {
                            titleInputLayout.setError(getResources().getString(R.string.accessory_with_same_name_exist_for_selected_product));
                            return;
                        } else {
                            // The last accessory goes only into accessoriesAdded, not into the
                            // on-screen adapter, and the return value is not needed.
                            addAccessoryToList();
                        }
                    } else {
                        addAccessoryToList();
                    }
                    // The kit guid is cleared on every queued plan before sending. Inside this
                    // fragment it is read by the duplicate checks and by onAccessoryEdit.
                    for (int i = 0; i < accessoriesAdded.size(); i++) {
                        final PurchasePlanModel purchasePlanModel = accessoriesAdded.get(i);
                        purchasePlanModel.setDXCardGuid(null);
                    }
                    sellConfigurationModel.setPlanModels(accessoriesAdded);
                    if (targetedAudience == 2) {
                        sellConfigurationModel.setPredicate(predicateValue);
                        List<CampaignFilterModel> newList = new ArrayList<>();
                        if (campaignUserFiltersAdapter != null && campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() > 0) {
                            // Each filter object held by the adapter is changed in place. Its
                            // display label becomes the server key from filterNamesMap, which
                            // gives null for a label the map does not hold.
                            for (CampaignFilterModel model : campaignUserFiltersAdapter.getFilters()) {
                                String filterName = filterNamesMap.get(model.getFilterName());
                                model.setFilterName(filterName);
                                model.setFilterValue(model.getFilterValue());
                                // Mobile values get the account's ISD code and an underscore in
                                // front, so "12345" with code "91" is sent as "91_12345".
                                if (filterName != null && filterName.equalsIgnoreCase("p_ConsumerMobile"))
                                    model.setFilterValue(Application.getInstance().getIsdCode() + "_" + model.getFilterValue());
                                // A purchase date typed as dd-MM-yyyy is sent as epoch
                                // milliseconds in text form. A value without "-" is left as it is.
                                if (filterName != null && filterName.equalsIgnoreCase("p_PurchaseDate") && model.getFilterValue().contains("-")) {
                                    long dateTime = DateUtil.getDateTimeInMillis(model.getFilterValue(), "dd-MM-yyyy");
                                    model.setFilterValue(String.valueOf(dateTime));
                                }
                                // The list operator becomes "IN_THE_FOLLOWING" and all spaces are
                                // removed from the list, so "A, B" is sent as "A,B".
                                // formatFilterOperator then turns "starts with" into "STARTS_WITH"
                                // and "is" into "IS".
                                if (model.getOperator().equalsIgnoreCase("in the following")) {
                                    model.setOperator("IN_THE_FOLLOWING");
                                    model.setFilterValue(model.getFilterValue().replaceAll(" ", ""));
                                }
                                model.setOperator(formatFilterOperator(model.getOperator()));
                                newList.add(model);
                            }
                        }
                        // A filter still sitting in the entry row, never added to the list, is
                        // sent as well. Its operator is read again from the spinner, and its date
                        // is converted without the "-" check used above.
                        if (currentFilter != null && !EditTextUtils.getText(filterValueEt).isEmpty()) {
                            String filterName = filterNamesMap.get(currentFilter.getFilterName());
                            currentFilter.setFilterName(filterName);
                            currentFilter.setOperator(filterOperatorSpinner.getSelectedItem().toString());
                            if (filterName != null && filterName.equalsIgnoreCase("p_ConsumerMobile"))
                                currentFilter.setFilterValue(Application.getInstance().getIsdCode() + "_" + currentFilter.getFilterValue());
                            if (filterName != null && filterName.equalsIgnoreCase("p_PurchaseDate")) {
                                long dateTime = DateUtil.getDateTimeInMillis(currentFilter.getFilterValue(), "dd-MM-yyyy");
                                currentFilter.setFilterValue(String.valueOf(dateTime));
                            }
                            if (currentFilter.getOperator().equalsIgnoreCase("in the following")) {
                                currentFilter.setOperator("IN_THE_FOLLOWING");
                                currentFilter.setFilterValue(currentFilter.getFilterValue().replaceAll(" ", ""));
                            }
                            currentFilter.setOperator(formatFilterOperator(currentFilter.getOperator()));
                            newList.add(currentFilter);
                        }
                        sellConfigurationModel.setFilters(newList);
                    } else {
                        // For all users, the filter list is sent empty rather than left unset.
                        sellConfigurationModel.setFilters(new ArrayList<>());
                    }
                    // The request is posted from addAccessory; its callbacks handle success and
                    // failure.
                    addAccessory(sellConfigurationModel);
                }
            }
        });

        return v;
    }

    /**
     * Resets the form for the next accessory; the product selection and the audience filters stay
     * as they are.
     */
    private void clearAccessoryFields() {
        titleInputEt.setText("");
        priceInputEt.setText("");
        descriptionInputEt.setText("");
        serverImageMarkedDeleted = false;
        isAccessoryImageUpdated = false;
        // Puts the placeholder back and shows the add panel again, but only when the last image
        // action was for the accessory image document type.
        if (documentType == DocumentType.ACCESSORY_IMAGE.getCode()) {
            accessoryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
            addAccessoryImageRl.setVisibility(View.VISIBLE);
            editAccessoryImageRl.setVisibility(View.GONE);
        }
        selectedDocument = null;
    }

    /**
     * Builds one plan from the selected kit and the current field values, and appends it to
     * accessoriesAdded as a side effect. Callers that add it to the adapter use the returned
     * object.
     */
    private PurchasePlanModel addAccessoryToList() {
        PurchasePlanModel purchasePlanModel = new PurchasePlanModel();
        purchasePlanModel.setDXCardGuid(selectedDXCard.getGuid());
        purchasePlanModel.setPsc(selectedDXCard.getProductSubCategoryGuid());
        purchasePlanModel.setModel(selectedDXCard.getProductModelNumber());
        if (purchaseType != null && purchaseType.length() > 0)
            purchasePlanModel.setPurchaseType(purchaseType);
        purchasePlanModel.setName(EditTextUtils.getText(titleInputEt));
        // Price and description are set only when their fields are non-empty; the validators have
        // already required both.
        if (!EditTextUtils.isEmpty(priceInputEt))
            purchasePlanModel.setPrice(Double.parseDouble(EditTextUtils.getText(priceInputEt)));
        if (!EditTextUtils.isEmpty(descriptionInputEt))
            purchasePlanModel.setDescription(EditTextUtils.getText(descriptionInputEt));
        // Attaches the image only when it is a NEW document that carries base64 data, which is
        // what ProcessUpdatedAccessoryImage produces. A document restored through onAccessoryEdit
        // is attached only if it still meets these conditions.
        if (selectedDocument != null && selectedDocument.getDocumentStatus() == com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode() && selectedDocument.getDocumentData() != null && selectedDocument.getDocumentData().length() > 0)
            purchasePlanModel.setDocumentModel(selectedDocument);

        purchasePlanModel.setType(ApplicationConstants.TYPE_PARTNER);
        // The partner name comes from the hosting activity, which is expected to be
        // SellAccessoriesActivity, as the cast requires.
        purchasePlanModel.setPartnerName(((SellAccessoriesActivity) getActivity()).getBusinessName());

        accessoriesAdded.add(purchasePlanModel);
        return purchasePlanModel;
    }

    private void initViews(View v) {
        // The negative state_checked entry matches unchecked buttons and comes first, so unchecked
        // buttons use the not-selected colour and checked ones the selected colour.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{getResources().getColor(R.color.radio_button_not_selected), getResources().getColor(R.color.radio_button_selected)});
        productSp = (MaterialSpinner) v.findViewById(R.id.for_product_sp);
        // Mandatory labels get a red asterisk. Spinners are handled by
        // addMandateMarkToSpinnerHint, text fields by addMandateMarkToEditTextHint.
        addMandateMarkToSpinnerHint(productSp, getResources().getString(R.string.for_product));
        titleInputLayout = (TextInputLayout) v.findViewById(R.id.input_lay_name);
        titleInputEt = (TextInputEditText) v.findViewById(R.id.input_name);
        addMandateMarkToEditTextHint(titleInputLayout, titleInputEt, getResources().getString(R.string.title_label));
        priceInputLayout = (TextInputLayout) v.findViewById(R.id.input_lay_price);
        priceInputEt = (TextInputEditText) v.findViewById(R.id.input_price);
        addMandateMarkToEditTextHint(priceInputLayout, priceInputEt, getResources().getString(R.string.price_block_title) + " " + Util.getCurrencySymbol());
        descriptionInputLayout = (TextInputLayout) v.findViewById(R.id.input_lay_description);
        descriptionInputEt = (TextInputEditText) v.findViewById(R.id.input_description);
        addMandateMarkToEditTextHint(descriptionInputLayout, descriptionInputEt, getResources().getString(R.string.description_hint));
        addAccessoryImageRl = (RelativeLayout) v.findViewById(R.id.add_accessory_image_rl);
        editAccessoryImageRl = (RelativeLayout) v.findViewById(R.id.edit_accessory_image_rl);
        editAccessoryImageRl.setVisibility(View.GONE);
        editAccessoryImageIv = (AppCompatImageView) v.findViewById(R.id.edit_accessory_image_iv);
        accessoryImageIv = (AppCompatImageView) v.findViewById(R.id.accessory_image_iv);
        // The hosting activity is asked to clear the error on each mandatory field; the code it
        // runs for this is in the activity.
        addButton = (AppCompatButton) v.findViewById(R.id.save_button);
        ((SellAccessoriesActivity) getActivity()).checkAndRemoveEditTextError(titleInputEt, titleInputLayout);
        ((SellAccessoriesActivity) getActivity()).checkAndRemoveEditTextError(priceInputEt, priceInputLayout);
        ((SellAccessoriesActivity) getActivity()).checkAndRemoveEditTextError(descriptionInputEt, descriptionInputLayout);
        userSegmentRG = (RadioGroup) v.findViewById(R.id.user_segment_rg);

        allUsersRB = (AppCompatRadioButton) v.findViewById(R.id.rb_all_users);
        allUsersRB.setSupportButtonTintList(colorStateList);

        consumersRB = (AppCompatRadioButton) v.findViewById(R.id.rb_consumers);
        consumersRB.setSupportButtonTintList(colorStateList);

        filtersLayout = (RelativeLayout) v.findViewById(R.id.filters_layout);
        // The filter section stays hidden until the consumers segment is chosen.
        filtersLayout.setVisibility(View.GONE);

        fromRG = (RadioGroup) v.findViewById(R.id.from_rg);

        fromAllRB = (AppCompatRadioButton) v.findViewById(R.id.rb_from_all);
        fromAllRB.setSupportButtonTintList(colorStateList);

        fromAnyRB = (AppCompatRadioButton) v.findViewById(R.id.rb_from_any);

        selectedFiltersRv = (RecyclerView) v.findViewById(R.id.selected_filters_rv);
        // The filter list is hidden until the first filter is added.
        selectedFiltersRv.setVisibility(View.GONE);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        selectedFiltersRv.setLayoutManager(mLayoutManager);
        selectedFiltersRv.setHasFixedSize(false);
        selectedFiltersRv.setNestedScrollingEnabled(false);
        // Adds a vertical gap of 13 between list rows, for both this list and the accessories list
        // below.
        selectedFiltersRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));

        filterNameSpinner = (MaterialSpinner) v.findViewById(R.id.filter_name_spinner);
        filterOperatorSpinner = (MaterialSpinner) v.findViewById(R.id.filter_operator_spinner);
        filterValueEt = (AppCompatEditText) v.findViewById(R.id.filter_value_et);

        addAnotherFilterTv = (AppCompatTextView) v.findViewById(R.id.add_another_filter_tv);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_product1);
        // The add icon is scaled to 90% of the text's line height; a 40 px line gives a 36 x 36
        // icon on the left side.
        int drawableHeight = (int) Math.round(addAnotherFilterTv.getLineHeight() * 0.9);
        drawable.setBounds(0, 0, Math.round(drawableHeight), Math.round(drawableHeight));
        addAnotherFilterTv.setCompoundDrawables(drawable, null, null, null);

        accessoriesCv = (CardView) v.findViewById(R.id.accessories_rv_cv);
        accessoriesRv = (RecyclerView) v.findViewById(R.id.accessories_rv);
        // The accessories card is hidden until the first accessory is queued.
        accessoriesCv.setVisibility(View.GONE);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        accessoriesRv.setLayoutManager(layoutManager);
        accessoriesRv.setHasFixedSize(false);
        accessoriesRv.setNestedScrollingEnabled(false);
        accessoriesRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));

        addAnotherAccessoryButton = (AppCompatButton) v.findViewById(R.id.add_another_accessory_button);
    }

    /**
     * Puts "label*", with a red asterisk, either in the field itself or in its floating layout,
     * depending on focus. The work runs after 50 ms on a Handler bound to the calling thread's
     * looper.
     */
    private void addMandateMarkToEditTextHint(final TextInputLayout textInputLay, final EditText editText, String hintLabel) {
        final String hint = hintLabel;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final SpannableString spString = new SpannableString(hint + "*");
                // The span covers only the last character: for "Title*" (length 6) it spans index
                // 5 to 6, so only the asterisk is red.
                spString.setSpan(new ForegroundColorSpan(Color.RED), spString.length() - 1, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // While the field is unfocused the hint sits inside it; when focused it moves to
                // the layout so it floats above the text.
                if (!editText.hasFocus())
                    editText.setHint(spString);
                else
                    textInputLay.setHint(spString);

                // This listener replaces any focus listener already set on the field. On blur the
                // hint moves back inside only when the field is empty; otherwise the layout keeps
                // it.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            textInputLay.setHint(spString);
                            editText.setHint("");
                        } else if (EditTextUtils.getText(editText).length() == 0) {
                            textInputLay.setHint("");
                            editText.setHint(spString);
                        }

                    }
                });
            }
        }, 50);
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its error and reaches
     * the final return false. That order is: product, title present, title min/max length, price
     * present, price above zero, description present, description max length. Consumer targeting
     * adds the filter checks.
     */
    private boolean isDataValid() {
        if (selectedDXCard == null)
            productSp.setError(getResources().getString(R.string.please_select_a_product));
        else if (EditTextUtils.isEmpty(titleInputEt))
            titleInputLayout.setError(getResources().getString(R.string.please_enter_title));
        else if (!EditTextUtils.isEmpty(titleInputEt) && EditTextUtils.getText(titleInputEt).length() < getResources().getInteger(R.integer.NAME_MIN_LENGTH))
            titleInputLayout.setError(getResources().getString(R.string.title_should_be_of_minimum) + " " + getResources().getInteger(R.integer.NAME_MIN_LENGTH) + " characters");
        else if (!EditTextUtils.isEmpty(titleInputEt) && EditTextUtils.getText(titleInputEt).length() > getResources().getInteger(R.integer.TITLE_MAX_LENGTH))
            titleInputLayout.setError(getResources().getString(R.string.title_max_count) + " " + getResources().getInteger(R.integer.TITLE_MAX_LENGTH) + " characters");
        else if (EditTextUtils.isEmpty(priceInputEt))
            priceInputLayout.setError(getResources().getString(R.string.please_enter_price_for_accessory));
        else if (!(EditTextUtils.parsePrice(EditTextUtils.getText(priceInputEt)) > 0.0))
            priceInputLayout.setError(getResources().getString(R.string.price_cannot_be_zero));
        else if (EditTextUtils.isEmpty(descriptionInputEt))
            descriptionInputLayout.setError(getResources().getString(R.string.please_enter_desscription));
        else if (!EditTextUtils.isEmpty(descriptionInputEt) && EditTextUtils.getText(descriptionInputEt).length() > getResources().getInteger(R.integer.DESCRIPTION_MAX_LENGTH))
            descriptionInputLayout.setError(getResources().getString(R.string.description_max_count) + " " + getResources().getInteger(R.integer.DESCRIPTION_MAX_LENGTH) + " characters");
        else if (userSegmentRG.getCheckedRadioButtonId() == R.id.rb_consumers) {
            // If the filter adapter is null, a typed value alone is enough to pass.
            if (campaignUserFiltersAdapter == null) {
                if (EditTextUtils.getText(filterValueEt).length() <= 0) {
                    filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                    return false;
                }
                return true;
            } else if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0) {
                if (EditTextUtils.getText(filterValueEt).length() <= 0) {
                    filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                    return false;
                }
                filterValueEt.setError(getResources().getString(R.string.please_add_filter));
                return false;
            } else if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() > 0) {
                if (EditTextUtils.getText(filterValueEt).length() > 0) {
                    filterValueEt.setError(getResources().getString(R.string.please_add_filter));
                    return false;
                }
                return true;
            }
        } else
            return true;
        return false;
    }

    /**
     * The same field checks as isDataValid, without the audience filter checks. Used when queuing
     * another accessory.
     */
    private boolean isAccessoryValid() {
        if (selectedDXCard == null)
            productSp.setError(getResources().getString(R.string.please_select_a_product));
        else if (EditTextUtils.isEmpty(titleInputEt))
            titleInputLayout.setError(getResources().getString(R.string.please_enter_title));
        else if (!EditTextUtils.isEmpty(titleInputEt) && EditTextUtils.getText(titleInputEt).length() < getResources().getInteger(R.integer.NAME_MIN_LENGTH))
            titleInputLayout.setError(getResources().getString(R.string.title_should_be_of_minimum) + " " + getResources().getInteger(R.integer.NAME_MIN_LENGTH) + " characters");
        else if (!EditTextUtils.isEmpty(titleInputEt) && EditTextUtils.getText(titleInputEt).length() > getResources().getInteger(R.integer.TITLE_MAX_LENGTH))
            titleInputLayout.setError(getResources().getString(R.string.title_max_count) + " " + getResources().getInteger(R.integer.TITLE_MAX_LENGTH) + " characters");
        else if (EditTextUtils.isEmpty(priceInputEt))
            priceInputLayout.setError(getResources().getString(R.string.please_enter_price_for_accessory));
        else if (!(EditTextUtils.parsePrice(EditTextUtils.getText(priceInputEt)) > 0.0))
            priceInputLayout.setError(getResources().getString(R.string.price_cannot_be_zero));
        else if (EditTextUtils.isEmpty(descriptionInputEt))
            descriptionInputLayout.setError(getResources().getString(R.string.please_enter_desscription));
        else if (!EditTextUtils.isEmpty(descriptionInputEt) && EditTextUtils.getText(descriptionInputEt).length() > getResources().getInteger(R.integer.DESCRIPTION_MAX_LENGTH))
            descriptionInputLayout.setError(getResources().getString(R.string.description_max_count) + " " + getResources().getInteger(R.integer.DESCRIPTION_MAX_LENGTH) + " characters");
        else
            return true;
        return false;
    }

    /**
     * Posts the configuration. On a transport failure, or a FAILED or EXCEPTION result, the
     * progress dialog is dismissed and the first server error message or the exception text is
     * shown.
     */
    private void addAccessory(final SellConfigurationModel model) {
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                dismissProgressDialog();
                exception.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            @Override
            public void onResponse(RestCall.Result result, final String jsonResponse, List<ErrorMessage> errorMessageList, String exceptionMessage) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), screenTitle, errorMessageList.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                } else {
                    try {
                        LOG.d(TAG, jsonResponse + "");
                        dismissProgressDialog();
                        // A parsed response with a non-null message counts as success; the OK
                        // button then finishes the hosting activity. A response without a message
                        // shows the generic connection error instead.
                        SellConfigurationModelResponse sellConfigurationModelResponse = JSONAdaptor.fromJSON(jsonResponse, SellConfigurationModelResponse.class);
                        if (sellConfigurationModelResponse.getMessage() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OnClickListener onClickListener = new OnClickListener() {
                                        @Override
                                        public void onClick(DialogPlus dialog, View view) {
                                            int id = view.getId();
                                            if (id == R.id.positive_btn) {
                                                dialog.dismiss();
                                                getActivity().finish();
                                            }
                                        }
                                    };
                                    AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.add_sell_accesori_succes), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode(), false);
                                }
                            });
                        } else {
                            AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                        }
                    } catch (final Exception exception) {
                        dismissProgressDialog();
                        exception.printStackTrace();
                        AlertUtil.showAlert(getActivity(), screenTitle, exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                }
            }
        });
        try {
            // Common request fields are added to the model before it is serialised, so they are
            // part of the posted JSON.
            new UserManagementAction().addCommonRequestParameters(model);
            restCall.post(getActivity(), true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/purchase/sellConfiguration", JSONAdaptor.toJSON(model));
        } catch (IOException ioException) {
            dismissProgressDialog();
            ioException.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, ioException.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (DorbevioException dorbevioException) {
            dismissProgressDialog();
            dorbevioException.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, dorbevioException.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }
    }

    /**
     * Both image triggers open one options dialog. Its buttons depend on selectedDocument: view
     * and delete when it has a local or remote path, or library and camera when it has neither.
     */
    View.OnClickListener addCaptureImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((SellAccessoriesActivity) getActivity()).hideSoftKeyPad();
            switch (v.getId()) {
                case R.id.add_accessory_image_rl:
                case R.id.edit_accessory_image_iv:
                    documentType = DocumentType.ACCESSORY_IMAGE.getCode();
                    // Only documentType affects the code shown in this fragment;
                    // documentTypeString is stored but not read here.
                    documentTypeString = "TempAccessoryImage";
                    DialogPlusCommon dialogPlusAddPicOptions = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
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
                            // With a path, the image opens in full screen, downloading it first if
                            // it is remote. Without a path, a second options dialog is built that
                            // offers view/delete or library/camera.
                            if (selectedDocument != null && (selectedDocument.getFilePath() != null || selectedDocument.getDocumentPath() != null))
                                viewAccessoryImage(selectedDocument);
                            else {
                                DialogPlusCommon dialogPlusViewPic = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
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
                                        AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.profile_pic_not_available), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    }

                                    @Override
                                    public void deleteCapturedDocument() {

                                    }
                                });
                                if (selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0)
                                    dialogPlusViewPic.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                                else
                                    dialogPlusViewPic.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                                dialogPlusViewPic.show();
                            }
                        }

                        // Delete prefers the local copy's path over the remote document path.
                        @Override
                        public void deleteCapturedDocument() {
                            String documentPath = null;
                            final DocumentModel model = selectedDocument;
                            if (model.getFilePath() != null && model.getFilePath().length() > 0)
                                documentPath = model.getFilePath();
                            else
                                documentPath = model.getDocumentPath();

                            if (documentPath != null) {
                                File imageFile = new File(documentPath);
                                // For a local file, the file is deleted from storage, the model is
                                // marked DELETED, and all stored documents of this type are
                                // removed. isAccessoryImageUpdated is raised only if a server copy
                                // was marked deleted earlier on this screen.
                                if (imageFile.exists()) {
                                    //delete from drive
                                    FileUtil.deleteFile(imageFile);
                                    // isAccessoryImageUpdated is set here only when a server copy
                                    // was earlier marked deleted in this screen.
                                    if (serverImageMarkedDeleted) {
                                        isAccessoryImageUpdated = true;
                                    }
                                    selectedDocument = null;
                                    deleteDocumentFromList(documentType, model);

                                    if (documentType == DocumentType.ACCESSORY_IMAGE.getCode()) {
                                        accessoryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                        addAccessoryImageRl.setVisibility(View.VISIBLE);
                                        editAccessoryImageRl.setVisibility(View.GONE);
                                    }

                                } else if (documentPath != null && (documentPath.contains("http") || documentPath.contains("https")) || Util.isValid(documentPath)) {
                                    //delete doc from table
                                    deleteDocumentFromList(documentType, model);
                                    //update boolean to true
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
                            } else
                                Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                        }
                    });
                    // The first dialog's buttons are chosen the same way as in viewPhotoClicked: a
                    // local path comes first, and the remote path is used only when the local one
                    // is empty.
                    if (selectedDocument != null) {
                        String documentPath = null;
                        if (selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0)
                            documentPath = selectedDocument.getFilePath();
                        else
                            documentPath = selectedDocument.getDocumentPath();
                        if (documentPath != null && documentPath.length() > 0)
                            dialogPlusAddPicOptions.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                        else
                            dialogPlusAddPicOptions.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                    } else
                        dialogPlusAddPicOptions.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});

                    dialogPlusAddPicOptions.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Always returns false; this fragment saves through addButton instead.
     */
    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    /**
     * Entry point from onActivityResult. The bitmap is kept for the second stage, and the path
     * goes to UpdateImage's background copy.
     */
    public void updateImage(Bitmap bitmap, String pickedFilePath) {
        new UpdateImage(bitmap).execute(pickedFilePath);
    }

    /**
     * Loads a queued plan back into the form and restores its kit from dxCardsMap by guid; the
     * product spinner's visible selection is not changed. The price is shown as a double's text,
     * so 250 appears as "250.0".
     */
    @Override
    public void onAccessoryEdit(PurchasePlanModel purchasePlanModel, int position) {
        titleInputEt.setText(purchasePlanModel.getName());
        priceInputEt.setText("" + purchasePlanModel.getPrice());
        descriptionInputEt.setText(purchasePlanModel.getDescription());
        selectedDocument = purchasePlanModel.getDocumentModel();
        selectedDXCard = dxCardsMap.get(purchasePlanModel.getDXCardGuid());
        // The edit panel is shown even when the plan has no document; an image is loaded only from
        // a local filePath.
        editAccessoryImageRl.setVisibility(View.VISIBLE);
        addAccessoryImageRl.setVisibility(View.GONE);
        if (selectedDocument != null && selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0)
            loadAccessoryImage(accessoryImageIv, selectedDocument.getFilePath());
        if (accessoriesAdapter.getAccessories().size() > 0)
            accessoriesCv.setVisibility(View.VISIBLE);
        else
            accessoriesCv.setVisibility(View.GONE);
    }

    /**
     * The adapter has already changed its own list before this callback, so only accessoriesAdded
     * is updated here and the card is shown or hidden from the adapter's count.
     */
    @Override
    public void onAccessoryRemoved(PurchasePlanModel purchasePlanModel, int position) {
        accessoriesAdded.remove(purchasePlanModel);
        if (accessoriesAdapter.getAccessories().size() > 0)
            accessoriesCv.setVisibility(View.VISIBLE);
        else
            accessoriesCv.setVisibility(View.GONE);
    }

    /**
     * First stage: copies the picked file into app storage under "Accessory Image" and records its
     * path. ProcessUpdatedAccessoryImage then builds the document from that copy.
     * accessoryImageFilePath and isAccessoryImageUpdated are written on the background thread.
     */
    private class UpdateImage extends AsyncTask<String, Void, String> {
        private Bitmap bitmap;

        private UpdateImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Copies the picked file into the per-user "Accessory Image" path, removing and recreating
         * any file already there, so each pick overwrites the last copy. Nothing is copied if the
         * source file does not exist.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                String filePath = params[0];
                File file = new File(filePath);
                if (file.exists()) {
                    String fileNamePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("Accessory Image");
                    String toStoreFileName = DorbevioApplication.getApplication().getApplicationUserStoragePath("Accessory Image");
                    File flToStore = new File(toStoreFileName);
                    if (flToStore.exists()) {
                        flToStore.delete();
                        flToStore.createNewFile();
                    }
                    FileUtil.copyFile(file, flToStore);

                    accessoryImageFilePath = flToStore.getAbsolutePath();
                    isAccessoryImageUpdated = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the copy's path when the flag is set, or null otherwise; onPostExecute
            // treats null as no new image.
            return isAccessoryImageUpdated ? accessoryImageFilePath : null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // Shows the copy right away, while the base64 document is built in the background.
                // selectedDocument is therefore replaced a little after the preview appears.
                new ProcessUpdatedAccessoryImage(bitmap).execute();
                editAccessoryImageRl.setVisibility(View.VISIBLE);
                addAccessoryImageRl.setVisibility(View.GONE);
                loadAccessoryImage(accessoryImageIv, result);
            }
        }
    }

    /**
     * Second stage: turns the copied file into a NEW accessory-image DocumentModel with base64
     * data and stores it in selectedDocument. Any exception is caught and returned, and
     * onPostExecute does nothing with it.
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
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // selectedDocument is assigned before its data is filled in. addAccessoryToList
                // attaches it only once documentData is non-empty.
                selectedDocument = new DocumentModel();
                //set values
                selectedDocument.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
                selectedDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
                selectedDocument.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
                selectedDocument.setDocumentExtention("jpg");
                selectedDocument.setDocumentType(DocumentType.ACCESSORY_IMAGE.getCode());
                selectedDocument.setDocumentName("Accessory Image");
                if (accessoryImageFilePath != null && accessoryImageFilePath.length() > 0) {
                    File accessoryImageFile = new File(accessoryImageFilePath);
                    selectedDocument.setFilePath(accessoryImageFilePath);
                    // The whole file is encoded as one base64 string and sent inline with the
                    // plan.
                    selectedDocument.setDocumentData(FileUtil.encodeFileToBase64BinaryString(accessoryImageFile));
                }
                // Cleared once the document is built, so the next pick starts from a lowered flag.
                isAccessoryImageUpdated = false;
            } catch (IOException e) {
                e.printStackTrace();
                exception = e;
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {

        }
    }

    /**
     * Both branches load the same way. The time-based signature and the skipped memory cache make
     * every call reload the image, so an overwritten file at the same path is not served from
     * cache.
     */
    private void loadAccessoryImage(final ImageView imageView, String filePath) {
        if (filePath.contains("http")) {
            Glide.with(getActivity()).asBitmap().load(filePath).apply(RequestOptions.noTransformation()
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)
                    .placeholder(R.drawable.ic_photo_frame).fallback(R.drawable.ic_photo_frame)).into(imageView);
        } else {
            Glide.with(getActivity()).asBitmap().load(filePath).apply(RequestOptions.noTransformation()
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)
                    .placeholder(R.drawable.ic_photo_frame).fallback(R.drawable.ic_photo_frame)).into(imageView);
        }
        // Tapping the preview reopens the image options dialog.
        imageView.setOnClickListener(addCaptureImageListener);
    }

    /**
     * Loads a document into the accessory preview, using the local filePath first and the remote
     * documentPath otherwise. Here a tap on the preview does nothing.
     */
    private void loadImageView(final Integer documentType, final DocumentModel documentModel) {
        String filePathToLoad;
        if (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0)
            filePathToLoad = documentModel.getFilePath();
        else
            filePathToLoad = documentModel.getDocumentPath();

        if (filePathToLoad.contains("http")) {
            Glide.with(getActivity()).asBitmap().load(filePathToLoad).apply(RequestOptions.noTransformation()
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)
                    .placeholder(R.drawable.ic_photo_frame).fallback(R.drawable.ic_photo_frame)).into(accessoryImageIv);
        } else {
            Glide.with(getActivity()).asBitmap().load(filePathToLoad).apply(RequestOptions.noTransformation()
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)
                    .placeholder(R.drawable.ic_photo_frame).fallback(R.drawable.ic_photo_frame)).into(accessoryImageIv);
        }
        accessoryImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Capture and browse both store into the "TempBusinessLogo" path and use the same request code,
     * which onActivityResult handles. They differ only in selectContent and the browse flag.
     */
    private void capturePhoto() {
        // Capture and browse send the same output path and request code; selectContent tells the
        // attachment screen which flow to run.
        String toStoreFileName = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("selectContent", 4);
        bundle.putString("CapturedPhotoResultOrFilePathTag", toStoreFileName);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", bundle);
        startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    private void browseFile() {
        String toStoreFileName = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("selectContent", 5);
        // Document browsing is requested only when the pending document type is the accessory
        // image.
        bundle.putBoolean("DOCUMENT_BROWSE_REQUIRED", documentType == DocumentType.ACCESSORY_IMAGE.getCode());
        bundle.putString("CapturedPhotoResultOrFilePathTag", toStoreFileName);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", bundle);
        startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Opens the image in full screen. Null models, models with no status, and DELETED models are
     * ignored. A local path opens at once; a remote one is first downloaded into
     * applicationUserFolderPath.
     */
    private void viewAccessoryImage(final DocumentModel model) {
        if (model != null && model.getDocumentStatus() != null && model.getDocumentStatus().intValue() != com.dorbevio.vendor.model.newapis.enums.Status.DELETED.getCode().intValue()) {
            if (model.getFilePath() != null && model.getFilePath().length() > 0)
                ((BaseFragmentActivity) getActivity()).showFullScreen(model);
            else if (model.getDocumentPath() != null && (model.getDocumentPath().contains("http") || model.getDocumentPath().contains("https")) || Util.isValid(model.getDocumentPath())) {
                // The file name is the document's name plus its extension, for example
                // "<folder>/Accessory Image.jpg".
                final String filePathToStore = applicationUserFolderPath + File.separator + model.getDocumentName() + "." + model.getDocumentExtention();
                showProgressDialog(getActivity(), "Downloading File..");
                DownloadFile downloadFile = new DownloadFile();
                downloadFile.DownloadAsync(model.getDocumentPath(), filePathToStore, new DownloadFile.DownloadFileListener() {
                    @Override
                    public void onDownloadCompleted(final Response response, String filePath) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                }, 50);

                                // After a successful download, filePath points to the local file,
                                // so later views open it without downloading again. Full screen
                                // opens 150 ms later, after the progress dialog (closed at 50 ms).
                                if (!response.isSuccessful()) {
                                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.document_view), getResources().getString(R.string.unable_to_download_doc), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                } else {
                                    model.setFilePath(filePathToStore);
                                    //handler to delay displaying in full screen mode
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((BaseFragmentActivity) getActivity()).showFullScreen(model);
                                        }
                                    }, 150);
                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloadFailed(final IOException e, String filePath) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.document_view), getResources().getString(R.string.unable_to_download_doc), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        });
                    }
                });

            }
        }

    }

    /**
     * Marks the model DELETED, then removes every stored document of the given type, not only this
     * model's entry.
     */
    private void deleteDocumentFromList(final int documentType, final DocumentModel model) {
        model.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.DELETED.getCode());
        DocumentTable.removeAllDocsByType(documentType);
    }

    /**
     * In date mode, the field cannot be typed into and shows a calendar icon when empty or a close
     * icon when filled. A tap on that icon opens the picker or clears the date. Leaving date mode
     * removes the icons and the click handler.
     */
    private void showDateSelection(boolean showDate) {
        if (showDate) {
            setFilterValueFieldEditable(false);
            if (EditTextUtils.getText(filterValueEt).length() > 0)
                filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
            else
                filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
            filterValueEt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // index 2 is the right-hand compound drawable
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Index 2 of getCompoundDrawables is the right-hand icon. A tap counts
                        // only if it lands within that icon's width from the right edge: with a
                        // 600 px field and a 48 px icon, x must be at least 552.
                        if (filterValueEt.getCompoundDrawables()[2] != null)
                            if (event.getX() >= (filterValueEt.getWidth() - filterValueEt.getCompoundDrawables()[2].getBounds().width())) {
                                if (EditTextUtils.getText(filterValueEt).length() > 0)
                                    filterValueEt.setText("");
                                else {
                                    hideSoftKeyPad();
                                    ((SellAccessoriesActivity) getActivity()).setDateResultTo(filterValueEt, null, false);
                                    ((SellAccessoriesActivity) getActivity()).showDialog(1111);
                                }
                                return true;
                            }
                    }
                    // Touches outside the icon are not consumed, so normal touch handling still
                    // runs.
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
     * A read-only field stays clickable, so its click or touch handler can still open the option
     * dialog or the date picker.
     */
    private void setFilterValueFieldEditable(boolean isEditable) {
        if (isEditable) {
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
        // Wraps filterNames as it is at this moment. After getCampaignFilter swaps in a new list,
        // this must be called again, as it does.
        filterNamesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filterNames);
        filterNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterNameSpinner.setAdapter(filterNamesAdapter);
    }

    /**
     * Rebinds the operator spinner to a new adapter over filterOperators and resets the operator
     * listener, so operator choices always match the last rebuilt list.
     */
    private void addFilterOperatorsSpinner() {
        filterOperatorsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filterOperators);
        filterOperatorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterOperatorSpinner.setAdapter(filterOperatorsAdapter);
        filterOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selectedOperator = (String) adapterView.getItemAtPosition(position);
                // A list operator for product-type names, or "is" for Purchase Date, makes the
                // value read-only. Every other combination allows typing.
                if ((filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Product Model") || filterNameSpinner.getSelectedItem().toString().contains("Product Category") ||
                        filterNameSpinner.getSelectedItem().toString().contains("Product SubCategory") || filterNameSpinner.getSelectedItem().toString().contains("Product Manufacturer")) &&
                        (selectedOperator.equalsIgnoreCase("in the following") || selectedOperator.equalsIgnoreCase("not in the following")))
                    setFilterValueFieldEditable(false);
                else if (filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date") && selectedOperator.equalsIgnoreCase("is"))
                    setFilterValueFieldEditable(false);
                else
                    setFilterValueFieldEditable(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Resets both spinners to their first entries, and blanking the value triggers the watcher's
     * reset of currentFilter.
     */
    private void clearFilters() {
        filterNameSpinner.setSelection(0);
        filterOperatorSpinner.setSelection(0);
        filterValueEt.setText("");
        if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0)
            selectedFiltersRv.setVisibility(View.GONE);
    }

    /**
     * Loads an existing filter into the entry row by its display label. A filter missing its name
     * or value is ignored.
     */
    private void setFilters(final CampaignFilterModel filterModel, boolean clearExistingValue) {
        if (filterModel != null && filterModel.getFilterName() != null && filterModel.getFilterValue() != null) {
            if (!clearExistingValue)
                filterValueEt.setText("");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterNameSpinner.setSelected(false);
                    // Selects the filter's label by its index in filterNames, after a 1000 ms
                    // delay. The spinner's own selection listener then rebuilds the operator list
                    // again.
                    filterNameSpinner.setSelection(filterNames.indexOf(filterModel.getFilterName()), false);
                }
            }, 1000);

            // Operators are rebuilt straight away, using the same name groups as the name spinner
            // listener but matched with contains() for Mobile and Email.
            filterOperators.clear();
            if (filterModel.getFilterName().contains("Mobile") || filterModel.getFilterName().contains("Email") || filterModel.getFilterName().equalsIgnoreCase("Purchase Date")) {
                filterOperators.add("is");
                addFilterOperatorsSpinner();
                if (filterModel.getFilterName().contains("Purchase Date"))
                    showDateSelection(true);
                else
                    showDateSelection(false);
            } else if (filterModel.getFilterName().contains("Product Model") || filterModel.getFilterName().contains("Product Category") || filterModel.getFilterName().contains("Product SubCategory") || filterModel.getFilterName().contains("Product Manufacturer")) {
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("in the following");
                filterOperators.add("is");
                filterOperators.add("is not");
                // The rebind is delayed by 1000 ms, as is the operator selection below. Runnables
                // posted with the same delay run in the order they were posted, so the operator is
                // selected after the rebind.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFilterOperatorsSpinner();
                    }
                }, 1000);

                showDateSelection(false);

                // For product-type names, the field is made read-only whatever the operator. The
                // click handler opens the option list only for list operators.
                setFilterValueFieldEditable(false);
                filterValueEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following")) {
                            if (filterModel.getFilterName().equalsIgnoreCase("Product Model"))
                                setDataToMultiChoiceDialog(filterModels);
                            else if (filterModel.getFilterName().contains("Product Category"))
                                setDataToMultiChoiceDialog(filterProductCategories);
                            else if (filterModel.getFilterName().contains("Product SubCategory"))
                                setDataToMultiChoiceDialog(filterProductSubCategories);
                            else if (filterModel.getFilterName().contains("Product Manufacturer"))
                                setDataToMultiChoiceDialog(filterManufacturers);
                        }
                    }
                });
            } else {
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("is");
                filterOperators.add("is not");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFilterOperatorsSpinner();
                    }
                }, 1000);
                showDateSelection(false);
            }

            // The saved operator is selected by its index in the rebuilt list after the same
            // delay.
            if (filterModel.getOperator() != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterOperatorSpinner.setSelection(filterOperators.indexOf(filterModel.getOperator()));
                    }
                }, 1000);
            }
            // The value is written straight away, and currentFilter is rebuilt directly from the
            // model rather than from the spinners, which have not moved yet.
            filterValueEt.setText(filterModel.getFilterValue());
            currentFilter = new CampaignFilterModel();
            currentFilter.setFilterName(filterModel.getFilterName());
            currentFilter.setFilterValue(filterModel.getFilterValue());
            if (filterModel.getOperator() != null)
                currentFilter.setOperator(filterModel.getOperator());
        }
    }

    /**
     * Always replaces currentFilter. Name, value and operator are filled only when all three entry
     * views exist.
     */
    private void setCurrentFilter() {
        currentFilter = new CampaignFilterModel();
        if (filterNameSpinner != null && filterValueEt != null && filterOperatorSpinner != null) {
            String filterName = filterNameSpinner.getSelectedItem().toString();
            currentFilter.setFilterName(filterName);
            currentFilter.setFilterValue(EditTextUtils.getText(filterValueEt));
            currentFilter.setOperator(filterOperatorSpinner.getSelectedItem().toString());
        }
    }

    /**
     * Replaces the default filter labels with the server's list. Each item's value becomes a
     * spinner label and its key the server key sent at save, and the spinner is rebound on the UI
     * thread.
     */
    private void getCampaignFilter() {
        RestCall restCall = new RestCall();
        restCall.get(getActivity(), false, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/campaign/campaignFilterType", new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                dismissProgressDialog();
                exception.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, exception.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, final String jsonResponse, List<ErrorMessage> errorMessageList, String exceptionMessage) {
                dismissProgressDialog();
                if (jsonResponse != null) {
                    try {
                        ItemListFindResponse findResponse = JSONAdaptor.fromJSON(jsonResponse, ItemListFindResponse.class);
                        if (findResponse != null && findResponse.getResults() != null) {
                            // The server's pairs replace both the name list and the map entirely,
                            // so none of the default labels remain.
                            List<ItemList> filterNamesFromServer = findResponse.getResults();
                            filterNames = new ArrayList<>();
                            filterNamesMap = new LinkedHashMap<>();
                            for (ItemList item : filterNamesFromServer) {
                                filterNames.add(item.getValue());
                                filterNamesMap.put(item.getValue(), item.getKey());
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setFiltersAdapter();
                                }
                            });
                        } else
                            AlertUtil.showAlert(getActivity(), screenTitle, exceptionMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else
                    AlertUtil.showAlert(getActivity(), screenTitle, exceptionMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        });
    }

    /**
     * Ten default labels with their server keys; the spinner list comes from the map's key order,
     * starting with "Name".
     */
    private void setDefaultFilterNames() {
        if (filterNames == null)
            filterNames = new ArrayList<>();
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
     * Default operator list used for the first operator spinner bind, before any filter name is
     * selected.
     */
    private void setDefaultFilterOperators() {
        if (filterOperators == null)
            filterOperators = new ArrayList<>();
        filterOperators.clear();

        filterOperators.add("is");
        filterOperators.add("contains");
        filterOperators.add("starts with");
        filterOperators.add("in the following");
        filterOperators.add("is not");
    }

    /**
     * Loads the customer's digital kits to fill the product spinner. If none come back, an alert
     * is shown whose OK button finishes the hosting activity.
     */
    public void getAllDksForConsumer() {
        showProgressDialog(getActivity(), getResources().getString(R.string.fecthing_details));
        SyncModel syncModel = new SyncModel();
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                exception.printStackTrace();
            }

            @Override
            public void onResponse(RestCall.Result result, final String jsonResponse, List<ErrorMessage> errorMessageList, String exceptionMessage) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), errorMessageList.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    dismissProgressDialog();
                } else {
                    try {
                        LOG.d(TAG, jsonResponse + "");
                        DigitalKitModelFindResponse digitalKitModelFindResponse = JSONAdaptor.fromJSON(jsonResponse, DigitalKitModelFindResponse.class);
                        productsFetched = digitalKitModelFindResponse.getResults();
                        dismissProgressDialog();
                        if (productsFetched != null && productsFetched.size() > 0) {
                            for (DigitalKitModel model : productsFetched) {
                                String productBrandAndModel = "";
                                // Label rules: manufacturer "Acme" and model "X1" give "Acme -
                                // X1"; model only gives "X1"; manufacturer only gives "Acme - ".
                                productBrandAndModel = model.getManufacturerName() != null && model.getManufacturerName().length() > 0 ? model.getManufacturerName() + " - " : "";
                                productBrandAndModel = model.getProductModelNumber() != null && model.getProductModelNumber().length() > 0 ? productBrandAndModel + model.getProductModelNumber() : productBrandAndModel;
                                productMap.put(model.getGuid(), productBrandAndModel);
                                dxCardsMap.put(model.getGuid(), model);

                                // The label array and spinner are rebuilt inside the loop for
                                // every kit, so the last pass holds all of them. Their order
                                // follows HashMap iteration, not the server's order.
                                products = new String[productMap.size()];
                                int i = 0;
                                for (Map.Entry<String, String> entry : productMap.entrySet()) {
                                    products[i] = entry.getValue();
                                    i++;
                                }
                                updateProductList();
                            }
                        } else {
                            OnClickListener onClickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialog, View view) {
                                    int id = view.getId();
                                    if (id == R.id.positive_btn) {
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }
                            };
                            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), getResources().getString(R.string.no_products), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                        dismissProgressDialog();
                    } catch (final Exception exception) {
                        exception.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }
        });
        try {
            // Common parameters must be filled in first, because the request URL ends with
            // syncModel's tenant id.
            new UserManagementAction().addCommonRequestParameters(syncModel);
            restCall.get(getActivity(), false, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/digitalKit/customer/" + syncModel.getTenantId());
        } catch (IOException ioException) {
            ioException.printStackTrace();
            dismissProgressDialog();
        } catch (Exception exception) {
            exception.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Rebinds the product spinner on the UI thread and selects entry 0 without animating.
     */
    private void updateProductList() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, products);
                productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                productSp.setAdapter(productAdapter);
                productSp.setSelected(false);
                productSp.setSelection(0, false);
                productSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // The selected label is mapped back to its kit guid through productMap,
                        // and dxCardsMap then gives the kit.
                        String selectedProduct = (String) adapterView.getItemAtPosition(position);
                        String dkId = getKeyByValue(productMap, selectedProduct);
                        selectedDXCard = dxCardsMap.get(dkId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    /**
     * Gathers category, subcategory and manufacturer names for the multi-choice filter options.
     * Failures are only logged, except that a transport failure also shows an alert.
     */
    private void fetchCampaignFiltersData() {
        PcPscMappingModel pcPscMappingModel = new PcPscMappingModel();
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                dismissProgressDialog();
                exception.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String jsonResponse, List<ErrorMessage> errorMessageList, String exceptionMessage) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    LOG.d(TAG, errorMessageList.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, jsonResponse + "");
                        PcPscMappingModelFindResponse pcPscMappingResponse = JSONAdaptor.fromJSON(jsonResponse, PcPscMappingModelFindResponse.class);
                        List<PcPscMappingModel> pcPscMappings = pcPscMappingResponse.getResults();
                        // The three lists are replaced on every successful response, even when it
                        // has no mappings.
                        filterProductCategories = new ArrayList<>();
                        filterProductSubCategories = new ArrayList<>();
                        filterManufacturers = new ArrayList<>();

                        if (pcPscMappings != null && pcPscMappings.size() > 0) {
                            String productCategory, productSubCategory;
                            for (PcPscMappingModel pcPscMappingsModel : pcPscMappings) {
                                productCategory = pcPscMappingsModel.getProductCategory();
                                productSubCategory = pcPscMappingsModel.getProductSubCategory();
                                List<String> manufacturers = pcPscMappingsModel.getManufacturers();
                                if (productCategory != null && productCategory.length() > 0)
                                    filterProductCategories.add(productCategory);
                                if (productSubCategory != null && productSubCategory.length() > 0)
                                    filterProductSubCategories.add(productSubCategory);
                                if (manufacturers != null && manufacturers.size() > 0) {
                                    for (String brand : manufacturers) {
                                        if (!filterManufacturers.contains(brand))
                                            filterManufacturers.add(brand);
                                    }
                                }
                            }

                            // Duplicates are removed through a HashSet, which also drops the
                            // server's order for these lists.
                            if (filterProductCategories != null && filterProductCategories.size() > 0)
                                filterOutDuplicatesInList(filterProductCategories);
                            if (filterProductSubCategories != null && filterProductSubCategories.size() > 0)
                                filterOutDuplicatesInList(filterProductSubCategories);
                            if (filterManufacturers != null && filterManufacturers.size() > 0)
                                filterOutDuplicatesInList(filterManufacturers);
                        }
                    } catch (Exception e) {
                        LOG.d(TAG, e.getMessage());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(pcPscMappingModel);
            restCall.post(getActivity(), false, "", DorbevioApplication.getApplication().getBackendUrl() + "/product/findPcPscMappings", JSONAdaptor.toJSON(pcPscMappingModel));
        } catch (IOException ioException) {
            LOG.d(TAG, ioException.getMessage());
        } catch (DorbevioException dorbevioException) {
            LOG.d(TAG, dorbevioException.getMessage());
        }
    }

    /**
     * Gathers non-empty, distinct product model names as the options for the "Product Model" list
     * filter.
     */
    private void fetchProductModels() {
        ItemList itemList = new ItemList();
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                dismissProgressDialog();
                exception.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String jsonResponse, List<ErrorMessage> errorMessageList, String exceptionMessage) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    LOG.d(TAG, errorMessageList.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, jsonResponse + "");
                        ItemListFindResponse productsModelsResponse = JSONAdaptor.fromJSON(jsonResponse, ItemListFindResponse.class);
                        List<ItemList> models = productsModelsResponse.getResults();
                        filterModels = new ArrayList<>();

                        if (models != null && models.size() > 0) {
                            for (ItemList model : models) {
                                if (model.getValue() != null && model.getValue().length() > 0 && !filterModels.contains(model.getValue()))
                                    filterModels.add(model.getValue());
                            }
                            if (filterModels != null && filterModels.size() > 0)
                                filterOutDuplicatesInList(filterModels);
                        }
                    } catch (Exception e) {
                        LOG.d(TAG, e.getMessage());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(itemList);
            restCall.post(getActivity(), false, "", DorbevioApplication.getApplication().getBackendUrl() + "/product/getProducts", JSONAdaptor.toJSON(itemList));
        } catch (IOException ioException) {
            LOG.d(TAG, ioException.getMessage());
        } catch (DorbevioException dorbevioException) {
            LOG.d(TAG, dorbevioException.getMessage());
        }
    }

    /**
     * Builds the dialog items, marking as selected every option already present in the
     * comma-separated value. A null or empty option list opens no dialog.
     */
    private void setDataToMultiChoiceDialog(List<String> dataList) {
        hideSoftKeyPad();

        if (dataList != null && dataList.size() > 0) {
            ArrayList<MultiChoiceItem> multiChoiceItems = new ArrayList<>();
            if (!EditTextUtils.getText(filterValueEt).isEmpty()) {
                // A value such as "A, B" becomes ["A","B"], so options A and B start ticked.
                List<String> alreadySelected = csvToList(EditTextUtils.getText(filterValueEt));
                if (alreadySelected != null && alreadySelected.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        MultiChoiceItem item = new MultiChoiceItem();
                        item.setName(dataList.get(i));
                        if (alreadySelected.contains(dataList.get(i)))
                            item.setSelected(true);
                        else
                            item.setSelected(false);
                        multiChoiceItems.add(item);
                    }
                } else {
                    for (String s : dataList) {
                        MultiChoiceItem item = new MultiChoiceItem();
                        item.setName(s);
                        item.setSelected(false);
                        multiChoiceItems.add(item);
                    }
                }
            } else {
                for (String s : dataList) {
                    MultiChoiceItem item = new MultiChoiceItem();
                    item.setName(s);
                    item.setSelected(false);
                    multiChoiceItems.add(item);
                }
            }
            showMultipleChoiceListDialog(multiChoiceItems);
        }
    }

    /**
     * Bottom sheet listing the options. Picks reach the value field through onItemClick; Submit
     * only closes the sheet, while Cancel clears the value and then closes it.
     */
    private void showMultipleChoiceListDialog(List<MultiChoiceItem> dataList) {
        hideSoftKeyPad();
        final DialogPlus dialogPlus = DialogPlus.newDialog(getActivity()).setExpanded(false)
                .setGravity(Gravity.BOTTOM).setContentHolder(new ViewHolder(R.layout.multi_choice_list_dialog_lay))
                .setCancelable(true).setContentBackgroundResource(R.color.transparent)
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialog) {
                        dialog.dismiss();
                    }
                }).create();
        dialogPlus.show();
        View view = dialogPlus.getHolderView();
        AppCompatTextView emptyListTextView = (AppCompatTextView) view.findViewById(R.id.no_result_tv);
        AppCompatTextView cancelMultiChoiceValues = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);
        AppCompatTextView dismissMultiChoiceDialog = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);
        RecyclerView dialoglv = (RecyclerView) view.findViewById(R.id.dialog_lv);

        // The empty-list branch is not reached from setDataToMultiChoiceDialog, which only opens
        // the dialog with a non-empty list.
        if (dataList == null || dataList.size() <= 0) {
            emptyListTextView.setVisibility(View.VISIBLE);
            dialoglv.setVisibility(View.GONE);
        } else {
            emptyListTextView.setVisibility(View.GONE);
            dialoglv.setVisibility(View.VISIBLE);
            dismissMultiChoiceDialog.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            dialogPlus.dismiss();
                            break;
                    }
                    // Returning true consumes every touch; the action runs on ACTION_UP only.
                    return true;
                }
            });
            cancelMultiChoiceValues.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            filterValueEt.setText("");
                            dialogPlus.dismiss();
                            break;
                    }
                    return true;
                }
            });
            dialoglv.setAdapter(new MultiChoiceListDialogAdapter(getActivity(), dataList, SellAccessoryFragment.this));
            dialoglv.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
    }

    /**
     * Splits on commas and trims each piece, so "A , B,C" gives ["A","B","C"]. A null or empty
     * input gives an empty list.
     */
    private ArrayList<String> csvToList(String csvTest) {
        ArrayList<String> commaSeparatedResultList;
        if (csvTest != null && csvTest.length() > 0) {
            commaSeparatedResultList = new ArrayList<String>(Arrays.asList(csvTest.split(",")));
            if (commaSeparatedResultList.size() > 0) {
                for (String item : commaSeparatedResultList) {
                    // set() replaces an element without changing the list's size, so the for-each
                    // loop goes on iterating.
                    commaSeparatedResultList.set(commaSeparatedResultList.indexOf(item), item.trim());
                }
            }
        } else
            commaSeparatedResultList = new ArrayList<>();
        return commaSeparatedResultList;
    }

    /**
     * Removes duplicates in place and returns the same list; the order afterwards is the HashSet's
     * order.
     */
    private List<String> filterOutDuplicatesInList(List<String> lst) {
        HashSet<String> filteredList = new HashSet<>();
        filteredList.addAll(lst);
        lst.clear();
        lst.addAll(filteredList);
        return lst;
    }

    /**
     * Returns the key of the first entry, in iteration order, whose value equals the given one, or
     * null when none matches. Objects.equals lets a null value match a null entry.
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
     * Passing toString() drops the span, so the spinner gets "label*" as plain text. Focus moves
     * it between the floating label and the hint.
     */
    private void addMandateMarkToSpinnerHint(final MaterialSpinner spinner, String hint) {
        final SpannableString spString = new SpannableString(hint + "*");
        spString.setSpan(new ForegroundColorSpan(Color.RED), spString.length() - 1, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spinner.setHint(spString.toString());
        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinner.setFloatingLabelText(spString.toString());
                    spinner.setHint("");
                } else {
                    spinner.setFloatingLabelText("");
                    spinner.setHint(spString.toString());
                }
            }
        });
    }

    /**
     * Replaces each whitespace character with "_" and uppercases the result: "is not" becomes
     * "IS_NOT", and "IN_THE_FOLLOWING" comes out unchanged.
     */
    private String formatFilterOperator(String filterOperator) {
        if (filterOperator.contains(" "))
            filterOperator = filterOperator.replaceAll("\\s", "\\_");
        return filterOperator.toUpperCase();
    }

    /**
     * Result of capture or browse. The file comes back as a Uri extra under the same key
     * that was sent in the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the capture or browse result: it checks that the returned file exists and is
        // within the allowed size, then passes it on to the two-stage image processing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri toStoreUri = data.getParcelableExtra("CapturedPhotoResultOrFilePathTag");
                    if (toStoreUri != null) {
                        File fToStore = new File(toStoreUri.getPath());
                        if (fToStore.exists()) {
                            String toStoreFileName = toStoreUri.getPath();
                            if (FileUtil.isFileSizeAcceptable(fToStore)) {
                                // Any path that contains ".pdf" anywhere skips bitmap decoding and
                                // is passed on with a null bitmap.
                                if (!toStoreUri.getPath().contains(".pdf")) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    Bitmap bitmap = BitmapFactory.decodeFile(toStoreFileName, options);
                                    updateImage(bitmap, toStoreFileName);
                                } else
                                    updateImage(null, toStoreFileName);
                            } else {
                                // An oversized file is deleted before the size warning is shown.
                                if (fToStore.exists())
                                    fToStore.delete();
                                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), getResources().getString(R.string.max_file_length_warning_msg), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        } else
                            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), "Could not find the profile pic.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else
                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), "Could not find the profile pic.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // The one-element array lets the dialog's listener write the flag. This method returns
        // before the user answers, so it returns the initial true.
        final boolean[] stayInFragment = {true};
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                int id = view.getId();
                if (id != R.id.negative_btn) {
                    if (id == R.id.positive_btn) {
                        dialog.dismiss();
                        stayInFragment[0] = false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After OK and a 250 ms delay, pops the back stack if it has
                                // entries, or finishes the hosting activity when it is empty.
                                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                    getActivity().finish();
                                }
                            }
                        }, 250);
                    }
                } else {
                    dialog.dismiss();
                    stayInFragment[0] = true;
                }
            }
        };
        AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.issue_kit_back_pressed_message), getResources().getString(R.string.ok), getResources().getString(R.string.cancel), onClickListener, DialogIconCodes.DIALOG_ALERT.getIconCode());
        return stayInFragment[0];
    }
}
