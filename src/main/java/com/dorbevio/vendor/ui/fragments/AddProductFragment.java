/*
 * Drives the screen for adding or editing one product. The vendor picks a category, then a
 * subcategory, then a manufacturer from lists fetched from the backend, types a model number and
 * warranty period, attaches an optional image, and builds lists of service types and scheduled
 * events. All of these edits collect on the productModel field. The save click fills it from the
 * form, stores it with DorbevioApplication.setModelToTakeAction and hands it to
 * DigitalKitOperationAction, either directly or after a local image is uploaded first. Replies to
 * network calls are brought back to the UI thread with runOnUiThread or AsyncTask.onPostExecute
 * before views are touched.
 */
package com.dorbevio.vendor.ui.fragments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.ProductScheduleConfigModel;
import com.dorbevio.vendor.model.ProductServiceTypeDefaultModel;
import com.dorbevio.vendor.model.ProductServiceTypeDefaultModelResponse;
import com.dorbevio.vendor.model.ProductServiceTypeModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.enums.DocumentTypeEnum;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ItemList;
import com.dorbevio.vendor.model.newapis.ItemListFindResponse;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductServiceConfigModel;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.DigitalKitOperationAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.ProductManagementAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.ProductEventDeleteAdapter;
import com.dorbevio.vendor.ui.custom.adapters.ServiceTypesDeleteAdapter;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.dialogs.AddProductServiceTypeDialog;
import com.dorbevio.vendor.ui.screens.AddProductActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.CustomScrollview;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.CollectionsUtil;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Screen for adding a product or editing one. Category, subcategory and manufacturer are picked
 * from server lists that load in that order. Service types and scheduled events are kept on
 * productModel, and an optional product image is attached. Results of the save come back through
 * the DorbevioActionListener callbacks.
 */
public class AddProductFragment extends BaseAbstractFragment implements View.OnClickListener,DorbevioActionListener, ServiceTypesDeleteAdapter.ServiceTypeDeleteListener, ProductEventDeleteAdapter.ProductEventListener {

    /**
     * Log tag for LOG.d calls, set to the fully qualified class name.
     */
    public  static final String TAG=AddProductFragment.class.getName();
    private FloatingActionButton addEventButton;
    private MaterialEditText eventRunsAtEt, durationEt, msgET;
    private AppCompatImageView deleteIv;
    /**
     * Two-digit hour and minute strings, set by the 24-hour time picker in initView or split from
     * the stored runs-at text by updateBasicUI. The save click joins them as hour:minutes into the
     * product's runs-at value.
     */
    private String triggerHour, triggerMinutes;
   /**
    * Service type picker from the most recent click. A new dialog is built on every open, so
    * nothing from an earlier one is reused.
    */
   private AddProductServiceTypeDialog addServiceTypesDialog;
    /**
     * The product being built or edited. It stays null in add mode until a service type is added
     * or save is pressed, and each of those paths creates it when null. In edit mode onCreate
     * takes it from the shared holder, and updateBasicUI reads it to fill the form.
     */
    private ProductModel productModel;
    /**
     * Trimmed display values parallel to serviceConfigsOffered, filled by
     * fetchServiceTypesOffered. showAddServiceTypesDialog only makes sure it is non-null and
     * passes the item list, not this array, to the dialog.
     */
    private String[] serviceConfigsArray;
    /**
     * The bottom_sheet frame. initView hides it when the form already fills the screen, and the
     * scroll listener slides it down while scrolling down and back up at the bottom.
     */
    private FrameLayout bottomLayout;
    /**
     * Behavior object attached to the same bottom_sheet view; onCreateView sets its state once and
     * it is not read afterwards in this class.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Scroll view whose custom listener drives the slide animations of bottomLayout, and whose
     * first child's height is compared with the display height.
     */
    private CustomScrollview scrollView;

    /**
     * Heading passed to every alert on this screen. onCreateView sets it to the add or edit title,
     * so any alert raised before that shows an empty heading.
     */
    private String title="";
    /**
     * select_brand_edittext shows the chosen manufacturer. warranty_till_date_et holds the
     * warranty period, which the save click reads with Integer.parseInt.
     */
    private MaterialEditText select_category_edittext, select_sub_category_edittext, select_brand_edittext, model_number_edittext, warranty_till_date_et;
    /**
     * attach_product_image_rl is the empty placeholder and attach_product_image_add_edit_rl the
     * preview with its edit icon. loadProductImage shows the preview and hides the placeholder,
     * and each delete path does the reverse.
     */
    private RelativeLayout attach_product_image_rl,attach_product_image_add_edit_rl;
    private AppCompatImageView attach_product_image_iv,attach_product_image_add_edit_iv,edit_attached_product_image_iv;
    /**
     * Row holding the test drive switch. It is shown only when the chosen category starts with
     * automobile, ignoring case, and the switch counts on save only for such a category.
     */
    private LinearLayout test_drive_required_ll;
    private SwitchCompat test_drive_eligible_sw;
    private TypefaceButton save_button;
    private RecyclerView serviceTypesRv;
    private ServiceTypesDeleteAdapter serviceTypesAdapter;
    private CardView serviceTypesCv;
    private LinearLayout addServiceTypeLayout;
    private CardView eventsCv;

    private MaterialEditText eventTitleEt;
    private RecyclerView eventsRv;
    private ProductEventDeleteAdapter productEventDeleteAdapter;
    /**
     * Events in screen order, created as a LinkedList on the first add. In edit mode it is the
     * product's own schedule list. Indexes match the rows of productEventDeleteAdapter, and the
     * edit and delete callbacks depend on that match.
     */
    private List<ProductScheduleConfigModel> productScheduleConfigModels;
    /**
     * Default service types from the last fetchDefaultServiceType reply, read by the loop that
     * turns them into service configs.
     */
    List<ProductServiceTypeModel> productServiceTypeModels;
    /**
     * -1 means the add event button appends a new event. Any other value is the index that
     * onEventEdit loaded into the inputs, and the add button then overwrites that entry and resets
     * this to -1.
     */
    private int selectedEditPosition = -1;
    /**
     * Service types the vendor may choose from. It starts empty in onCreate, so the first click on
     * the add service row fetches it and later clicks reuse it.
     */
    private List<ItemList> serviceConfigsOffered;
    /**
     * Raw item lists and trimmed value arrays for each picker level. A null array makes the next
     * click on that picker fetch again, which is how choosing a higher level forces the lower
     * levels to reload.
     */
    private List<ItemList> productCategoryItemLists;
    private String[] productCategoryArray;
    private List<ItemList> productSubCategoryItemLists;
    private String[] productSubCategoryArray;
    private List<ItemList> productManufacturerItemLists;
    private String[] productManufacturerArray;
    /**
     * Names chosen in the pickers, or copied from the product by PrePopupData. The save click
     * writes these fields to the model, not the text of the edit texts.
     */
    private String selectedProductCategory;
    private String selectedProductSubCategory;
    private String selectedProductManufacturer;
    /**
     * Returns a fragment with no arguments. Edit mode comes from the host AddProductActivity and
     * the shared holder, not from a bundle.
     */
    public static Fragment newInstance(){

        AddProductFragment addProductFragment=new AddProductFragment();
        return addProductFragment;
    }

    /**
     * In edit mode, takes the product from the shared holder when it holds a ProductModel. Otherwise
     * productModel stays null until something needs it. The keyboard starts hidden, and the window
     * pans rather than resizes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConfigsOffered=new ArrayList<>();
        if(getActivity()!=null) {
            getActivity().getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        try {
            MessageModel modelToTakeActions = DorbevioApplication.getModelToTakeActions();
            // A held model is taken only when it is a ProductModel and the activity reports edit
            // mode, so a model left by another screen is ignored in add mode. A DorbevioException
            // from the holder is printed and productModel stays null.
            if(modelToTakeActions!=null && modelToTakeActions instanceof ProductModel && ((AddProductActivity)getActivity()).isEditProductCalled()){
                productModel =(ProductModel) modelToTakeActions;
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_product, container, false);
        // The title is chosen before initView and the fetches so that alerts raised during setup
        // use the add or edit heading.
        title=getResources().getString(R.string.add_product_title);
        if(((AddProductActivity)getActivity()).isEditProductCalled()){
            title=getResources().getString(R.string.edit_product_title);
        }
        rootView = initView(rootView);
        // The model number can be preset from the launching intent's selectedModel extra. When the
        // extra is absent, getStringExtra returns null and the field ends up empty.
        if(getActivity().getIntent()!=null){
            String selectedmodel=getActivity().getIntent().getStringExtra("selectedModel");
            model_number_edittext.setText(selectedmodel);
        }

        bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_DRAGGING);


         // The event adapter is created once per fragment instance and reattached to the
         // RecyclerView each time the view is created, so events already added are kept when the
         // view is rebuilt.
         if(productEventDeleteAdapter==null) {
             productEventDeleteAdapter = new ProductEventDeleteAdapter(getActivity(), this);
          }
         eventsRv.setAdapter(productEventDeleteAdapter);

         // The service type adapter must exist before updateBasicUI or the dialog callbacks call
         // addServiceType, which both expect a non-null adapter to show rows.
         initServTypesAdap();

        initDataAndClick();
        save_button.setOnClickListener(addProductOnClickListener);

        // The branch tests the activity's product, but the form is filled from the productModel
        // field taken in onCreate. In add mode the default service types are requested instead.
        if(((AddProductActivity)getActivity()).isEditProductCalled() && ((AddProductActivity)getActivity()).getProductModel()!=null){
            new PrePopupData().execute();
        }else {
            fetchDefaultServiceType();
        }

        // The first click fetches the offered types and opens the picker from the reply. Later
        // clicks open it at once from the cached list.
        addServiceTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceConfigsOffered != null && serviceConfigsOffered.size() > 0) {
                    showAddServiceTypesDialog();
                } else {
                    fetchServiceTypesOffered(true);
                }
            }
        });

        return rootView;
    }

    /**
     * Creates the service type adapter and attaches it to its list on the first call. Later calls
     * do nothing, so callers may call it before every add without creating duplicates.
     */
    private void initServTypesAdap() {
        if (serviceTypesAdapter == null) {
            serviceTypesAdapter = new ServiceTypesDeleteAdapter(getActivity(), this);
            serviceTypesRv.setAdapter(serviceTypesAdapter);
        }
    }

    /**
     * Opens the service type picker over serviceConfigsOffered. The callback adds a returned
     * config to productModel and to the adapter unless the list already contains it, a test that
     * uses ProductServiceConfigModel.equals. A null config or a duplicate leads to an alert that
     * is posted through a Handler 500 ms later instead of being shown at once.
     */
    private void showAddServiceTypesDialog() {
        if (serviceConfigsArray == null) {
            serviceConfigsArray = new String[]{};
        }
        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
        addServiceTypesDialog = new AddProductServiceTypeDialog((BaseFragmentActivity) getActivity(),serviceConfigsOffered, new AddProductServiceTypeDialog.AddServiceTypeListener() {
            @Override
            public void onProductServiceTypeAdded(ProductServiceConfigModel productServiceConfigModel) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                initServTypesAdap();
                if (productServiceConfigModel != null) {

                    if (productModel == null) {
                        productModel = new ProductModel();
                    }

                    // The product guid is copied only when present, so configs added to a product
                    // not yet saved carry no product guid.
                    if (productModel.getGuid() != null && productModel.getGuid().length() > 0) {
                        productServiceConfigModel.setProductGuid(productModel.getGuid());
                    }

                    // A null service type name is replaced by an empty string so code reading the
                    // name later gets a string.
                    if (productServiceConfigModel.getServiceTypeName() == null) {
                        productServiceConfigModel.setServiceTypeName("");
                    }

                    // A missing or empty list is replaced with a new list holding just this
                    // config, and the card is made visible because it is hidden while no type
                    // exists.
                    if (productModel.getServiceConfigs() == null ||
                            (productModel.getServiceConfigs() != null &&
                                    productModel.getServiceConfigs().size() < 1)) {
                        List<ProductServiceConfigModel> serviceConfigModels = new ArrayList<>();
                        serviceConfigModels.add(productServiceConfigModel);

                        productModel.setServiceConfigs(serviceConfigModels);
                        serviceTypesCv.setVisibility(View.VISIBLE);

                        if (serviceTypesAdapter != null) {
                            serviceTypesAdapter.addServiceType(productServiceConfigModel);
                        }

                    } else if (productModel.getServiceConfigs() != null && !productModel.getServiceConfigs().contains(productServiceConfigModel)) {
                        productModel.getServiceConfigs().add(productServiceConfigModel);
                        if (serviceTypesAdapter != null) {
                            serviceTypesAdapter.addServiceType(productServiceConfigModel);
                        }

                    } else {

                        // Reached when the config is already in the product's list; nothing is
                        // added, and the already-configured alert follows 500 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertUtil.showAlert(getActivity(), title, getActivity().getResources().getString(R.string.serv_type_configured), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        }, 500);
                    }
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlertUtil.showAlert(getActivity(), title, getActivity().getResources().getString(R.string.serv_type_not_configured), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }, 500);
                }
            }

            @Override
            public void onDialogDismissed() {
                // Dismissing the picker without a choice only hides the keyboard; productModel is
                // unchanged.
                BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
                baseFragmentActivity.hideSoftKeyPad();
            }
        }, getActivity().getResources().getString(R.string.service_type_config));

        addServiceTypesDialog.show();
    }

    /**
     * Posts the tenant id and the common request fields to findProductServiceTypeByIndustry and
     * caches the results in serviceConfigsOffered. With the flag true, a non-empty reply opens the
     * picker and errors are shown in alerts. With the flag false, errors are only logged. Every
     * failure path dismisses the activity's progress dialog.
     */
    private void fetchServiceTypesOffered(final boolean showDialogAfterServiceConfigsFetched) {
        // This local productModel shadows the field and is only the request body.
        ProductModel productModel = new ProductModel();
        productModel.setTenantId(Application.getInstance().getTenantId());

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                exception.printStackTrace();
                LOG.d(TAG, exception.getMessage());

                if (showDialogAfterServiceConfigsFetched) {
                    AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                }
            }

            @Override
            public void onResponse(RestCall.Result status, String response, List<ErrorMessage> errorMessages, String message) {

                // Any status other than FAILED or EXCEPTION counts as success.
                if (status != RestCall.Result.FAILED && status != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, "" + response);

                        ItemListFindResponse productApiResponse = JSONAdaptor.fromJSON(response, ItemListFindResponse.class);
                        // A null or empty result replaces the cache, so the next click on the add
                        // service row fetches again.
                        serviceConfigsOffered = productApiResponse.getResults();

                        if (serviceConfigsOffered != null && serviceConfigsOffered.size() > 0) {
                            if (serviceConfigsArray == null) {
                                serviceConfigsArray = new String[serviceConfigsOffered.size()];
                            }

                            // Example: results with values ' Repair ', 'Install' and 'Demo ' give
                            // the array Repair, Install, Demo.
                            for (int Index = 0; Index < serviceConfigsOffered.size(); Index++) {
                                serviceConfigsArray[Index] = serviceConfigsOffered.get(Index).getValue().trim();
                            }

                            if (showDialogAfterServiceConfigsFetched) {
                                // The picker is opened through runOnUiThread so it is created on
                                // the UI thread, whatever thread delivers the reply.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAddServiceTypesDialog();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        LOG.d(TAG, e.getMessage());

                        if (showDialogAfterServiceConfigsFetched) {
                            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                        }
                    }
                } else {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    // The error list is read at index 0, so a failed reply is expected to carry at
                    // least one error message.
                    LOG.d(TAG, errorMessages.get(0).getMessageDescription());

                    if (showDialogAfterServiceConfigsFetched) {
                        AlertUtil.showAlert(getActivity(), title, errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });

        // Both the common parameter fill and the post can throw. Each catch logs the error and
        // shows an alert only when the picker was requested.
        try {
            UserManagementAction userMgmtAction = new UserManagementAction();
            userMgmtAction.addCommonRequestParameters(productModel);
            restCall.post(getActivity(), false, "", DorbevioApplication.getApplication().getBackendUrl() + "/masterdata/findProductServiceTypeByIndustry", JSONAdaptor.toJSON(productModel));
        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            LOG.d(TAG, e.getMessage());
            if (showDialogAfterServiceConfigsFetched) {
                AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            LOG.d(TAG, e.getMessage());
            if (showDialogAfterServiceConfigsFetched) {
                AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }
    }

    /**
     * Removes the event at position from the backing list and from the adapter so that their
     * indexes stay matched. It also cancels any pending edit, because entries after the removed
     * one move down by one. Example: with events A, B, C and B being edited at index 1, deleting A
     * moves B to index 0, and index 1 would then point at C.
     */
    @Override
    public void onEventDelete(int position, ProductScheduleConfigModel productScheduleConfigModel) {

        // The size check keeps remove from running on an empty list; the position itself is taken
        // as given by the adapter.
        if (productScheduleConfigModels.size() > 0) {
            productScheduleConfigModels.remove(position);
        }
        selectedEditPosition = -1;
        productEventDeleteAdapter.removeEvent(position, productScheduleConfigModel);
        // The list is invalidated 50 ms later through a Handler rather than in the same call.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                eventsRv.invalidate();
            }
        }, 50);
    }

    /**
     * Loads the chosen event's duration and message into the inputs and remembers its index. The
     * list changes only when the add button is pressed, which then replaces the entry at that
     * index. The title and runs-at fields are shared by all events and are left alone.
     */
    @Override
    public void onEventEdit(int position, ProductScheduleConfigModel productScheduleConfigModel) {

        if (productScheduleConfigModels.size() > 0) {
            durationEt.setText(String.valueOf(productScheduleConfigModels.get(position).getScheduleDuration()));
            msgET.setText(String.valueOf(productScheduleConfigModels.get(position).getMessage()));
            selectedEditPosition = position;
        }
    }


    /**
     * Fills the form from productModel. It is called from PrePopupData.doInBackground, off the UI
     * thread, so the view work is posted with runOnUiThread. The model number becomes
     * non-focusable when set, and the three picker fields lose their click listeners, so an
     * existing product's category, subcategory and manufacturer cannot be changed here. Service
     * types and events already on the product are pushed into their adapters.
     */
    private void updateBasicUI() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(productModel!=null){

                    if(productModel.getModel()!=null){
                        model_number_edittext.setText(productModel.getModel());
                        model_number_edittext.setFocusable(false);
                    }

                    // Only a non-null warranty of zero or more is shown; a negative value leaves
                    // the field empty.
                    if(productModel.getWarrantyPeriod()!=null && productModel.getWarrantyPeriod()>-1){
                        warranty_till_date_et.setText(String.valueOf(productModel.getWarrantyPeriod()));
                    }

                    // Only the first document whose first type code is PRODUCT and whose status is
                    // not DELETED is used. Its position in the list is kept in
                    // serverProductImageIndex so that a later delete can mark that same entry.
                    if(productModel.getDocuments()!=null && productModel.getDocuments().size()>0){
                        int Index=-1;
                        for(DocumentModel documentModel:productModel.getDocuments()){
                            Index++;
                            if(documentModel!=null){
                                if(documentModel.getDocumentTypes()!=null && documentModel.getDocumentTypes().size()>0){
                                    if(documentModel.getDocumentTypes().get(0).intValue()== DocumentTypeEnum.PRODUCT.getCode().intValue()){

                                        if(documentModel.getDocumentStatus()!=null && isDocumentCanViewAble(documentModel.getDocumentStatus())){

                                            if(documentModel.getDocumentPath()!=null && documentModel.getDocumentPath().length()>0) {

                                                // The extension is taken from the document only when
                                                // none is set yet, so one set earlier by updateImage
                                                // is kept. loadProductImage calls equals on it, so
                                                // it must be non-null by then.
                                                if (productFileExtension == null ||
                                                        (productFileExtension != null && productFileExtension.length() == 0)) {
                                                    productFileExtension = documentModel.getDocumentExtention();
                                                }


                                                loadProductImage(documentModel.getDocumentPath());
                                                tempProductImageFilePath = documentModel.getDocumentPath();
                                                serverProductImageIndex = Index;
                                            }
                                            // The break sits outside the path check, so a matching
                                            // document with an empty path still ends the search
                                            // without loading an image.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // PrePopupData set these names before posting this Runnable, so the fields
                    // show the stored names without any fetch.
                    if(selectedProductCategory!=null){
                        select_category_edittext.setText(selectedProductCategory);
                    }

                    if(selectedProductSubCategory!=null){
                        select_sub_category_edittext.setText(selectedProductSubCategory);
                    }

                    if(selectedProductManufacturer!=null){
                         select_brand_edittext.setText(selectedProductManufacturer);
                    }

                    // Removing the listeners locks the three pickers once an existing product has
                    // been loaded.
                    select_category_edittext.setOnClickListener(null);
                    select_sub_category_edittext.setOnClickListener(null);
                    select_brand_edittext.setOnClickListener(null);

                    // Each stored config is pushed into the adapter, and the card is hidden when
                    // the product has none.
                    if (productModel.getServiceConfigs() != null && productModel.getServiceConfigs().size() > 0) {
                        serviceTypesCv.setVisibility(View.VISIBLE);

                        initServTypesAdap();

                        if (serviceTypesAdapter != null) {
                            for (ProductServiceConfigModel productServiceConfigModel : productModel.getServiceConfigs()) {
                                serviceTypesAdapter.addServiceType(productServiceConfigModel);
                            }
                        }
                    }else{
                        serviceTypesCv.setVisibility(View.GONE);
                    }


                    // The product's schedule list becomes productScheduleConfigModels itself, so
                    // later adds, edits and deletes change the product's own list.
                    if (productModel.getScheduleConfigs() != null && productModel.getScheduleConfigs().size() > 0) {
                        productScheduleConfigModels=productModel.getScheduleConfigs();
                        if (productEventDeleteAdapter != null) {
                            for (ProductScheduleConfigModel productScheduleConfigModel : productModel.getScheduleConfigs()) {
                                productEventDeleteAdapter.addEvent(productScheduleConfigModel);
                            }
                        }

                        eventTitleEt.setText(productModel.getScheduleNotifyTitle());

                        if (productModel.getScheduleNotifyRunsAt() != null) {

                            // Runs-at is stored as HH:MM. Example: '09:30' gives triggerHour '09'
                            // and triggerMinutes '30'. The text must contain a colon, since index
                            // 1 of the split is read.
                            String runsAtParts[] = productModel.getScheduleNotifyRunsAt().split(":");
                            triggerHour = runsAtParts[0];
                            triggerMinutes = runsAtParts[1];
                            eventRunsAtEt.setText(productModel.getScheduleNotifyRunsAt());

                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the config from productModel and asks ProductManagementAction to remove it by the
     * product guid and the service type guid. It then removes the adapter row and hides the card
     * when no configs remain. productModel is non-null here, because every call to addServiceType
     * in this class runs with productModel set.
     */
    @Override
    public void onServiceTypeDelete(int position, ProductServiceConfigModel productServiceConfigModel) {

        // The model removes by equals while the adapter removes by position, so the two must refer
        // to the same entry.
        productModel.getServiceConfigs().remove(productServiceConfigModel);

        deleteServiceType(position, productServiceConfigModel);
        // A DorbevioException from the removal is only printed; the row is removed from the screen
        // regardless.
        try {
            new ProductManagementAction().removeProductServiceTypeFromDB(productModel.getGuid(), productServiceConfigModel.getServiceTypeGuid());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }

        if (serviceTypesAdapter != null) {
            serviceTypesAdapter.removeServiceType(position, productServiceConfigModel);
        }

        // The card's visibility follows the remaining count: any config keeps it shown, none hides
        // it.
        if(productModel.getServiceConfigs().size()>0) {
            serviceTypesCv.setVisibility(View.VISIBLE);
        }else{
            serviceTypesCv.setVisibility(View.GONE);
        }

        // The list is invalidated 50 ms later, as in onEventDelete.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                serviceTypesRv.invalidate();
            }
        }, 50);

    }

    private void deleteServiceType(final int posotion, ProductServiceConfigModel productServiceConfigModel) {

    }

    /**
     * Returns true for any status code other than DELETED's code.
     */
    private boolean isDocumentCanViewAble(int documentStatus) {

        if(documentStatus!=Status.DELETED.getCode()){
            return true;
        }

        return false;
    }

    /**
     * Wires the three pickers and the image placeholder. It runs in onCreateView before
     * PrePopupData starts, so updateBasicUI's removal of the picker listeners comes later and is
     * not undone.
     */
    private void initDataAndClick() {

          select_category_edittext.setOnClickListener(selectProductCategoryOnClickListener);
          select_sub_category_edittext.setOnClickListener(selectProductSubCategoryOnClickListener);
          select_brand_edittext.setOnClickListener(selectProductManufacturerOnClickListener);

          attach_product_image_rl.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  attachProductImageDialog();
              }
          });


    }

    /**
     * Shows a bottom dialog whose buttons depend on whether an image path is held: view and delete
     * when one is, choose from library and take a photo when none is. Browse and photo launch
     * ScanCropBrowseAttachmentActivity. View with no path opens a second dialog of the same shape,
     * and view with a path calls viewProfilePic.
     */
    private void attachProductImageDialog() {

        DialogPlusCommon dialogPlusCommon = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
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
                // This branch runs only when no path is held, so the inner dialog's own path test
                // picks the library and camera buttons.
                if (tempProductImageFilePath == null || tempProductImageFilePath.length() == 0) {
                    DialogPlusCommon chooseImageDialog= new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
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
                            AlertUtil.showAlert(getActivity(), title, "Product Pic not available, Please add.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }

                        @Override
                        public void deleteCapturedDocument() {
                            if (tempProductImageFilePath != null) {
                                File file = new File(tempProductImageFilePath);
                                if (file.exists()) {
                                    FileUtil.deleteFile(file);
                                    if (((tempProductImageFilePath != null && (tempProductImageFilePath.contains("http") || tempProductImageFilePath.contains("https"))) || Util.isValid(tempProductImageFilePath)) &&
                                            productModel != null && productModel.getDocuments() != null && productModel.getDocuments().size() > 0 && serverProductImageIndex >= 0) {
                                        DocumentModel documentModel = productModel.getDocuments().get(serverProductImageIndex);

                                        documentModel.setDocumentStatus(Status.DELETED.getCode());
                                        productModel.getDocuments().set(serverProductImageIndex, documentModel);

                                        serverProductImageMarkedDeleted = true;
                                    }
                                    serverProductImageIndex = -1;
                                    tempProductImageFilePath = null;
                                    tempProductImageFilePath = null;
                                    selectedPreference = -1;

                                    attach_product_image_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                                    attach_product_image_rl.setVisibility(View.VISIBLE);
                                    attach_product_image_add_edit_rl.setVisibility(View.GONE);


                                } else if ((tempProductImageFilePath != null && (tempProductImageFilePath.contains("http") || tempProductImageFilePath.contains("https"))) || Util.isValid(tempProductImageFilePath)) {
                                    if (productModel != null && productModel.getDocuments() != null && productModel.getDocuments().size() > 0 && serverProductImageIndex >= 0) {

                                        DocumentModel documentModel = productModel.getDocuments().get(serverProductImageIndex);
                                        documentModel.setDocumentStatus(Status.DELETED.getCode());
                                        productModel.getDocuments().set(serverProductImageIndex, documentModel);
                                        serverProductImageIndex = -1;
                                        tempProductImageFilePath = null;
                                        selectedPreference = -1;
                                        serverProductImageMarkedDeleted = true;

                                        tempProductImageFilePath = null;
                                        selectedPreference = -1;

                                        attach_product_image_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                                        attach_product_image_rl.setVisibility(View.VISIBLE);
                                        attach_product_image_add_edit_rl.setVisibility(View.GONE);
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                    // The same test as for the outer dialog decides the inner dialog's buttons.
                    if (tempProductImageFilePath != null && tempProductImageFilePath.length() > 0) {
                        chooseImageDialog.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                    } else {
                        chooseImageDialog.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                    }
                    chooseImageDialog.show();
                } else {
                    viewProfilePic();
                }
            }

            @Override
            public void deleteCapturedDocument() {
                if (tempProductImageFilePath != null) {
                    File file = new File(tempProductImageFilePath);
                    // FileUtil.deleteFile runs before the server document is marked, so a local
                    // copy is removed even when no server index is held.
                    if (file.exists()) {
                        FileUtil.deleteFile(file);
                        if (tempProductImageFilePath != null  &&
                                productModel != null && productModel.getDocuments() != null && productModel.getDocuments().size() > 0 && serverProductImageIndex >= 0) {
                            DocumentModel documentModel = productModel.getDocuments().get(serverProductImageIndex);

                            documentModel.setDocumentStatus(Status.DELETED.getCode());
                            productModel.getDocuments().set(serverProductImageIndex, documentModel);

                            serverProductImageMarkedDeleted = true;
                        }
                        // The path, index and preference are reset whether or not a server
                        // document was marked, and the placeholder replaces the preview.
                        serverProductImageIndex = -1;
                        tempProductImageFilePath = null;
                        tempProductImageFilePath = null;
                        selectedPreference = -1;

                        attach_product_image_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                        attach_product_image_rl.setVisibility(View.VISIBLE);
                        attach_product_image_add_edit_rl.setVisibility(View.GONE);


                    } else if ((tempProductImageFilePath != null && (tempProductImageFilePath.contains("http") || tempProductImageFilePath.contains("https"))) || Util.isValid(tempProductImageFilePath)) {
                        // Reached when the path is not an existing file. The reset and placeholder
                        // happen only if a server document index is held; otherwise nothing
                        // changes.
                        if (productModel != null && productModel.getDocuments() != null && productModel.getDocuments().size() > 0 && serverProductImageIndex >= 0) {

                            DocumentModel documentModel = productModel.getDocuments().get(serverProductImageIndex);
                            documentModel.setDocumentStatus(Status.DELETED.getCode());
                            productModel.getDocuments().set(serverProductImageIndex, documentModel);
                            serverProductImageIndex = -1;
                            tempProductImageFilePath = null;
                            selectedPreference = -1;
                            serverProductImageMarkedDeleted = true;

                            tempProductImageFilePath = null;
                            selectedPreference = -1;

                            attach_product_image_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                            attach_product_image_rl.setVisibility(View.VISIBLE);
                            attach_product_image_add_edit_rl.setVisibility(View.GONE);
                        }
                    } else {
                        // A path that is neither an existing file, nor contains http, nor passes
                        // Util.isValid only shows a toast.
                        Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                }

            }
        });

        // The button set depends on whether an image path is held, as described for this method.
        if (tempProductImageFilePath != null && tempProductImageFilePath.length() > 0) {
            dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
        } else {
            dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
        }
        dialogPlusCommon.show();


    }

    /**
     * Builds the download target. The user folder is read from preferences under the mobile number
     * key, with getDefaultApplicationUserFolderPath passed as the fallback. getUserDKStoragePath
     * then adds a folder keyed by mobile number, an underscore and the model, and the file name is
     * documentName.extension. Example: model X1, name 'Product Image' and extension png end in the
     * key ending _X1 and the file Product Image.png.
     */
    private String filePathToStoreFile(ProductModel productModel, DocumentModel documentModel) {
        String activeUserFolderPath = AccessPreferences.get(DorbevioApplication.getContext(), Application.getInstance().getMobileNumber(), DorbevioApplication.getDefaultApplicationUserFolderPath(Application.getInstance().getMobileNumber()));
        String userFileName = Application.getInstance().getMobileNumber() + "_" + productModel.getModel();



        String documentPlusDigitalKitStoragePath = DorbevioApplication.getApplication().getUserDKStoragePath(activeUserFolderPath, userFileName);
        return documentPlusDigitalKitStoragePath + File.separator + documentModel.getDocumentName() + "." + documentModel.getDocumentExtention();
    }

    /**
     * Shows the held image full screen. A path that contains http, or that Util.isValid accepts,
     * is downloaded first to filePathToStoreFile's location with the stored document's extension,
     * but only when a server image index is held; otherwise nothing happens. Any other path is
     * shown directly as a local jpg file.
     */
    private void viewProfilePic() {
        final DocumentModel documentModel=new DocumentModel();
        documentModel.setDocumentExtention("jpg");

        // A new DocumentModel has no name here, so the name is set to Product Image, which becomes
        // the downloaded file's name.
        if (documentModel.getDocumentName() == null || documentModel.getDocumentName().length() < 1) {
            documentModel.setDocumentName("Product Image");
        }
        if ((tempProductImageFilePath != null && (tempProductImageFilePath.contains("http") || tempProductImageFilePath.contains("https"))) || Util.isValid(tempProductImageFilePath)) {
            if (productModel != null && productModel.getDocuments() != null && productModel.getDocuments().size() > 0 && serverProductImageIndex >= 0){

                documentModel.setDocumentExtention(productModel.getDocuments().get(serverProductImageIndex).getDocumentExtention());

                documentModel.setDocumentPath(tempProductImageFilePath);

                showProgressDialog(getActivity(), "Downloading File..");
                // The product model and the document are both passed to filePathToStoreFile, so
                // the target depends on the product's model and this document's name and
                // extension.
                new DownloadFile().DownloadAsync(documentModel.getDocumentPath(), filePathToStoreFile(productModel, documentModel), new DownloadFile.DownloadFileListener() {
                    @Override
                    public void onDownloadCompleted(final Response response, final String downloadFilePath) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The progress dismissal is posted after 50 ms and the full screen
                                // view after 150 ms, so the dialog is dismissed before the image
                                // opens.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                }, 50);

                                // A reply with an unsuccessful HTTP status counts as a failed
                                // download even though onDownloadCompleted was called.
                                if (!response.isSuccessful()) {
                                    AlertUtil.showAlert(getActivity(), title, "Unable to download document.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                                } else {
                                    // The held path now points at the downloaded copy. The server
                                    // index is kept, so a later delete finds the file, removes it
                                    // and still marks the server document.
                                    tempProductImageFilePath=filePathToStoreFile(productModel,documentModel);
                                    documentModel.setFilePath(filePathToStoreFile(productModel,documentModel));
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((BaseFragmentActivity)getActivity()).showFullScreen(documentModel);
                                        }
                                    }, 150);
                                }

                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(IOException ioException, String downloadFilePath) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();

                                AlertUtil.showAlert(getActivity(), title, "Unable to download document.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        });

                    }
                });
            }
        }else {
            // A local path is shown as is with the jpg extension set at the top.
            documentModel.setFilePath(tempProductImageFilePath);
            ((BaseFragmentActivity)getActivity()).showFullScreen(documentModel);
        }
    }

    /**
     * Launches ScanCropBrowseAttachmentActivity with selectContent 4 and the TempProductImage
     * storage path as the output location.
     */
    private void capturePhoto() {
        Bundle bundle = null;
        String fileName = "TempProductImage";
        String tempProductImages = DorbevioApplication.getApplication().getApplicationUserStoragePath(fileName);

        Intent scanCropBrowseAttachmentActivityIntent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        bundle = new Bundle();

        bundle.putInt("selectContent", 4);
        bundle.putString("CapturedPhotoResultOrFilePathTag", tempProductImages);
        scanCropBrowseAttachmentActivityIntent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", bundle);

        // startActivityForResult is called on the activity, not the fragment, so the result goes
        // to the activity's onActivityResult.
        getActivity().startActivityForResult(scanCropBrowseAttachmentActivityIntent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Same launch as capturePhoto, but with selectContent 5 and DOCUMENT_BROWSE_REQUIRED set to
     * false.
     */
    private void browseFile() {

        String tempProductImages = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempProductImage");

        Intent scanCropBrowseAttachmentActivityIntent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("selectContent", 5);
        bundle.putBoolean("DOCUMENT_BROWSE_REQUIRED", false);
        bundle.putString("CapturedPhotoResultOrFilePathTag", tempProductImages);

        scanCropBrowseAttachmentActivityIntent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", bundle);
        getActivity().startActivityForResult(scanCropBrowseAttachmentActivityIntent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Accepts a picked or captured image. It stores the extension, using jpg when it is null or
     * empty, and copies the file in the background with UpdateImage. Nothing is copied when the
     * bitmap is null; the bitmap is used only for that check.
     */
    public void updateImage(Bitmap productBitmap,String filePath,String extension){

        productFileExtension=extension;
        if(productFileExtension==null || (productFileExtension!=null && productFileExtension.length()==0)){
            productFileExtension="jpg";
        }

        if (productBitmap != null && productBitmap != null) {
            new UpdateImage().execute(filePath);
        }

    }

    /**
     * Shows the preview and loads path into it with Glide, as a GIF when the extension is gif and
     * as a bitmap otherwise; productFileExtension must be non-null. The current time as signature,
     * together with skipMemoryCache, makes each call load fresh, so a new file written to the same
     * path is not served from cache.
     */
    private void loadProductImage(String path) {

        attach_product_image_add_edit_rl.setVisibility(View.VISIBLE);
        attach_product_image_rl.setVisibility(View.GONE);
        if(productFileExtension.equals("gif")){
            if(path.contains("http")) {
                Glide.with(getActivity())
                        .asGif()
                        .load(path)
                        .apply(RequestOptions.noTransformation()
                                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                .skipMemoryCache(true))
                        .into(attach_product_image_add_edit_iv);

            }else {
                Glide.with(getActivity())
                        .asGif()
                        .load(path)
                        .apply(RequestOptions.noTransformation()
                                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                .skipMemoryCache(true))
                        .into(attach_product_image_add_edit_iv);
            }
        }else {
            if (path.contains("http")) {

                Glide.with(getActivity())
                        .asBitmap()
                        .load(path)
                        .apply(RequestOptions.noTransformation()
                                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                .skipMemoryCache(true))
                        .into(attach_product_image_add_edit_iv);
            } else {
                Glide.with(getActivity())
                        .asBitmap()
                        .load(path)
                        .apply(RequestOptions.noTransformation()
                                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                .skipMemoryCache(true))
                        .into(attach_product_image_add_edit_iv);
            }
        }

        // The edit icon on the preview reopens the attach dialog, which then offers view and
        // delete.
        edit_attached_product_image_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachProductImageDialog();
            }
        });
    }


    /**
     * Copies the chosen file to the fixed Product Image path under user storage, replacing any
     * earlier copy, and then previews it. A missing source file or a copy error leaves
     * tempProductImageFilePath unchanged, and that earlier value is still returned and previewed
     * when non-null.
     */
    class UpdateImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            AddProductActivity addProductActivity= (AddProductActivity) getActivity();
            addProductActivity.showProgressDialog(getActivity(),"Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String resizedFilePath = params[0];
                File resizedFile = new File(resizedFilePath);

                // Writing to one fixed name means each new pick overwrites the last one. The
                // cache-busting signature in loadProductImage is what makes the new content
                // appear.
                if (resizedFile.exists()) {

                    String productImagePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("Product Image");
                    File productImageFile = new File(productImagePath);

                    if (productImageFile.exists()) {
                        productImageFile.delete();
                        productImageFile.createNewFile();
                    }
                    FileUtil.copyFile(resizedFile, productImageFile);
                    tempProductImageFilePath = productImageFile.getAbsolutePath();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The field is written on the background thread and returned so onPostExecute can load
            // it on the UI thread.
            return tempProductImageFilePath;
        }

        @Override
        protected void onPostExecute(String productImagePath) {
            AddProductActivity addProductActivity= (AddProductActivity) getActivity();
            addProductActivity.dismissProgressDialog();
            // A null path, meaning no image was ever held, skips the preview.
            if(productImagePath!=null){
                loadProductImage(productImagePath);
            }
        }
    }


    /**
     * tempProductImageFilePath is the image now attached: a server path, a downloaded copy or the
     * local copy made by UpdateImage. productFileExtension is gif to make Glide decode a GIF, and
     * it is also passed to the upload.
     */
    private String tempProductImageFilePath,productFileExtension;
    /**
     * Reset to -1 by each delete path.
     */
    private int selectedPreference = -1;
    /**
     * Animation lengths in milliseconds: the bottom layout slides up over 250 ms and down over 25
     * ms.
     */
    private final int SLIDE_UP_DURATION = 250;
    private final int SLIDE_DOWN_DURATION = 25;
    /**
     * Set once a server image document is marked DELETED. The save click then keeps the documents
     * list on the model so the deletion is sent, and otherwise clears the list.
     */
    private boolean serverProductImageMarkedDeleted;
    /**
     * Index in productModel's document list of the image loaded from the server, or -1 when there
     * is none.
     */
    private int serverProductImageIndex = -1;

    /**
     * True when the scroll view's content is at least as tall as the display. Example: a display
     * 1920 pixels high with content 2100 gives true, and content 1500 gives false. It needs
     * laid-out views, which is why initView calls it through a posted Runnable.
     */
    private boolean isContentAtLeastScreenHeight() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        int bottomLayoutHeight = bottomLayout.getHeight();
        int scrollviewChildHeight = scrollView.getChildAt(0).getHeight();

        if (screenHeight <= scrollviewChildHeight) {
            return true;
        }
        return false;

    }

    /**
     * Looks up and configures the views and returns the same view it was given. It sets up the
     * bottom layout's visibility and slide animations, both lists, the 24-hour time picker and the
     * add event button.
     */
    private View initView(View view) {

        scrollView = (CustomScrollview) view.findViewById(R.id.scroll_view);
        bottomLayout = (FrameLayout) view.findViewById(R.id.bottom_sheet);

        // Posted so it runs after the views have been laid out; called directly, the heights read
        // inside would still be zero.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                if (isContentAtLeastScreenHeight()){
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        // Only downward scrolling and reaching the bottom do anything; the other callbacks are
        // left empty.
        scrollView.setOnCustomScrollListener(new CustomScrollview.CustomScrollListener() {

            @Override
            public void onScrollStarted(int x, int y, int oldX, int oldY) {

            }

            @Override
            public void onScrollStopped() {

            }

            @Override
            public void onScrollingUp() {

            }

            @Override
            public void onScrollingDown() {

                slideDown(bottomLayout);
            }

            @Override
            public void onReachedTop() {

            }

            @Override
            public void onReachedBottom() {

                // The slide up is posted to the handler rather than run inside the scroll
                // callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        slideUp(bottomLayout);
                    }
                });
            }

            @Override
            public void onMidway() {

            }
        });

        select_category_edittext = view.findViewById(R.id.select_category_edittext);
        select_sub_category_edittext = view.findViewById(R.id.select_sub_category_edittext);
        select_brand_edittext = view.findViewById(R.id.select_brand_edittext);
        model_number_edittext = view.findViewById(R.id.model_number_edittext);
        warranty_till_date_et = view.findViewById(R.id.warranty_till_date_et);
        attach_product_image_rl = view.findViewById(R.id.attach_product_image_rl);
        attach_product_image_add_edit_rl = view.findViewById(R.id.attach_product_image_add_edit_rl);

        attach_product_image_iv = view.findViewById(R.id.attach_product_image_iv);
        attach_product_image_add_edit_iv = view.findViewById(R.id.attach_product_image_add_edit_iv);
        edit_attached_product_image_iv = view.findViewById(R.id.edit_attached_product_image_iv);
        test_drive_required_ll = view.findViewById(R.id.test_drive_required_ll);
        test_drive_eligible_sw = view.findViewById(R.id.test_drive_eligible_sw);
        save_button = view.findViewById(R.id.save_button);

        serviceTypesCv = view.findViewById(R.id.service_types_cv);
        // Hidden until the first service type is added or loaded.
        serviceTypesCv.setVisibility(View.GONE);
        serviceTypesRv = view.findViewById(R.id.service_types_rv);
        LinearLayoutManager serviceTypesLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        serviceTypesRv.setLayoutManager(serviceTypesLayoutManager);
        serviceTypesRv.setHasFixedSize(false);
        serviceTypesRv.setNestedScrollingEnabled(true);
        serviceTypesRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));

        addServiceTypeLayout = view.findViewById(R.id.add_service_charge_layout);

        eventsCv = view.findViewById(R.id.events_cv);

        eventTitleEt = view.findViewById(R.id.event_title_et);
        eventRunsAtEt = view.findViewById(R.id.event_runs_at_et);
        durationEt = view.findViewById(R.id.duration_et);
        msgET = view.findViewById(R.id.msg_et);
        deleteIv = view.findViewById(R.id.delete_event_iv);

        // Clears any earlier validation error, then opens a 24-hour picker set to the current
        // time.
        eventRunsAtEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                eventRunsAtEt.setError(null);
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        triggerHour = String.valueOf(selectedHour);
                        triggerMinutes = String.valueOf(selectedMinute);

                        // Single digits are padded so the stored time is always HH:MM, which
                        // updateBasicUI later splits on the colon. Example: picking 7:05 gives
                        // triggerHour 07, triggerMinutes 05 and the text 07:05.
                        if (selectedHour < 10) {
                            triggerHour = "0" + selectedHour;
                        } else {

                            triggerHour = String.valueOf(selectedHour);
                        }

                        if (selectedMinute < 10) {
                            triggerMinutes = "0" + selectedMinute;
                        } else {

                            triggerMinutes = String.valueOf(selectedMinute);
                        }

                        eventRunsAtEt.setText(triggerHour + ":" + triggerMinutes);
                        }

                }, hour, minute, true);//Yes 24 hour time

                mTimePicker.show();
            }
        });



        eventsRv = view.findViewById(R.id.events_rv);
        LinearLayoutManager eventsLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        eventsRv.setLayoutManager(eventsLayoutManager);
        eventsRv.setHasFixedSize(false);
        eventsRv.setNestedScrollingEnabled(true);
        eventsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));


        addEventButton = view.findViewById(R.id.add_event_iv);
        addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is built or changed unless every event field passes validation.
                if (validateEventDetail()) {

                    ProductScheduleConfigModel productScheduleConfigModel = new ProductScheduleConfigModel();

                    productScheduleConfigModel.setMessage(EditTextUtils.getText(msgET));
                    // validateEventDetail has already parsed the duration and rejected zero, so
                    // here it is a whole number other than zero.
                    productScheduleConfigModel.setScheduleDuration(Integer.parseInt(EditTextUtils.getText(durationEt)));

                    // The list is created on first use, so a product with no stored events starts
                    // from an empty LinkedList.
                    if (productScheduleConfigModels == null)
                        productScheduleConfigModels = new LinkedList<ProductScheduleConfigModel>();


                    // The order is the count plus one in both branches. Example: 1 for the first
                    // event, 3 when two exist. An edit keeps the order of the entry it replaces.
                    if (productScheduleConfigModels.size() == 0) {
                        productScheduleConfigModel.setScheduleOrder(1);
                    } else {

                        productScheduleConfigModel.setScheduleOrder(productScheduleConfigModels.size() + 1);
                    }


                    // A pending edit, set by onEventEdit, replaces the event in place at that
                    // index and keeps its order. Otherwise the event is appended only if no event
                    // with the same message and duration already exists. The pending position is
                    // reset after use.
                    if (selectedEditPosition != -1) {

                        productScheduleConfigModel.setScheduleOrder(productScheduleConfigModels.get(selectedEditPosition).getScheduleOrder());
                        productScheduleConfigModels.set(selectedEditPosition, productScheduleConfigModel);
                        productEventDeleteAdapter.editEvent(selectedEditPosition, productScheduleConfigModel);
                        selectedEditPosition = -1;
                    } else {
                        addEventToList(productScheduleConfigModel);
                    }

                    // Only message and duration are cleared; title and runs-at stay because all
                    // events share them.
                    msgET.setText("");
                    durationEt.setText("");

                }

            }
        });

        return view;
    }

    /**
     * Checks the fields top to bottom and stops at the first problem, setting an error on that
     * field: title, runs-at, duration, a duration of zero, then message. Returns true only when
     * all checks pass.
     */
    private boolean validateEventDetail() {


        if (EditTextUtils.isEmpty(eventTitleEt)) {
            eventTitleEt.setError("Please enter the Event Title");
            return false;
        }

        if (EditTextUtils.isEmpty(eventRunsAtEt)) {
            eventRunsAtEt.setError("Please specify  the time to schedule the event  ");
            return false;
        }

        if (EditTextUtils.isEmpty(durationEt)) {
            durationEt.setError("Please specify  the duration to run the  event  ");
            return false;
        }

        // The duration is read with Integer.parseInt, which throws NumberFormatException on text
        // that is not a whole number.
        if (!EditTextUtils.isEmpty(durationEt) && Integer.parseInt(EditTextUtils.getText(durationEt)) == 0) {
            durationEt.setError("Please enter valid  duration ");
            return false;
        }

        if (EditTextUtils.isEmpty(msgET)) {
            msgET.setError("Please enter the message to run the  event");
            return false;
        }
        return true;
    }

    // slide the view from below itself to the current position
    public void slideUp(View view) {

        // isShown keeps repeated calls from restarting the animation. The view is made visible
        // before it animates up from one view height below.
        if (!view.isShown()) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    view.getHeight(), // fromYDelta
                    0);                // toYDelta

            animate.setDuration(SLIDE_UP_DURATION);
            // setFillAfter keeps the view at the animation's end position once the animation
            // finishes.
            animate.setFillAfter(true);
            view.startAnimation(animate);
        }
    }

    // slide the view from its current position to below itself
    public void slideDown(View view) {

        if (view.isShown()) {
            view.clearAnimation();
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    0,                 // fromYDelta
                    view.getHeight()); // toYDelta

            // The visibility is set to GONE straight after the 25 ms animation starts, not when it
            // ends.
            animate.setDuration(SLIDE_DOWN_DURATION);
            animate.setFillAfter(true);
            view.startAnimation(animate);
            view.setVisibility(View.GONE);

        }
    }


    /**
     * Opens the cached category list or fetches it. Either way it nulls the subcategory and
     * manufacturer arrays, so those pickers fetch again for whatever category is chosen next, even
     * the same one.
     */
    View.OnClickListener selectProductCategoryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

                if (productCategoryArray != null && productCategoryArray.length > 0) {
                    viewProductCategory();
                } else {
                    fetchProductCategory();

                }
            // These nulls run right after the picker is opened or the fetch is started, before any
            // choice is made.
            productSubCategoryArray=null;
            productManufacturerArray=null;
            }
    };

    /**
     * The cached subcategory list wins. Without one, a fetch needs a chosen category, and
     * otherwise an alert asks for the category first. The manufacturer array is nulled on every
     * click.
     */
    View.OnClickListener selectProductSubCategoryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(productSubCategoryArray != null && productSubCategoryArray.length > 0){
                viewProductSubCategory();
            }
            else if (selectedProductCategory != null && selectedProductCategory.length() > 0) {

                    fetchProductSubCategory();

            }else {
                AlertUtil.showAlert(getActivity(), title, getResources().getString(R.string.please_select_product_category), DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
            }
            productManufacturerArray=null;
            }
    };

    View.OnClickListener selectProductManufacturerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Cached manufacturers open at once. Otherwise a fetch needs both category and
            // subcategory, and each nested test amounts to non-null and not empty. The alert names
            // the first missing level.
            if(productManufacturerArray!=null  && productManufacturerArray.length >0){
                viewProductManufacturer();
            }
            else
            if (((selectedProductCategory != null && (selectedProductCategory == null || selectedProductCategory.length() != 0)))) {
                if ((selectedProductSubCategory != null && (selectedProductSubCategory == null || selectedProductSubCategory.length() != 0))) {

                    fetchProductManufacturer();

                } else {
                    AlertUtil.showAlert(getActivity(), title, getResources().getString(R.string.please_select_product_subcategory), DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
                }
            }else {
                AlertUtil.showAlert(getActivity(), title, getResources().getString(R.string.please_select_product_category), DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
            }
            }
    };


    /**
     * Save handler. It validates the form and checks that a network is present, then shows
     * progress and copies the selected names and field values into productModel. It stores the
     * model as the one to act on and either uploads a new image first or calls initiateAddProduct
     * at once.
     */
    View.OnClickListener addProductOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String validationResponse=isProductDetailsValid();
            if(validationResponse!=null){
                AlertUtil.showAlert(getActivity(), title, validationResponse, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
            else  if( mSystemService.getActiveNetworkInfo()==null ){

                // Reached when the connectivity service reports no active network.
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.no_network_title), getResources().getString(R.string.no_network_message), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
            else{

                ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(),( (((AddProductActivity)getActivity()).isEditProductCalled()) ? "Update Product in progress...": "Add Product in progress..."));
                // A product that has neither been loaded nor had a service type added is created
                // here.
                if(productModel==null){
                    productModel=new ProductModel();
                }
                productModel.setProductCatName(selectedProductCategory);
                productModel.setProductSubCatName(selectedProductSubCategory);
                productModel.setManufacturerName(selectedProductManufacturer);

                productModel.setModel(EditTextUtils.getText(model_number_edittext));
                // The warranty text is read with Integer.parseInt; isProductDetailsValid only
                // checks that it is not empty.
                productModel.setWarrantyPeriod(Integer.parseInt(EditTextUtils.getText(warranty_till_date_et)));
                // Test drive eligibility is 1 only for a category starting with automobile with
                // the switch on, and 2 otherwise. Portability is set to 2.
                productModel.setEligibleForTestdrive( (selectedProductCategory.toLowerCase().startsWith("automobile") && (test_drive_eligible_sw.isChecked())) ? 1 :2);
                productModel.setIsPortable(2);
                productModel.setScheduleNotifyTitle(EditTextUtils.getText(eventTitleEt));
                // The runs-at value is the two trigger fields joined with a colon, for example
                // 09:30.
                productModel.setScheduleNotifyRunsAt(triggerHour + ":" + triggerMinutes);
                productModel.setScheduleConfigs(productScheduleConfigModels);

                // Unless a server image was marked deleted, documents are dropped so that this
                // request sends none.
                if(!serverProductImageMarkedDeleted){
                    productModel.setDocuments(null);
                }

                // The product goes into the shared holder before the action starts, and the
                // onActionResult callbacks read it back from there.
                DorbevioApplication.setModelToTakeAction(productModel);


                 // An upload comes first only for a non-empty path that contains no http and that
                 // Util.isValid rejects. The path is keyed by the PRODUCT document type code, and
                 // any other path goes straight to initiateAddProduct.
                 if( (tempProductImageFilePath != null && tempProductImageFilePath.length() > 0) &&
                             (!(tempProductImageFilePath != null && (tempProductImageFilePath.contains("http") || tempProductImageFilePath.contains("https")))) && !Util.isValid(tempProductImageFilePath)){
                     HashMap<Integer, String> mapGuidToFilePath=new HashMap<>();

                    mapGuidToFilePath.put(DocumentTypeEnum.PRODUCT.getCode(),tempProductImageFilePath);
                    new DigitalKitOperationAction().capturedDocumentToAddProduct(AddProductFragment.this,mapGuidToFilePath,productFileExtension);
                 }else{
                     initiateAddProduct();
                }

            }
        }
    };


   /**
    * Hides the image edit icon and asks DigitalKitOperationAction to add or update the product,
    * passing this fragment as the listener for the result. A DorbevioException thrown while
    * starting is printed and shown in an alert.
    */
   public void initiateAddProduct(){

        try {

            edit_attached_product_image_iv.setVisibility(View.GONE);
            new DigitalKitOperationAction().addProduct(AddProductFragment.this);
        } catch (DorbevioException e) {
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }

    }

    /**
     * Returns the message for the first failed check, or null when the form is valid. The order is
     * category, subcategory, manufacturer, model, warranty, and then a model that starts with a
     * special character. It reads the visible text, while the save click writes the selected-name
     * fields.
     */
    private String isProductDetailsValid(){

        if(EditTextUtils.isEmpty(select_category_edittext)){
            return getResources().getString(R.string.please_select_product_category);
        }
        else if(EditTextUtils.isEmpty(select_sub_category_edittext)){
            return getResources().getString(R.string.please_select_product_subcategory);
        }

        else if(EditTextUtils.isEmpty(select_brand_edittext)){
            return getResources().getString(R.string.please_select_product_manufacturer);
        }
        else if(EditTextUtils.isEmpty(model_number_edittext)){
            return getResources().getString(R.string.please_enter_valid_model_number);
        }
        else if(EditTextUtils.isEmpty(warranty_till_date_et)){
            return getResources().getString(R.string.please_enter_warranty_period);
        }
        else if(!EditTextUtils.isEmpty(model_number_edittext) && EditTextUtils.isStartsWithSpecialChar(EditTextUtils.getText(model_number_edittext))){
            return getResources().getString(R.string.model_number_should_not_start_with_special_character);
        }

        return null;
    }

    /**
     * CLEAR_TOP brings back an existing DashboardActivity in the task and closes the activities
     * above it, and this activity finishes as well.
     */
    private void moveToDashboard() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Shows a success alert; a given message replaces the add or edit success text. OK clears the
     * shared holder, then either returns the saved product as JSON or goes to the dashboard.
     */
    private void showSuccessAlert(final String updatedSuccessMessage, final ProductModel savedProduct) {

        OnClickListener dialogClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    DorbevioApplication.resetModelToTakeAction();

                    // When the activity was opened to add a new model, the saved product goes back
                    // as Gson JSON in the addedNewModel extra with RESULT_OK, and the caller reads
                    // it from there.
                    if (((AddProductActivity) getActivity()).isAddNewModel() && savedProduct!=null) {
                        Intent intent = new Intent();
                        Gson gson=new Gson();
                        intent.putExtra("addedNewModel",gson.toJson(savedProduct));
                        getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        // On any exception from the first attempt, moveToDashboard is called a
                        // second time.
                        try {
                            moveToDashboard();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            moveToDashboard();
                        }
                    }
                }
            }
        };

        // The edit success text replaces the add text in edit mode.
        String successDialogText = getResources().getString(R.string.add_product_successful);
        if (((AddProductActivity) getActivity()).isEditProductCalled()) {
            successDialogText = getResources().getString(R.string.edit_product_successful);
        }

        AlertUtil.showAlert(getActivity(), title, updatedSuccessMessage != null ? updatedSuccessMessage : successDialogText, getString(R.string.ok), dialogClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
    }

    /**
     * Message form of the result, run on the UI thread only while attached. On success the product
     * comes from the holder filled by the save click; without a ProductModel there, an alert shows
     * the message or a generic text. On failure the message, or the add or edit failure text, is
     * shown.
     */
    @Override
    public void onActionResult(final DorbevioActionListener.ActionResult result, final String message) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    // Results other than SUCCESS and FAILED only dismiss the progress dialog.
                    if (result == ActionResult.SUCCESS) {

                        try {
                            MessageModel heldModel = DorbevioApplication.getModelToTakeActions();
                            if(heldModel!=null && heldModel instanceof ProductModel) {
                                ProductModel savedProduct=(ProductModel)heldModel;
                                showSuccessAlert(null, savedProduct);
                            }
                            else{
                                AlertUtil.showAlert(getContext(), title, message != null ? message : "Could not process request.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        }catch (DorbevioException e) {
                            e.printStackTrace();
                            AlertUtil.showAlert(getContext(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }

                    }
                    else if (result == ActionResult.FAILED) {

                        if(getActivity()!=null) {
                            String updateFailMessage = getResources().getString(R.string.add_product_failed);
                            if (((AddProductActivity)getActivity()).isEditProductCalled(   )) {
                                updateFailMessage = getResources().getString(R.string.edit_product_failed);
                            }
                            AlertUtil.showAlert(getActivity(), title, message != null ? message : updateFailMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }
                }
            });
        }
    }

    /**
     * Exception form of the result. FAILED or EXCEPTION shows a server error for a null exception
     * or a DorbevioException, and a plain failure alert for any other exception. SUCCESS and other
     * results only dismiss progress.
     */
    @Override
    public void onActionResult(final DorbevioActionListener.ActionResult result, final Exception exception) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both the fragment's progress dialog and the activity's are dismissed.
                    dismissProgressDialog();

                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    try {
                        if (result == DorbevioActionListener.ActionResult.FAILED || result == DorbevioActionListener.ActionResult.EXCEPTION) {

                            if (exception == null) {
                                AlertUtil.showAlert(getActivity(), title, getResources().getString(R.string.failed_to_fetch_or_update_details), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                            } else if (exception instanceof DorbevioException) {
                                // NO_DETAILS_AVAILABLE errors are not shown. Every other
                                // DorbevioException shows as a server error.
                                if (((DorbevioException) exception).getErrorType() != DorbevioException.NO_DETAILS_AVAILABLE) {

                                    AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                                }
                            } else {
                                AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());

                    }
                }
            });
        }
    }

    /**
     * Object form of the result. On success the product to show is actionResult cast to
     * ProductModel, while the holder only has to contain a ProductModel. FAILED shows
     * failed_to_fetch_details, and any exception inside is shown by the outer catch.
     */
    @Override
    public void onActionResult(final DorbevioActionListener.ActionResult result, final Object actionResult) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    try {
                        if (result == DorbevioActionListener.ActionResult.SUCCESS) {
                            try {
                                MessageModel heldModel = DorbevioApplication.getModelToTakeActions();
                                if(heldModel!=null && heldModel instanceof ProductModel){
                                    // A non-product actionResult throws ClassCastException here,
                                    // which the outer catch turns into an alert.
                                    ProductModel savedProduct=(ProductModel)actionResult;
                                    showSuccessAlert(null, savedProduct);
                                }
                                else{
                                    AlertUtil.showAlert(getContext(), title, "Could not process request.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                                }
                            }catch (DorbevioException e) {
                                e.printStackTrace();
                                AlertUtil.showAlert(getContext(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        } else if (result == DorbevioActionListener.ActionResult.FAILED) {
                            AlertUtil.showAlert(getContext(), title, getResources().getString(R.string.failed_to_fetch_details), DialogIconCodes.DIALOG_FAILED.getIconCode());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(getContext(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            });
        }

    }

    /**
     * Bundle results need no handling on this screen.
     */
    @Override
    public void onActionResult(DorbevioActionListener.ActionResult result, Bundle bundle) {

    }

    /**
     * Posts an empty ProductServiceTypeModel with the common fields to
     * findProductServiceTypeDefault under a fetching progress dialog. Each returned default type
     * becomes a ProductServiceConfigModel with amount 0 and a 1-based index. Types are attached
     * only when productModel is non-null when the reply is handled; the raw list is kept in
     * productServiceTypeModels either way.
     */
    private void fetchDefaultServiceType() {

        // The request body carries only the common request parameters added below.
        ProductServiceTypeModel productServiceTypeModel = new ProductServiceTypeModel();

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                exception.printStackTrace();

                AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result status, String response, List<ErrorMessage> errorMessages, String message) {
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();

                if (status != RestCall.Result.FAILED && status != RestCall.Result.EXCEPTION) {
                    try {
                        ProductServiceTypeDefaultModel defaultModel = JSONAdaptor.fromJSON(response, ProductServiceTypeDefaultModelResponse.class).getMessage();

                        if (defaultModel != null && defaultModel.getProductServiceTypeModels() != null) {
                            productServiceTypeModels = defaultModel.getProductServiceTypeModels();

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Index counts only attached types. Example: with productModel
                                    // set, three types get 1, 2 and 3.
                                    int Index = 1;
                                    for (ProductServiceTypeModel serviceTypeModel : productServiceTypeModels) {
                                        ProductServiceConfigModel productServiceConfigModel = new ProductServiceConfigModel();

                                        // Null entries, or a null productModel, skip the type
                                        // without counting it.
                                        if (serviceTypeModel != null && productModel != null) {

                                            if (serviceTypeModel.getGuid() != null && serviceTypeModel.getGuid().length() > 0) {
                                                productServiceConfigModel.setServiceTypeGuid(serviceTypeModel.getGuid());
                                            }

                                            if (productModel != null && productModel.getGuid() != null && productModel.getGuid().length() > 0) {
                                                productServiceConfigModel.setProductGuid(productModel.getGuid());
                                            }

                                            if (serviceTypeModel.getName() != null) {
                                                productServiceConfigModel.setServiceTypeName(serviceTypeModel.getName());
                                            }

                                            productServiceConfigModel.setAmount(0.0);

                                            if (serviceTypeModel.getIconCode() != null) {
                                                productServiceConfigModel.setCode(serviceTypeModel.getIconCode());
                                            }

                                            productServiceConfigModel.setIndex(Index);
                                            Index++;

                                            if (productModel.getServiceConfigs() == null ||
                                                    (productModel.getServiceConfigs() != null &&
                                                            productModel.getServiceConfigs().size() < 1)) {
                                                List<ProductServiceConfigModel> serviceConfigModels = new ArrayList<>();
                                                serviceConfigModels.add(productServiceConfigModel);
                                                productModel.setServiceConfigs(serviceConfigModels);
                                            } else if (productModel.getServiceConfigs() != null && !productModel.getServiceConfigs().contains(productServiceConfigModel)) {
                                                productModel.getServiceConfigs().add(productServiceConfigModel);
                                            }

                                            serviceTypesCv.setVisibility(View.VISIBLE);

                                            // With an adapter present, the loop moves on after
                                            // adding the row, so the lines below run only when no
                                            // adapter exists.
                                            if (serviceTypesAdapter != null) {
                                                serviceTypesAdapter.addServiceType(productServiceConfigModel);
                                                continue;
                                            }

                                            if (productModel.getServiceConfigs() != null && !productModel.getServiceConfigs().contains(productServiceConfigModel)) {
                                                productModel.getServiceConfigs().add(productServiceConfigModel);
                                                if (serviceTypesAdapter != null) {
                                                    serviceTypesAdapter.addServiceType(productServiceConfigModel);
                                                }
                                                continue;
                                            }

                                            AlertUtil.showAlert(getActivity(), title, getActivity().getResources().getString(R.string.serv_type_configured), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                        e.printStackTrace();

                        AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                } else {
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();

                    // The error list is read at index 0, so a failed reply is expected to carry at
                    // least one error message.
                    AlertUtil.showAlert(getActivity(), title, errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                }
            }
        });

        try {
            UserManagementAction userMgmtAction = new UserManagementAction();
            userMgmtAction.addCommonRequestParameters(productServiceTypeModel);
            // The true flag and text ask RestCall to show a progress dialog for this call, which
            // every callback path dismisses.
            restCall.post(getActivity(), true, "fetching..", DorbevioApplication.getApplication().getBackendUrl() + "/masterdata/findProductServiceTypeDefault", JSONAdaptor.toJSON(productServiceTypeModel));
        } catch (IOException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());

        } catch (DorbevioException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Shows progress and posts a LOAD_PC_PS_MAPPINGS request to loadPcPscMappings. The raw reply
     * goes to ProcessProductCategoryData, which parses it off the UI thread and dismisses the
     * progress. Failures dismiss progress and show an alert.
     */
    private void fetchProductCategory() {

        ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(),"Fetching product category..");
        // This local productModel shadows the field and is only the request body.
        final ProductModel productModel = new ProductModel();
        productModel.setRequestType(RequestTypes.LOAD_PC_PS_MAPPINGS);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                exception.printStackTrace();

                AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

            }

            @Override
            public void onResponse(RestCall.Result status, String response, List<ErrorMessage> errorMessages, String message) {

                if (status != RestCall.Result.FAILED && status != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, "" + response);

                        // Parsing happens in the task; this callback only starts it, so the
                        // progress dialog stays up until onPostExecute.
                        new ProcessProductCategoryData().execute(response);


                    } catch (Exception e) {
                        ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                        e.printStackTrace();

                        AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                    }
                } else {
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();


                    AlertUtil.showAlert(getActivity(), title, errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                }
            }
        });

        try {
            UserManagementAction userMgmtAction = new UserManagementAction();
            userMgmtAction.addCommonRequestParameters(productModel);
            // The false flag leaves the progress dialog shown above as the only one.
            restCall.post(getActivity(), false, "updating..", DorbevioApplication.getApplication().getBackendUrl() + "/product/loadPcPscMappings", JSONAdaptor.toJSON(productModel));
        } catch (IOException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());

        } catch (DorbevioException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Parses the reply into productCategoryItemLists and an array of trimmed values, returning
     * null on an empty result or a parse error. onPostExecute caches a non-empty array and opens
     * the picker, except in edit mode with a product, where the fetch only fills the cache.
     */
    class ProcessProductCategoryData extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... apiResponse) {
            String[] productCategoryArray = null;
            try {

                ItemListFindResponse productCategoryFindResponse = JSONAdaptor.fromJSON(apiResponse[0], ItemListFindResponse.class);

                // The item list field is written from the background thread.
                productCategoryItemLists = productCategoryFindResponse.getResults();

                if (productCategoryItemLists != null && productCategoryItemLists.size() > 0) {
                    productCategoryArray = new String[productCategoryItemLists.size()];
                    int Index = 0;

                    for (ItemList productCategoryItemList : productCategoryItemLists) {
                        productCategoryArray[Index] = productCategoryItemList.getValue().trim();
                        Index++;
                    }
                }
            } catch (DorbevioException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return productCategoryArray;
        }

        @Override
        protected void onPostExecute(String[] productCategoryArray) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();

            if(productCategoryArray!=null && productCategoryArray.length>0) {
                AddProductFragment.this.productCategoryArray = productCategoryArray;

                // In edit mode with a product, the picker stays closed and the array is only
                // cached.
                if(!(((AddProductActivity)getActivity()).isEditProductCalled()) || ((AddProductActivity)getActivity()).getProductModel()==null) {
                    viewProductCategory();
                }
            }
            else{
                OnClickListener dialogClickListener=new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if(view.getId()==R.id.positive_btn){
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }
                };
                // An empty or failed list shows product_details_not_available, and OK finishes the
                // activity.
                AlertUtil.showAlert(getActivity(), title,getResources().getString(R.string.product_details_not_available),getResources().getString(R.string.ok),dialogClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
            }
        }
    }

    /**
     * Picker dialogs for each level; the selection callbacks set their own dialog to null.
     */
    private CommonSearchFilterWithKeyValueDialog selectProductCategoryDialog,selectProductSubCategoryDialog,selectProductManufactureDialog;

    /**
     * Opens a searchable picker over the category array sorted case-insensitively. A choice sets
     * the category, shows or hides the test drive row, and clears the chosen subcategory and
     * manufacturer along with their lists. The subcategory array itself was already nulled by the
     * category click listener.
     */
    private void viewProductCategory() {

        selectProductCategoryDialog = new CommonSearchFilterWithKeyValueDialog((BaseFragmentActivity)getActivity(), new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String selectedProductCategory) {

                ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();

                try {

                    AddProductFragment.this.selectedProductCategory = selectedProductCategory;
                    if (AddProductFragment.this.selectedProductCategory != null && AddProductFragment.this.selectedProductCategory.length() > 0) {

                        // The test drive row follows the category: shown only for names starting
                        // with automobile, ignoring case.
                        if(AddProductFragment.this.selectedProductCategory.toLowerCase().startsWith("automobile")){
                            test_drive_required_ll.setVisibility(View.VISIBLE);
                        }else{
                            test_drive_required_ll.setVisibility(View.GONE);
                        }
                        select_category_edittext.setText(AddProductFragment.this.selectedProductCategory);
                        // Clearing the lower levels stops a subcategory or manufacturer of the old
                        // category from being saved with the new one.
                        select_sub_category_edittext.setText("");
                        selectedProductSubCategory=null;
                        productSubCategoryItemLists=null;
                        select_brand_edittext.setText("");
                        productManufacturerArray=null;
                        productManufacturerItemLists=null;
                        selectProductCategoryDialog = null;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String selectedProductCategory) {
                ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();
                selectProductManufactureDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean isNewSelectedValueAdded, String updatedKeyValueAsText) {

            }
        }, CollectionsUtil.sortCaseInsensitive(productCategoryArray), "Product Category", false ,false);
        ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();
        selectProductCategoryDialog.show();
    }

    /**
     * Sends the same request type as the category fetch, with productCategory set to the chosen
     * category. The reply goes to ProcessProductSubCategoryData.
     */
    private void fetchProductSubCategory() {

        ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(),"Fetching product subcategory..");
        final ProductModel productModel = new ProductModel();
        productModel.setRequestType(RequestTypes.LOAD_PC_PS_MAPPINGS);
        // Only the category narrows this request.
        productModel.setProductCategory(selectedProductCategory);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                exception.printStackTrace();

                AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

            }

            @Override
            public void onResponse(RestCall.Result status, String response, List<ErrorMessage> errorMessages, String message) {

                if (status != RestCall.Result.FAILED && status != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, "" + response);

                        new ProcessProductSubCategoryData().execute(response);


                    } catch (Exception e) {
                        ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                        e.printStackTrace();

                        AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                    }
                } else {
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();


                    AlertUtil.showAlert(getActivity(), title, errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                }
            }
        });

        try {
            UserManagementAction userMgmtAction = new UserManagementAction();
            userMgmtAction.addCommonRequestParameters(productModel);
            restCall.post(getActivity(), false, "updating..", DorbevioApplication.getApplication().getBackendUrl() + "/product/loadPcPscMappings", JSONAdaptor.toJSON(productModel));
        } catch (IOException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());

        } catch (DorbevioException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Parses subcategories the same way as the category parser. A non-empty result opens the
     * picker in every mode; an empty one shows the not-available alert, and OK finishes the
     * activity.
     */
    class ProcessProductSubCategoryData extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... apiResponse) {
            String[] productSubCategoryArray = null;
            try {

                ItemListFindResponse productSubCategoryFindResponse = JSONAdaptor.fromJSON(apiResponse[0], ItemListFindResponse.class);

                productSubCategoryItemLists = productSubCategoryFindResponse.getResults();

                if (productSubCategoryItemLists != null && productSubCategoryItemLists.size() > 0) {
                    productSubCategoryArray = new String[productSubCategoryItemLists.size()];
                    int Index = 0;

                    for (ItemList productSubCategoryItemList : productSubCategoryItemLists) {
                        productSubCategoryArray[Index] = productSubCategoryItemList.getValue().trim();
                        Index++;
                    }
                }
            } catch (DorbevioException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return productSubCategoryArray;
        }

        @Override
        protected void onPostExecute(String[] productSubCategoryArray) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();

            if(productSubCategoryArray!=null && productSubCategoryArray.length>0) {
                AddProductFragment.this.productSubCategoryArray = productSubCategoryArray;

                // The picker opens straight away after a fetch, since a fetch only happens from a
                // click.
                viewProductSubCategory();
            }
            else{
                OnClickListener dialogClickListener=new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if(view.getId()==R.id.positive_btn){
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }
                };
                AlertUtil.showAlert(getActivity(), title,getResources().getString(R.string.product_details_not_available),getResources().getString(R.string.ok),dialogClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
            }
        }

    }

    /**
     * Opens a searchable picker over the sorted subcategory array. A choice sets the subcategory
     * and clears the manufacturer text and lists, so the next manufacturer click fetches for the
     * new pair.
     */
    private void viewProductSubCategory() {

        selectProductSubCategoryDialog = new CommonSearchFilterWithKeyValueDialog((BaseFragmentActivity)getActivity(), new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String selectedProductSubCategory) {

                ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();

                try {

                    AddProductFragment.this.selectedProductSubCategory = selectedProductSubCategory;
                    select_sub_category_edittext.setText(AddProductFragment.this.selectedProductSubCategory);
                    // The manufacturer depends on the subcategory, so it is reset on every choice.
                    select_brand_edittext.setText("");
                    productManufacturerArray=null;
                    productManufacturerItemLists=null;
                    selectProductSubCategoryDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String selectedProductManufacturer) {
                ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();
                selectProductSubCategoryDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean isNewSelectedValueAdded, String updatedKeyValueAsText) {

            }
        }, CollectionsUtil.sortCaseInsensitive(productSubCategoryArray), "Product Subcategory", false ,false);
        ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();
        selectProductSubCategoryDialog.show();
    }

    /**
     * Posts LOAD_MANUFACTURER_BASED_ON_PC_PS_MAPPINGS to findManufacturers, with the category in
     * productCategory and the subcategory in productSubCatName. The reply goes to
     * ProcessProductManufacturerData.
     */
    private void fetchProductManufacturer() {


        ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(),"Fetching product manufacturer..");
        final ProductModel productModel = new ProductModel();
        // The request carries both chosen levels, so the list is specific to the pair.
        productModel.setRequestType(RequestTypes.LOAD_MANUFACTURER_BASED_ON_PC_PS_MAPPINGS);
        productModel.setProductCategory(selectedProductCategory);
        productModel.setProductSubCatName(selectedProductSubCategory);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                exception.printStackTrace();

                AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

            }

            @Override
            public void onResponse(RestCall.Result status, String response, List<ErrorMessage> errorMessages, String message) {

                if (status != RestCall.Result.FAILED && status != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, "" + response);

                        new ProcessProductManufacturerData().execute(response);


                    } catch (Exception e) {
                        ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                        e.printStackTrace();

                        AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                    }
                } else {
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();


                    AlertUtil.showAlert(getActivity(), title, errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                }
            }
        });

        try {
            UserManagementAction userMgmtAction = new UserManagementAction();
            userMgmtAction.addCommonRequestParameters(productModel);
            restCall.post(getActivity(), false, "updating..", DorbevioApplication.getApplication().getBackendUrl() + "/product/findManufacturers", JSONAdaptor.toJSON(productModel));
        } catch (IOException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());

        } catch (DorbevioException e) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }


    /**
     * Parses manufacturers the same way as the other parsers. A non-empty result is cached and
     * opens the picker; an empty one shows the not-available alert, and OK finishes the activity.
     */
    class ProcessProductManufacturerData extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... apiResponse) {
            String[] productManufacturerArray = null;
            try {

                ItemListFindResponse productManufacturerFindResponse = JSONAdaptor.fromJSON(apiResponse[0], ItemListFindResponse.class);

                productManufacturerItemLists = productManufacturerFindResponse.getResults();

                if (productManufacturerItemLists != null && productManufacturerItemLists.size() > 0) {
                    productManufacturerArray = new String[productManufacturerItemLists.size()];
                    int Index = 0;

                    for (ItemList productManufacturerItemList : productManufacturerItemLists) {
                        productManufacturerArray[Index] = productManufacturerItemList.getValue().trim();
                        Index++;
                    }
                }
            } catch (DorbevioException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return productManufacturerArray;
        }

        @Override
        protected void onPostExecute(String[] productManufacturerArray) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();

            if(productManufacturerArray!=null && productManufacturerArray.length>0) {
                AddProductFragment.this.productManufacturerArray = productManufacturerArray;

                viewProductManufacturer();
            }
            else{
                OnClickListener dialogClickListener=new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if(view.getId()==R.id.positive_btn){
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }
                };
                AlertUtil.showAlert(getActivity(), title,getResources().getString(R.string.product_details_not_available),getResources().getString(R.string.ok),dialogClickListener, DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
            }
        }
    }


    /**
     * Opens a searchable picker over the sorted manufacturer array.
     */
    private void viewProductManufacturer() {

        selectProductManufactureDialog = new CommonSearchFilterWithKeyValueDialog((BaseFragmentActivity)getActivity(), new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String selectedProductManufacturer) {

                ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();

                try {

                    // The manufacturer is the last level, so choosing one clears nothing else.
                    AddProductFragment.this.selectedProductManufacturer = selectedProductManufacturer;
                    select_brand_edittext.setText(AddProductFragment.this.selectedProductManufacturer);
                    selectProductManufactureDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String selectedProductManufacturer) {
                ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();
                selectProductManufactureDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean isNewSelectedValueAdded, String updatedKeyValueAsText) {

            }
        }, CollectionsUtil.sortCaseInsensitive(productManufacturerArray), "Product Manufacturer", false ,false);
         ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();
        selectProductManufactureDialog.show();
    }

    /**
     * Appends the event unless one with an equal message and an equal duration already exists.
     * Example: with ('Oil check', 30) stored, adding ('Oil check', 30) adds nothing and shows an
     * alert 300 ms later, while ('Oil check', 60) is added. productScheduleConfigModels must be
     * non-null; the add button creates it first.
     */
    void addEventToList(ProductScheduleConfigModel productScheduleConfigModel) {

        boolean isAlreadyMessageExtist = false;
        for (ProductScheduleConfigModel psc : productScheduleConfigModels) {
            // Message and duration are compared with equals, so the event's message must be
            // non-null; the add button sets it from the message input.
            if (productScheduleConfigModel.getMessage().equals(psc.getMessage()) && productScheduleConfigModel.getScheduleDuration().equals(psc.getScheduleDuration())) {
                isAlreadyMessageExtist = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.showAlert(getActivity(), title, getActivity().getResources().getString(R.string.event_details_already_exist), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }, 300);
                break;
            }
        }

        if (!isAlreadyMessageExtist) {
            productScheduleConfigModels.add(productScheduleConfigModel);
            productEventDeleteAdapter.addEvent(productScheduleConfigModel);
        }
    }

    /**
     * Returns true without doing anything; this screen builds its model in the save click instead.
     */
    @Override
    boolean setDataToModelAndProceed() {
        return true;
    }

    /**
     * Progress text updates are not shown on this screen.
     */
    @Override
    public void updateProgressMesage(String message) {

    }

    /**
     * Clicks are handled by separate listeners, so this method has nothing to do.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Fills the form in edit mode. It shows progress, copies the names from productModel into the
     * selection fields in the background and posts updateBasicUI to the UI thread. After
     * dismissing progress it fetches the category list.
     */
    class PrePopupData extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            AddProductActivity addProductActivity= (AddProductActivity) getActivity();
            addProductActivity.showProgressDialog(getActivity(),"Populating data...");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Each of the three copies is guarded by a non-null category name.
            if (productModel != null && productModel.getProductCatName() != null) {
                selectedProductCategory = productModel.getProductCatName();
            }


            if (productModel != null && productModel.getProductCatName() != null) {
                selectedProductSubCategory = productModel.getProductSubCatName();
            }

            if (productModel != null && productModel.getProductCatName() != null) {
                selectedProductManufacturer = productModel.getManufacturerName();
            }

            // updateBasicUI posts its work to the UI thread, so the selection fields are already
            // set when that work runs.
            updateBasicUI();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AddProductActivity addProductActivity= (AddProductActivity) getActivity();
            addProductActivity.dismissProgressDialog();
           // A category fetch starts only when a category was found, and
           // ProcessProductCategoryData keeps its picker closed in this mode.
           if(selectedProductCategory!=null){
               fetchProductCategory();
           }
        }
    }


    /**
     * Buttons of alert dialogs raised through the base class need no handling here.
     */
    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }
}
