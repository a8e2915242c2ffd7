/*
 * Lets a vendor pick a product model and a service offered for it, then hands both to an accessory
 * form or an extended-warranty form. When the view is built, the partner's services are fetched
 * into servicesOffered and servicesMap. Tapping the model field's right-hand icon searches models
 * by the typed text and lists matches as "model - manufacturer" labels, or offers to open
 * AddProductActivity when nothing matches. Picking a label sets selectedProductModel, and the
 * service field needs it before its own picker opens. The add button checks both fields, packs the
 * choice into a Bundle and replaces the container with the next fragment on the back stack.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.CustomerModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductModelFindResponse;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.ServiceOfferedModel;
import com.dorbevio.vendor.model.newapis.ServiceOfferedModelFindResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.AddProductActivity;
import com.dorbevio.vendor.ui.screens.AddPurchasePlansActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.CustomScrollview;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.CollectionsUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class AddPurchasePlanCombinationFrag extends BaseAbstractFragment {

    public final static String TAG = AddPurchasePlanCombinationFrag.class.getName();
    public static final String DIALOG_MODEL_TITLE = "Select Model";
    /**
     * Bundle keys under which the add button passes the chosen sub category, model, brand, service
     * name and service type to the next fragment.
     */
    public static final String SELECTED_MODEL = "selected_model";
    public static final String SELECTED_SUB_CATEGORY = "selected_sub_category";
    public static final String SELECTED_BRAND = "selected_brand";
    public static final String SELECTED_SERVICE = "selected_service";
    public static final String SELECTED_SERVICE_TYPE = "selected_service_type";

    private MaterialEditText select_model_edittext, serviceOfferedEt;
    private AppCompatButton addButton;
    private FrameLayout bottomLayout;
    /**
     * servicesOffered holds the trimmed, de-duplicated service names from the last successful
     * fetch and stays null until a fetch has parsed.
     */
    private List<String> filterProductCategories, filterProductSubCategories, filterModels, servicesOffered;
    /**
     * Results of the last model search, copied in updateUIWithProductModels; getProductByModelName
     * looks the picked label up in this list.
     */
    private List<ProductModel> queryModels;
    private View v;
    /**
     * Labels in the form "model - manufacturer", built in the same order as queryModels; the
     * picker receives them sorted.
     */
    private String[] modelsArray;
    /**
     * selectedServiceType holds the picked service name, the same string that keys servicesMap.
     */
    private String selectedModel, selectedServiceType;
    private boolean isNewModelAdded = false;
    /**
     * Set only when a label is picked in the model dialog, and null until then; the service
     * field's click handler and isDataValid both need it.
     */
    private ProductModel selectedProductModel;
    /**
     * Maps each trimmed service name to its model; when two services share a trimmed name, the one
     * later in the response wins.
     */
    private Map<String, ServiceOfferedModel> servicesMap;
    /**
     * Each dialog reference is set back to null once a value is picked or the dialog is dismissed.
     */
    private CommonSearchFilterWithKeyValueDialog selectProductModelDialog, servicesDialog;
    private CustomScrollview scrollView;
    private String screenTitle;

    public AddPurchasePlanCombinationFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_add_purchase_plan_combination, container, false);
        screenTitle = getResources().getString(R.string.add_plan_label);
        initViews(v);
        // Loads services in the background without a progress dialog, so the first tap on the
        // service field can usually open the list straight away.
        fetchServicesOffered(false);
        serviceOfferedEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Services are chosen for a model, so without a picked model the tap only puts an
                // error on the model field.
                if(selectedProductModel != null) {
                    // If the quiet fetch has not filled the list yet, the fetch runs again with a
                    // progress dialog; it only stores the names, so the picker opens on the next
                    // tap.
                    if (servicesOffered != null && servicesOffered.size() > 0) {
                        String[] items = new String[servicesOffered.size()];
                        servicesOffered.toArray(items);
                        showServicesDialog(items);
                    } else
                        fetchServicesOffered(true);
                }else{
                    select_model_edittext.setError(getResources().getString(R.string.please_select_product_model));
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result guarantees a non-null selectedProductModel and a non-empty service
                // field, which the Bundle lines below read.
                if(isDataValid()) {
                    AddAccessoryFragment addAccessoriesFrag = new AddAccessoryFragment();
                    AddExtendedWarrantyFrag addWarrFrag = new AddExtendedWarrantyFrag();
                    Bundle b = new Bundle();
                    b.putString(SELECTED_SUB_CATEGORY, selectedProductModel.getProductSubCatName());
                    b.putString(SELECTED_MODEL, selectedProductModel.getModel());
                    b.putString(SELECTED_BRAND, selectedProductModel.getManufacturerName());
                    b.putString(SELECTED_SERVICE, EditTextUtils.getText(serviceOfferedEt));
                    // The field text was set from a name in servicesOffered, and each of those
                    // names was also put into servicesMap under the same trimmed key, so this
                    // lookup finds the service picked.
                    b.putString(SELECTED_SERVICE_TYPE, servicesMap.get(EditTextUtils.getText(serviceOfferedEt)).getServiceOfferedType());

                    // Only the exact, case-sensitive type "Accessory" goes to the accessory form;
                    // every other type goes to the extended-warranty form. Both paths use replace
                    // with addToBackStack, so Back returns to this screen.
                    if(servicesMap.get(EditTextUtils.getText(serviceOfferedEt)).getServiceOfferedType().equals("Accessory")) {
                        addAccessoriesFrag.setArguments(b);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, addAccessoriesFrag, AddAccessoryFragment.TAG)
                                .addToBackStack(AddAccessoryFragment.TAG)
                                .commit();
                    }else{
                        addWarrFrag.setArguments(b);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, addWarrFrag, AddExtendedWarrantyFrag.TAG)
                                .addToBackStack(AddExtendedWarrantyFrag.TAG)
                                .commit();
                    }
                }
            }
        });
        return v;
    }

    /**
     * Overrides the base hook with no action; this screen handles its alerts through the listeners
     * it passes to each one.
     */
    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    /**
     * Overrides the base hook and always returns false; the add button's own handler does the
     * moving on.
     */
    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }

    private void initViews(View v){
        scrollView = (CustomScrollview) v.findViewById(R.id.scroll_view);
        bottomLayout = (FrameLayout) v.findViewById(R.id.bottom_sheet);
        select_model_edittext = (MaterialEditText) v.findViewById(R.id.select_model_edittext);
        serviceOfferedEt = (MaterialEditText) v.findViewById(R.id.select_serv_offered_et);
        addButton = (AppCompatButton) v.findViewById(R.id.add_items_bttn);

        // Turns the right-hand icon of the model field into a search button while leaving the rest
        // of the field editable.
        select_model_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Index 2 of getCompoundDrawables is the right drawable, since Android orders them
                // left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a finger lift inside the icon's width counts. For example, a field 600
                    // wide with a 48-wide icon reacts to x of 552 or more. The layout must set a
                    // right drawable, because its bounds are read directly.
                    if(event.getX() >= (select_model_edittext.getWidth() - select_model_edittext.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Empty text and one-character text get the same message, and text that
                        // starts with a special character is refused. Any other text starts a
                        // search with the progress dialog.
                        if(EditTextUtils.isEmpty(select_model_edittext))
                            select_model_edittext.setError(getActivity().getResources().getString(R.string.please_type_atleast_2_chars));
                        else if(EditTextUtils.getText(select_model_edittext).length() < 2)
                            select_model_edittext.setError(getActivity().getResources().getString(R.string.please_type_atleast_2_chars));
                        else if(!EditTextUtils.isEmpty(select_model_edittext) && EditTextUtils.isStartsWithSpecialChar(EditTextUtils.getText(select_model_edittext)))
                            select_model_edittext.setError(getResources().getString(R.string.model_number_should_not_start_with_special_character));
                        else
                            getProductModels(EditTextUtils.getText(select_model_edittext), true);

                        // Returning true stops the EditText from handling this lift itself;
                        // touches elsewhere return false and edit the text as usual.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Posts a CustomerModel carrying the business name to the partner services endpoint and, on
     * success, rebuilds servicesOffered and servicesMap. isShowDialog is passed to call.post
     * together with the progress text.
     */
    private void fetchServicesOffered(final boolean isShowDialog){
        CustomerModel customerModel = new CustomerModel();
        customerModel.setOrganizationName(Application.getInstance().getBusinessName());
        RestCall call = new RestCall();
        call.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String statusMessage) {
                // Any result other than FAILED or EXCEPTION is parsed as a success; otherwise the
                // first server error message is shown and logged.
                if(result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    try{
                        LOG.d(TAG, response + "");
                        ServiceOfferedModelFindResponse serviceOfferedModelFindResponse = JSONAdaptor.fromJSON(response, ServiceOfferedModelFindResponse.class);
                        List<ServiceOfferedModel> servicesList = serviceOfferedModelFindResponse.getResults();
                        dismissProgressDialog();
                        // Both collections are created afresh before the list is checked, so a
                        // repeat fetch never mixes old entries with new ones, and an empty result
                        // leaves them empty.
                        servicesOffered = new ArrayList<String>();
                        servicesMap = new HashMap<String, ServiceOfferedModel>();
                        if(servicesList != null && servicesList.size() > 0){
                            for(ServiceOfferedModel service : servicesList){
                                // Null entries and entries with a null or empty name are skipped,
                                // and they go into neither collection.
                                if(service != null && service.getServiceOfferedName() != null && service.getServiceOfferedName().length() > 0){
                                    // contains checks the untrimmed name while trimmed names are
                                    // stored, so "Repair " and "Repair" can both be added here;
                                    // the HashSet pass below then collapses them into one.
                                    if(!servicesOffered.contains(service.getServiceOfferedName()))
                                        servicesOffered.add(service.getServiceOfferedName().trim());
                                    servicesMap.put(service.getServiceOfferedName().trim(), service);
                                }
                            }
                            if(servicesOffered != null && servicesOffered.size() > 0)
                                servicesOffered = filterOutDuplicatesInList(servicesOffered);
                        }else{
                            // A successful call with no services is reported to the user as an
                            // alert instead of leaving the picker silently empty.
                            dismissProgressDialog();
                            AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.no_services_offered),
                                    DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                        }
                    }catch(Exception e){
                        dismissProgressDialog();
                        LOG.d(TAG, e.getMessage());
                        AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }else{
                    dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), screenTitle, errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    LOG.d(TAG, errors.get(0).getMessageDescription());
                }

            }
        });
        try {
            // Common request fields are added before the model is serialised, so they go into the
            // posted JSON.
            new UserManagementAction().addCommonRequestParameters(customerModel);
            call.post(getActivity(), isShowDialog,
                    getResources().getString(R.string.fetching_services),
                    DorbevioApplication.getApplication().getBackendUrl()
                            + "/partner/getPartnerServiceOffered",
                    JSONAdaptor.toJSON(customerModel));
        } catch (IOException e) {
            dismissProgressDialog();
            LOG.d(TAG, e.getMessage());
            AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            LOG.d(TAG, e.getMessage());
            AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
        }
    }

    /**
     * Opens the searchable service picker over the given names and writes the picked name into the
     * service field.
     */
    private void showServicesDialog(String[] servicesOffered){
        hideSoftKeyPad();
        // The cast requires this fragment to be hosted in AddPurchasePlansActivity.
        servicesDialog = new CommonSearchFilterWithKeyValueDialog((AddPurchasePlansActivity) getActivity(),
                new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String item) {
                hideSoftKeyPad();
                try {
                    // An empty or null pick leaves the field and the dialog reference unchanged.
                    selectedServiceType = item;
                    if (selectedServiceType != null && selectedServiceType.length() > 0) {
                        serviceOfferedEt.setText(selectedServiceType);
                        servicesDialog = null;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String dismissedString) {
                hideSoftKeyPad();
                servicesDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean isAddNew, String value) {

            }
        }, CollectionsUtil.sortCaseInsensitive(servicesOffered), getResources().getString(R.string.select_service_type), false, true);
        // Keyboard is hidden before and after the dialog so it does not cover the list.
        servicesDialog.show();
    }

    /**
     * Checks the model field before the service field and reports only the first empty one. The
     * model field must also still show the label of selectedProductModel.
     */
    private boolean isDataValid() {
        boolean isValid = false;
        // For example, picking "X100 - Acme" and then editing the field to "X100" fails the label
        // check, so the model must be picked again.
        if(EditTextUtils.isEmpty(select_model_edittext) || selectedProductModel == null
                || !EditTextUtils.getText(select_model_edittext).equals(selectedProductModel.getModel() + " - " + selectedProductModel.getManufacturerName()))
            select_model_edittext.setError(getResources().getString(R.string.please_select_product_model));
        else if(EditTextUtils.isEmpty(serviceOfferedEt))
            serviceOfferedEt.setError(getResources().getString(R.string.please_select_service_type));
        else
            isValid = true;
        return isValid;
    }

    /**
     * Goes through a HashSet, so duplicates are removed but the original order is lost. For
     * example, ["B","A","B"] keeps one "A" and one "B" in set order. The list passed in is changed
     * in place and returned.
     */
    private List<String> filterOutDuplicatesInList(List<String> l){
        Set<String> set = new HashSet<String>();
        set.addAll(l);
        l.clear();
        l.addAll(set);
        return l;
    }

    /**
     * Searches models whose "model" property matches the typed text, asking for the first page of
     * ten. Results go to the model picker, and an empty or missing result goes to the add-product
     * offer.
     */
    private void getProductModels(String model, boolean isShowDialog){
        // The progress dialog comes from the host activity, and call.post is given false so a
        // second dialog is not shown.
        if(isShowDialog)
            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), "Fetching products. Please wait...");

        EntitySearchRequest entityRequest = new EntitySearchRequest();
        SearchCriteria criteria = new SearchCriteria();
        criteria.setPropertyName("model");
        criteria.setPropertyValue(model);
        List<SearchCriteria> criterias = new ArrayList<SearchCriteria>();
        criterias.add(criteria);

        entityRequest.setSearchCriteriaList(criterias);
        entityRequest.setPageNumber(1);
        entityRequest.setPageSize(10);
        entityRequest.setSkipPagination(false);

        RestCall call = new RestCall();
        call.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String statusMessage) {
                // The progress dialog is dismissed before parsing, so both the picker and any
                // alert appear without it.
                if(result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    try{
                        LOG.d(TAG, response + "");
                        ProductModelFindResponse modelsResponse = JSONAdaptor.fromJSON(response, ProductModelFindResponse.class);
                        // A null response and an empty result list lead to the same offer to add
                        // the model as a new product.
                        if(modelsResponse != null) {
                            List<ProductModel> models = modelsResponse.getResults();
                            if(models != null && models.size() > 0)
                                updateUIWithProductModels(models);
                            else
                                showAddProductDialog();
                        }else
                            showAddProductDialog();
                    }catch(Exception e){
                        ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }else{
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), screenTitle, errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

        try {
            new UserManagementAction().addCommonRequestParameters(entityRequest);
            call.post(getActivity(), false, "Fetching products. Please wait...", DorbevioApplication.getApplication()
                    .getBackendUrl() + "/product/searchModelNo", JSONAdaptor.toJSON(entityRequest));
        } catch (IOException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Copies the results into queryModels and builds one label per model in modelsArray. The work
     * is posted with runOnUiThread because it changes views and opens dialogs, which Android
     * allows only on the main thread.
     */
    private void updateUIWithProductModels(final List<ProductModel> models){
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(models != null && models.size() > 0){
                    queryModels = new ArrayList<ProductModel>();
                    queryModels.addAll(models);
                    modelsArray = new String[queryModels.size()];
                    for(int i=0; i<queryModels.size(); i++){
                        ProductModel productModel = queryModels.get(i);
                        // This " - " format must stay in step with the split in
                        // getProductByModelName and the comparison in isDataValid. For example,
                        // model "X100" from "Acme" becomes "X100 - Acme".
                        modelsArray[i] = productModel.getModel() + " - " + productModel.getManufacturerName();
                    }
                    if(modelsArray != null && modelsArray.length > 0)
                        showModelNumbersMasterData();
                    else{
                        OnClickListener listener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialogPlus, View view) {
                                switch (view.getId()){
                                    case R.id.positive_btn:
                                        dialogPlus.dismiss();
                                        Intent intent = new Intent(getActivity(), AddProductActivity.class);
                                        intent.putExtra("isAddNewModel", true);
                                        isNewModelAdded = true;
                                        getActivity().startActivityForResult(intent, 1898);
                                        break;
                                    case R.id.negative_btn:
                                        dialogPlus.dismiss();
                                        break;
                                }
                            }
                        };

                        AlertUtil.showAlert(getActivity(), screenTitle, getActivity().getResources().getString(R.string.add_model_msg),
                                getActivity().getResources().getString(R.string.add_label),
                                getActivity().getResources().getString(R.string.cancel), listener,
                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }else
                    showAddProductDialog();
            }
        });
    }

    /**
     * Shows the current labels in a searchable dialog. A pick fills the model field and resolves
     * selectedProductModel, and the add-custom option opens AddProductActivity.
     */
    private void showModelNumbersMasterData(){
        // With no search done yet, an empty array is used so the dialog can still be built.
        if(modelsArray == null)
            modelsArray = new String[0];
        selectProductModelDialog = new CommonSearchFilterWithKeyValueDialog((BaseFragmentActivity)getActivity(),
                new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
                    @Override
                    public void onCommonSearchKeyValueSelected(String item) {
                        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                        try {
                            // A label that starts with a special character clears the field and
                            // selectedModel. selectedProductModel keeps any earlier pick, but
                            // isDataValid still fails because the field is now empty.
                            if(item != null && item.length() > 0 && Util.isStartsWithSpecialChar(item)) {
                                selectedModel = null;
                                selectProductModelDialog = null;
                                select_model_edittext.setText("");
                                AlertUtil.showAlert(getActivity(), screenTitle, "Model number should not start with special character.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }else {
                                selectedModel = null;
                                selectProductModelDialog = null;
                                select_model_edittext.setText(item);
                                selectedModel = item;
                                // The model is looked up from queryModels by the label text, so
                                // queryModels must still hold the list these labels were built
                                // from.
                                selectedProductModel = getProductByModelName(queryModels, selectedModel);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }

                    @Override
                    public void onCommonSearchKeyValueDismissed(String dismissedString) {
                        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                        // Dismissing clears selectedModel only, so a model picked earlier stays in
                        // selectedProductModel.
                        selectedModel = null;
                        selectProductModelDialog = null;
                    }

                    @Override
                    public void onAddCustomValueSelected(boolean isAddCustomeValue, String enteredValue) {
                        // The extra sent as selectedModel is the model field's text, not
                        // enteredValue from the dialog.
                        Intent intent = new Intent(getActivity(), AddProductActivity.class);
                        intent.putExtra("isAddNewModel", true);
                        intent.putExtra("selectedModel", EditTextUtils.getText(select_model_edittext));
                        isNewModelAdded = true;
                        getActivity().startActivityForResult(intent, 1898);
                    }
                }, CollectionsUtil.sortCaseInsensitive(modelsArray), DIALOG_MODEL_TITLE, false, true);
        ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();
        selectProductModelDialog.show();
    }

    /**
     * Offers to add the searched model as a new product. The positive button opens
     * AddProductActivity in add-new-model mode with the field text as selectedModel, and the
     * negative button only closes the alert.
     */
    void showAddProductDialog(){
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialogPlus, View view) {
                switch (view.getId()){
                    case R.id.positive_btn:
                        dialogPlus.dismiss();
                        Intent intent = new Intent(getActivity(), AddProductActivity.class);
                        intent.putExtra("isAddNewModel", true);
                        isNewModelAdded = true;
                        intent.putExtra("selectedModel", EditTextUtils.getText(select_model_edittext));
                        getActivity().startActivityForResult(intent, 1898);
                        break;
                    case R.id.negative_btn:
                        dialogPlus.dismiss();
                        break;
                }
            }
        };

        AlertUtil.showAlert(getActivity(), screenTitle, getActivity().getResources().getString(R.string.add_model_msg),
                getActivity().getResources().getString(R.string.add_label),
                getActivity().getResources().getString(R.string.cancel), listener,
                DialogIconCodes.DIALOG_FAILED.getIconCode());
    }

    /**
     * Splits the label on " - " and returns the first model whose model and manufacturer equal the
     * two parts. It returns null when nothing matches or models is null. For example, "X100 -
     * Acme" matches model "X100" from "Acme".
     */
    private ProductModel getProductByModelName(List<ProductModel> models, final String modelNm){
        ProductModel productModel = null;
        if(models != null){
            Optional<ProductModel> model = FluentIterable.from(models).firstMatch(new Predicate<ProductModel>() {
                @Override
                public boolean apply(ProductModel productModel) {
                    // A label without " - " makes index 1 throw; the caller's catch then shows the
                    // exception message as an alert.
                    return productModel.getModel().equals(modelNm.split(" - ")[0])
                            && productModel.getManufacturerName().equals(modelNm.split(" - ")[1]);
                }
            });
            if(model.isPresent())
                productModel =  model.get();
        }
        return productModel;
    }

}
