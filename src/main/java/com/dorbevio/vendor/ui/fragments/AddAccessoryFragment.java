/*
 * Collects the fields of one purchase plan item whose type is an accessory or a part, plus an
 * optional image, and sends it to the backend as a new item (POST) or as an update (PUT). When the
 * arguments carry a non-empty "purchase_item" JSON, the fragment switches to edit mode, fetches
 * that item by guid and fills the form from the server copy. Otherwise it shows the sub-category,
 * model and service passed in as separate arguments. Picking an image runs a chain: the image
 * dialog launches ScanCropBrowseAttachmentActivity, onActivityResult hands the result to
 * UpdateImage, which copies the file into app storage, and ProcessUpdatedAccessoryImage then
 * builds a base64 DocumentModel into selectedDocument. The save click reads selectedDocument,
 * editPurchasePlanModel and the text fields, so these fields are the state shared by the image
 * flow, the edit fetch and the save.
 */
package com.dorbevio.vendor.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PurchaseModelResponse;
import com.dorbevio.vendor.model.newapis.PurchasePlanModel;
import com.dorbevio.vendor.model.newapis.enums.AccessoryTypeEnum;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.AddPurchasePlansActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.PurchaseItemsActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.URLFileInfo;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * View setup, edit mode and both save paths cast getActivity() to AddPurchasePlansActivity, and
 * viewing an image casts it to BaseFragmentActivity, so the hosting activity must satisfy those
 * casts or those paths throw ClassCastException.
 */
public class AddAccessoryFragment extends BaseAbstractFragment {

    public static final String TAG = AddAccessoryFragment.class.getName();
    private View rootView ;
    /**
     * True only when the arguments carry a non-empty "purchase_item". On save it makes the click
     * write into editPurchasePlanModel and call updatePurchaseItem, instead of sending the freshly
     * built model to addAccessory.
     */
    private boolean isEdit  = false;
    private String screenTitle;
    private LinearLayout combinationDetailsLayout;
    private AppCompatTextView subCategoryLabelTv;
    private AppCompatTextView subCategoryTv;
    private AppCompatTextView modelNameLabelTv;
    private AppCompatTextView modelNameTv;
    private AppCompatTextView serviceTypeLabelTv;
    private AppCompatTextView serviceTypeTv;
    private TextInputLayout nameInputLayout;
    private TextInputEditText nameInputEt;
    private TextInputLayout priceInputLayout;
    private TextInputEditText priceInputEt;
    private MaterialEditText accessoryTypeEt;
    private TextInputLayout descriptionInputLayout;
    private TextInputEditText descriptionInputEt;
    private TextInputLayout imageUrlInputLayout;
    private TextInputEditText imageUrlInputEt;
    private TextInputLayout documentInputLayout;
    private TextInputEditText documentInputEt;
    private AppCompatButton addButton;
    /**
     * Title for the accessory type picker, filled from a string resource each time
     * showAccessoryTypeDialog runs.
     */
    private String DIALOG_STATUS_TITLE = "";
    /**
     * Display texts of the accessory types, taken from the values of map in its iteration order;
     * this array is the list the picker shows.
     */
    private String[] accessoryTypesArray;
    private Map<Integer,String> map;
    /**
     * Holds the text last picked in the type dialog and is reset to null on dismissal; the save
     * path reads the text of accessoryTypeEt rather than this field.
     */
    private String selectedAccessoryType = "";
    /**
     * Non-null only from its creation in showAccessoryTypeDialog until the next pick or dismissal,
     * both of which null it. onBackPressed uses it to close the picker rather than leave the
     * screen.
     */
    private CommonSearchFilterWithKeyValueDialog selectAccessoryTypeDialog;
    /**
     * Create-mode values copied from the "selected_sub_category", "selected_model",
     * "selected_brand", "selected_service" and "selected_service_type" arguments. In edit mode
     * they stay null and prepopulateUIToEdit fills the labels instead.
     */
    private String subCategory;
    private String model;
    private String brand;
    private String service;
    private String purchaseType;
    /**
     * The add layout and the edit layout are switched as a pair, one VISIBLE and the other GONE,
     * depending on whether an image is currently attached.
     */
    private RelativeLayout addAccessoryImageRl;
    private RelativeLayout editAccessoryImageRl;
    private AppCompatImageView editAccessoryImageIv;
    private AppCompatImageView accessoryImageIv;
    /**
     * Set by addCaptureImageListener before it opens the image dialog, so browseFile and the
     * delete callback read the ACCESSORY_IMAGE code.
     */
    private Integer documentType;
    private String documentTypeString;
    /**
     * Set once a remote image has been removed from the form; a later delete of a local copy reads
     * it to set isAccessoryImageUpdated again.
     */
    private boolean serverImageMarkedDeleted;
    /**
     * The image document that save attaches. It is the server document after an edit fetch, the
     * model built by ProcessUpdatedAccessoryImage after a new pick, and null after a delete.
     */
    private DocumentModel selectedDocument;
    /**
     * Absolute path of the copy made by UpdateImage. ProcessUpdatedAccessoryImage encodes this
     * file, and loadAccessoryImage tests it for "http".
     */
    private String accessoryImageFilePath;
    /**
     * Set by UpdateImage after a copy and by the delete callback, and cleared when
     * ProcessUpdatedAccessoryImage finishes building. UpdateImage returns a path only while it is
     * true.
     */
    private boolean isAccessoryImageUpdated;
    /**
     * In edit mode this starts as the model parsed from the arguments and is replaced by the
     * server copy in prepopulateUIToEdit. The update request sends this object, so fields the form
     * does not show keep the values it already holds.
     */
    private PurchasePlanModel editPurchasePlanModel;
    /**
     * Read from AccessPreferences once, when the field is initialised, with the mobile number as
     * key and the default user folder as fallback. viewAccessoryImage downloads remote images into
     * this folder.
     */
    private String applicationUserFolderPath = AccessPreferences.get(DorbevioApplication.getContext(),
            Application.getInstance().getMobileNumber(),
            DorbevioApplication.getDefaultApplicationUserFolderPath(Application.getInstance().getMobileNumber()));

    /**
     * Asks for confirmation before leaving. On OK, 250 ms later it closes the type picker if that
     * is showing; otherwise it pops one back-stack entry, or finishes the activity when the back
     * stack is empty. The returned value is stay[0] as read right after showAlert returns.
     */
    @Override            //on previous navigation click of activity................
    public boolean onBackPressed() {

        // A one-element array lets the anonymous listener write the flag; a plain local could not
        // be assigned there, because Java lets inner classes capture only effectively final
        // locals.
        final boolean[] stay = {true};

        OnClickListener backClick = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        stay[0] = false;
                        // The follow-up is posted 250 ms after dismiss on a new Handler, which
                        // binds to the looper of the thread handling the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (selectAccessoryTypeDialog != null && selectAccessoryTypeDialog.isShowing()) {
                                    selectAccessoryTypeDialog.dismiss();
                                } else {
                                    // A count of 1 or more pops one entry, and a count of 0
                                    // finishes the activity, so a fragment that is alone in its
                                    // activity closes the whole screen.
                                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                        getActivity().finish();
                                    }

                                }
                            }

                        }, 250);
                        break;

                    case R.id.negative_btn:
                        dialog.dismiss();
                        // Cancel closes only the alert and leaves the form as it is.
                        stay[0] = true;
                        break;
                }
            }
        };

        AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.issue_kit_back_pressed_message), getResources().getString(R.string.ok), getResources().getString(R.string.cancel), backClick, DialogIconCodes.DIALOG_ALERT.getIconCode());
        return stay[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_accessory, container, false);
        screenTitle = getResources().getString(R.string.add_plan_label);
        // initViews must run before the argument handling, because the edit branch sets the text
        // of addButton, which initViews looks up.
        initViews(rootView);
        //Get combination data
        if (getArguments() != null) {
            // A non-empty "purchase_item" string selects edit mode. A missing or empty one falls
            // to create mode, where the combination values come from separate keys.
            if (getArguments().getString("purchase_item") != null && getArguments().getString("purchase_item").length() > 0) {
                String purchaseItem = getArguments().getString("purchase_item");
                // Only the guid of this parsed model is used right away; the form is then filled
                // from the server copy that getPurchaseItemDetails fetches.
                editPurchasePlanModel = new Gson().fromJson(purchaseItem, PurchasePlanModel.class);
                isEdit = true;
                addButton.setText(getResources().getString(R.string.update_plan_label));
                // The screen title switches to the update label, and the host activity's
                // navigation drawer is set up again with that title.
                screenTitle = getResources().getString(R.string.update_plan_label);
                ((AddPurchasePlansActivity) getActivity()).setUpNavigationDrawer(screenTitle, null, null, false);
                getPurchaseItemDetails(editPurchasePlanModel.getGuid());
            }else {
                subCategory = getArguments().getString("selected_sub_category");
                model = getArguments().getString("selected_model");
                brand = getArguments().getString("selected_brand");
                service = getArguments().getString("selected_service");
                purchaseType = getArguments().getString("selected_service_type");
            }
        }
        // Labels are written only for non-empty values, so an empty argument leaves the layout's
        // own text in place.
        if(subCategory!= null && subCategory.length() > 0) {
            subCategoryTv.setText(subCategory);
        }
        // Model and brand are joined with a dash when both are present; for example, model "M20"
        // and brand "B7" show as "M20-B7". A brand without a model shows nothing.
        if(model!= null && model.length() >0){
            if(brand!=null && brand.length()>0){
                modelNameTv.setText(model + "-" + brand);
            }else {
                modelNameTv.setText(model);
            }
        }

        if(service != null && service.length()>0){
            serviceTypeTv.setText(service);
        }

        MixPanelUtils mixPanelUtils = new MixPanelUtils();

        accessoryTypeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccessoryTypeDialog();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDataValid stops at the first failing field and puts an error on it, so nothing
                // is sent until every check passes.
                if(isDataValid()){
                    PurchasePlanModel purchasePlanModel = new PurchasePlanModel();
                    // The sub-category is read back from the label text, so the request carries
                    // what the user sees, including a value filled in by prepopulateUIToEdit.
                    purchasePlanModel.setPsc(EditTextUtils.getText(subCategoryTv));
                    purchasePlanModel.setModel(model);
                    if(purchaseType!= null && purchaseType.length()>0){
                        purchasePlanModel.setPurchaseType(purchaseType);
                    }
                    purchasePlanModel.setPurchaseTypeAlias(EditTextUtils.getText(serviceTypeTv));
                    purchasePlanModel.setName(EditTextUtils.getText(nameInputEt));
                    // Double.parseDouble reads the same text that isDataValid has already required
                    // to give a price above zero through EditTextUtils.parsePrice.
                    purchasePlanModel.setPrice(Double.parseDouble(EditTextUtils.getText(priceInputEt)));
                    // The picker stores display text, so the code is found by comparing that text
                    // with the text of each enum value; text that matches neither leaves the
                    // accessory type unset.
                    if(EditTextUtils.getText(accessoryTypeEt).equals(AccessoryTypeEnum.ACCESSORY.getText())){
                        purchasePlanModel.setAccessoryType(AccessoryTypeEnum.ACCESSORY.getCode());
                    }else if(EditTextUtils.getText(accessoryTypeEt).equals(AccessoryTypeEnum.PART.getText())){
                        purchasePlanModel.setAccessoryType(AccessoryTypeEnum.PART.getCode());
                    }
                    // Optional fields are set only when non-empty, so an empty field stays unset
                    // on the new model.
                    if(!EditTextUtils.isEmpty(descriptionInputEt)){
                        purchasePlanModel.setDescription(EditTextUtils.getText(descriptionInputEt));
                    }

                    if(!EditTextUtils.isEmpty(imageUrlInputEt)){
                        purchasePlanModel.setImageUrl(EditTextUtils.getText(imageUrlInputEt));
                    }
                    if(!EditTextUtils.isEmpty(documentInputEt)){
                        purchasePlanModel.setDocumentUrl(EditTextUtils.getText(documentInputEt));
                    }
                    // In create mode the image is attached only when its status is NEW and it has
                    // non-empty base64 data, which is what ProcessUpdatedAccessoryImage produces
                    // when there is no existing server document.
                    if ((selectedDocument!= null && selectedDocument.getDocumentStatus() ==  Status.NEW.getCode()) &&  selectedDocument.getDocumentData()!=null && selectedDocument.getDocumentData().length()>0) {
                        purchasePlanModel.setDocumentModel(selectedDocument);
                    }
                    // Every saved item is marked with the partner type and the business name
                    // reported by the host activity.
                    purchasePlanModel.setType(ApplicationConstants.TYPE_PARTNER);
                    purchasePlanModel.setPartnerName(((AddPurchasePlansActivity)getActivity()).getBusinessName());
                    List<PurchasePlanModel> purchasePlanModelList = new ArrayList<>();
                    purchasePlanModelList.add(purchasePlanModel);
                    // Edit mode writes the form into the server copy instead, so the guid and
                    // every field the form does not touch go back unchanged; sub-category and
                    // model are not written again.
                    if(isEdit){
                        editPurchasePlanModel.setPurchaseTypeAlias(EditTextUtils.getText(serviceTypeTv));
                        editPurchasePlanModel.setName(EditTextUtils.getText(nameInputEt));
                        editPurchasePlanModel.setPrice(Double.parseDouble(EditTextUtils.getText(priceInputEt)));
                        if(EditTextUtils.getText(accessoryTypeEt).equals(AccessoryTypeEnum.ACCESSORY.getText())){
                            editPurchasePlanModel.setAccessoryType(AccessoryTypeEnum.ACCESSORY.getCode());
                        }else if(EditTextUtils.getText(accessoryTypeEt).equals(AccessoryTypeEnum.PART.getText())){
                            editPurchasePlanModel.setAccessoryType(AccessoryTypeEnum.PART.getCode());
                        }
                        // Unlike create mode, an empty optional field is written as null here, so
                        // clearing it in the form clears it in the update.
                        if(!EditTextUtils.isEmpty(descriptionInputEt)) {
                            editPurchasePlanModel.setDescription(EditTextUtils.getText(descriptionInputEt));
                        }else if(EditTextUtils.isEmpty(descriptionInputEt)) {
                            editPurchasePlanModel.setDescription(null);
                        }
                        if(!EditTextUtils.isEmpty(imageUrlInputEt)) {
                            editPurchasePlanModel.setImageUrl(EditTextUtils.getText(imageUrlInputEt));
                        }else if(EditTextUtils.isEmpty(imageUrlInputEt)) {
                            editPurchasePlanModel.setImageUrl(null);
                        }
                        if(!EditTextUtils.isEmpty(documentInputEt)) {
                            editPurchasePlanModel.setDocumentUrl(EditTextUtils.getText(documentInputEt));
                        }else if(EditTextUtils.isEmpty(documentInputEt)) {
                            editPurchasePlanModel.setDocumentUrl(null);
                        }
                        // Any selected document that carries data is attached whatever its status,
                        // so an UPDATED document built over an existing server image is sent too.
                        if ((selectedDocument!= null) &&  selectedDocument.getDocumentData()!=null && selectedDocument.getDocumentData().length()>0) {
                            editPurchasePlanModel.setDocumentModel(selectedDocument);
                        }
                        updatePurchaseItem(editPurchasePlanModel);
                    }else {
                        addAccessory(purchasePlanModel);
                    }
                }
            }
        });
        // The add layout and the edit-image view share one listener, which offers the same
        // capture, browse, view and delete options.
        addAccessoryImageRl.setOnClickListener(addCaptureImageListener);
        editAccessoryImageIv.setOnClickListener(addCaptureImageListener);
        return rootView;
    }

    /**
     * Fetches one item with GET on backendUrl + "/purchase/" + guid, showing a progress dialog
     * while it runs; for example, guid "p1" requests ".../purchase/p1". The body is parsed as
     * PurchaseModelResponse, and its message model goes to prepopulateUIToEdit.
     */
    private void getPurchaseItemDetails(String purchaseItemGuid){
        RestCall restCall = new RestCall();
        restCall.get(getActivity(), true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/purchase/" + purchaseItemGuid, new RestCall.RestCallListener() {
            @Override
            public void onResponse(RestCall.Result result, String json, List<ErrorMessage> errorMsgList, String message) {
                // The progress dialog is dismissed through runOnUiThread, because this callback
                // touches the dialog from the network response.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                // A parse failure or an empty body shows an error and finishes the activity on OK.
                OnClickListener onDialogClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.positive_btn:
                                dialog.dismiss();
                                getActivity().finish();
                                break;
                        }
                    }
                };
                if (json != null && json.length() > 0) {
                    PurchasePlanModel purchasePlanModel;
                    try {
                        PurchaseModelResponse purchaseModelResponse = JSONAdaptor.fromJSON(json, PurchaseModelResponse.class);
                        purchasePlanModel = purchaseModelResponse.getMessage();
                        // prepopulateUIToEdit posts its own work to the UI thread, so it can be
                        // called directly from this callback.
                        prepopulateUIToEdit(purchasePlanModel);
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), getResources().getString(R.string.ok), onDialogClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
                else {
                    AlertUtil.showAlert(getActivity(),screenTitle,getResources().getString(R.string.connection_socket_ssl_exception),getResources().getString(R.string.ok) , onDialogClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure shows the exception's localized message. No listener is
                // passed, so nothing in this branch finishes the activity.
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle,e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        });
    }

    /**
     * Posts to the UI thread, because it is called from the network callback. It stores the server
     * model in editPurchasePlanModel and fills each field only when the server value is non-null
     * and non-empty, so fields already on screen are not blanked. It shows the attached image when
     * the checks below pass.
     */
    private void prepopulateUIToEdit(final PurchasePlanModel purchasePlanModel) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(purchasePlanModel!=null) {
                    editPurchasePlanModel = purchasePlanModel;
                    if (purchasePlanModel.getPsc() != null && purchasePlanModel.getPsc().length() > 0) {
                        subCategoryTv.setText(purchasePlanModel.getPsc());
                    }
                    if (purchasePlanModel.getModel() != null && purchasePlanModel.getModel().length() > 0) {
                        // Only the model is shown here, not the "model-brand" form used in create
                        // mode.
                        modelNameTv.setText(purchasePlanModel.getModel());
                    }
                    if (purchasePlanModel.getPurchaseTypeAlias() != null && purchasePlanModel.getPurchaseTypeAlias().length() > 0) {
                        serviceTypeTv.setText(purchasePlanModel.getPurchaseTypeAlias());
                    }
                    if(purchasePlanModel.getName() != null && purchasePlanModel.getName().length() > 0){
                        nameInputEt.setText(purchasePlanModel.getName());
                    }
                    if(purchasePlanModel.getPrice() != null){
                        // The price is shown by string concatenation of the Double, so a price of
                        // 250 displays as "250.0".
                        priceInputEt.setText(""+purchasePlanModel.getPrice());
                    }
                    // The stored code is turned back into the display text the picker uses, so the
                    // save path can map it back to the same code; a code matching neither type
                    // leaves the field empty.
                    if (purchasePlanModel.getAccessoryType() != null){
                        if(purchasePlanModel.getAccessoryType() == AccessoryTypeEnum.ACCESSORY.getCode()){
                            accessoryTypeEt.setText(AccessoryTypeEnum.ACCESSORY.getText());
                        }else if(purchasePlanModel.getAccessoryType() == AccessoryTypeEnum.PART.getCode()){
                            accessoryTypeEt.setText(AccessoryTypeEnum.PART.getText());
                        }
                    }
                    if(purchasePlanModel.getDescription() != null && purchasePlanModel.getDescription().length() > 0){
                        descriptionInputEt.setText(purchasePlanModel.getDescription());
                    }
                    if(purchasePlanModel.getDocumentUrl() != null && purchasePlanModel.getDocumentUrl().length() > 0 ){
                        documentInputEt.setText(purchasePlanModel.getDocumentUrl());
                    }
                    if(purchasePlanModel.getImageUrl()!= null && purchasePlanModel.getImageUrl().length() > 0){
                        imageUrlInputEt.setText(purchasePlanModel.getImageUrl());
                    }
                    addAccessoryImageRl.setOnClickListener(addCaptureImageListener);
                    // An image is shown only when the document exists, has a status other than
                    // DELETED, and lists ACCESSORY_IMAGE as its first type. It then becomes
                    // selectedDocument, so view and delete act on it and save sends it back.
                    if(purchasePlanModel.getDocumentModel() != null && purchasePlanModel.getDocumentModel().getDocumentStatus()!= null && purchasePlanModel.getDocumentModel().getDocumentStatus().intValue() != Status.DELETED.getCode().intValue()) {
                        if (purchasePlanModel.getDocumentModel().getDocumentTypes().get(0) == DocumentType.ACCESSORY_IMAGE.getCode()) {
                            addAccessoryImageRl.setVisibility(View.GONE);
                            editAccessoryImageRl.setVisibility(View.VISIBLE);
                            selectedDocument = purchasePlanModel.getDocumentModel();
                            loadImageView(purchasePlanModel.getDocumentModel().getDocumentTypes().get(0), purchasePlanModel.getDocumentModel());
                        }
                    }
                }else {
                    // A null model leaves the form blank and shows the add-image layout, so an
                    // image can still be picked.
                    addAccessoryImageRl.setVisibility(View.VISIBLE);
                    editAccessoryImageRl.setVisibility(View.GONE);
                    addAccessoryImageRl.setOnClickListener(addCaptureImageListener);
                }
            }
        });
    }

    /**
     * Looks up every view from the inflated layout and marks name, price and accessory type as
     * required with a red star. The edit-image layout starts GONE, so the add layout shows until
     * an image is attached. Each input that isDataValid can mark with an error is also passed to
     * the host activity's checkAndRemoveEditTextError or removeEditTextError.
     */
    private void initViews(View view) {
        combinationDetailsLayout = view.findViewById(R.id.combination_details_layout);
        subCategoryLabelTv = view.findViewById(R.id.sub_category_label_tv);
        subCategoryTv = view.findViewById(R.id.sub_category_tv);
        modelNameLabelTv = view.findViewById(R.id.model_name_label_tv);
        modelNameTv = view.findViewById(R.id.model_name_tv);
        serviceTypeLabelTv = view.findViewById(R.id.service_type_label_tv);
        serviceTypeTv = view.findViewById(R.id.service_type_tv);
        nameInputLayout = view.findViewById(R.id.input_lay_name);
        nameInputEt = view.findViewById(R.id.input_name);
        addMandateMarkToEditTextHint(nameInputLayout,nameInputEt,getResources().getString(R.string.name_hint));
        priceInputLayout = view.findViewById(R.id.input_lay_price);
        priceInputEt = view.findViewById(R.id.input_price);
        addMandateMarkToEditTextHint(priceInputLayout,priceInputEt,getResources().getString(R.string.price_block_title));
        accessoryTypeEt = view.findViewById(R.id.accessory_type_et);
        // The star is the last character, so the red span covers exactly one character; for
        // example, the hint "Type" becomes "Type*", with the span running from index 4 to 5. This
        // field takes the hint directly, without the focus handling given to name and price.
        final String accessoryTypeHint = getResources().getString(R.string.accessory_type_hint) + "*";
        SpannableString accessoryTypeHintSpan = new SpannableString(accessoryTypeHint);
        accessoryTypeHintSpan.setSpan(new ForegroundColorSpan(Color.RED), accessoryTypeHint.length() - 1, accessoryTypeHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        accessoryTypeEt.setHint(accessoryTypeHintSpan);
        descriptionInputLayout = view.findViewById(R.id.input_lay_description);
        descriptionInputEt = view.findViewById(R.id.input_description);
        documentInputLayout = view.findViewById(R.id.input_lay_document_url);
        documentInputEt = view.findViewById(R.id.input_document_url);
        imageUrlInputLayout = view.findViewById(R.id.input_lay_image_url);
        imageUrlInputEt = view.findViewById(R.id.input_image_url);
        addAccessoryImageRl = view.findViewById(R.id.add_accessory_image_rl);
        editAccessoryImageRl = view.findViewById(R.id.edit_accessory_image_rl);
        editAccessoryImageRl.setVisibility(View.GONE);

        editAccessoryImageIv = view.findViewById(R.id.edit_accessory_image_iv);
        accessoryImageIv = view.findViewById(R.id.accessory_image_iv);

        addButton = view.findViewById(R.id.save_button);

        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(nameInputEt,nameInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(priceInputEt,priceInputLayout);
        ((AddPurchasePlansActivity) getActivity()).removeEditTextError(accessoryTypeEt);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(descriptionInputEt,descriptionInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(documentInputEt,documentInputLayout);
        ((AddPurchasePlansActivity) getActivity()).checkAndRemoveEditTextError(imageUrlInputEt,imageUrlInputLayout);
    }

    /**
     * Adds a red "*" to the hint of a required field and moves that hint between the edit text and
     * its TextInputLayout as focus changes. The work is posted 50 ms later on a new Handler, so it
     * runs in a later message than initViews itself.
     */
    private void addMandateMarkToEditTextHint(final TextInputLayout textInputLay, final EditText editText, final String hint) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final String initialHint = hint + "*";
                final SpannableString spString = new SpannableString(initialHint);
                spString.setSpan(new ForegroundColorSpan(Color.RED), spString.length() - 1, spString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Without focus the starred hint sits inside the edit text; with focus it goes on
                // the layout, so the star is shown in only one place.
                if (!editText.hasFocus())
                    editText.setHint(spString);
                else
                    textInputLay.setHint(spString);

                // This replaces any focus listener the edit text had, since a View keeps one
                // OnFocusChangeListener. On losing focus the hint moves back only when the field
                // is empty, so a filled field keeps its hint on the layout.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            textInputLay.setHint(spString);
                            editText.setHint("");
                        } else {
                            if (EditTextUtils.getText(editText).length() == 0) {
                                textInputLay.setHint("");
                                editText.setHint(spString);
                            }
                        }

                    }
                });

            }
        }, 50);
    }

    /**
     * Checks run in a fixed order, and the first failure sets one error and returns false, so one
     * call adds at most one error. For example, a valid name with price "0" gets
     * price_cannot_be_zero, and the accessory type and URLs are not checked on that call.
     */
    private boolean isDataValid() {
        boolean flag = false;
        if (EditTextUtils.isEmpty(nameInputEt)) {
            nameInputLayout.setError(getResources().getString(R.string.please_enter_name));
        } else if (!EditTextUtils.isEmpty(nameInputEt) && EditTextUtils.getText(nameInputEt).length()< getResources().getInteger(R.integer.NAME_MIN_LENGTH)) {
            nameInputLayout.setError(getResources().getString(R.string.name_should_be_of_minimum) + " " + getResources().getInteger(R.integer.NAME_MIN_LENGTH) + " characters");
        } else if (!EditTextUtils.isEmpty(nameInputEt) && EditTextUtils.getText(nameInputEt).length()> getResources().getInteger(R.integer.NAME_MAX_LENGTH)) {
            nameInputLayout.setError(getResources().getString(R.string.name_max_count) + " " + getResources().getInteger(R.integer.NAME_MAX_LENGTH) + " characters");
        } else if (EditTextUtils.isEmpty(priceInputEt)) {
            priceInputLayout.setError(getResources().getString(R.string.please_enter_price));
        } else if (!(EditTextUtils.parsePrice(EditTextUtils.getText(priceInputEt)) > 0)){
            priceInputLayout.setError(getResources().getString(R.string.price_cannot_be_zero));
        } else if (EditTextUtils.isEmpty(accessoryTypeEt)) {
            accessoryTypeEt.setError(getResources().getString(R.string.please_select_accessory_type));
        } else if(!EditTextUtils.isEmpty(imageUrlInputEt) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(imageUrlInputEt))){
            imageUrlInputLayout.setError(getResources().getString(R.string.please_enter_valid_url));
        }else if(!EditTextUtils.isEmpty(documentInputEt) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(documentInputEt))){
            documentInputLayout.setError(getResources().getString(R.string.please_enter_valid_url));
        } else {
            flag = true;
        }

        return  flag;
    }

    /**
     * Rebuilds the type list from AccessoryTypeEnum.getAccessoryTypeMap on each call and shows it
     * in a CommonSearchFilterWithKeyValueDialog. A pick writes the chosen text into
     * accessoryTypeEt, which the save path maps to a code. Both a pick and a dismissal set
     * selectAccessoryTypeDialog to null.
     */
    private void showAccessoryTypeDialog() {
        DIALOG_STATUS_TITLE = getResources().getString(R.string.select_accessory_type_label);
        map =  AccessoryTypeEnum.getAccessoryTypeMap();
        accessoryTypesArray = null;

        if (accessoryTypesArray == null) {
            accessoryTypesArray = map.values().toArray(new String[0]);
        }
        selectAccessoryTypeDialog = new CommonSearchFilterWithKeyValueDialog((AddPurchasePlansActivity) getActivity(), new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueDismissed(String keyValue) {

                hideSoftKeyPad();
                selectedAccessoryType = null;
                selectAccessoryTypeDialog = null;

            }

            @Override
            public void onCommonSearchKeyValueSelected(String keyValue) {
                hideSoftKeyPad();
                try {
                    // A value that Util.isStartsWithSpecialChar flags is not accepted: the field
                    // is cleared and an error is shown.
                    if (keyValue != null && keyValue.length() > 0 && Util.isStartsWithSpecialChar(keyValue)) {
                        selectedAccessoryType = null;
                        selectAccessoryTypeDialog = null;
                        accessoryTypeEt.setText("");
                        AlertUtil.showAlert(getActivity(), screenTitle, "Model number should not start with special character.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else {

                        selectedAccessoryType = null;
                        selectAccessoryTypeDialog = null;
                        selectedAccessoryType = keyValue;
                        int selectedTypeIndex = Arrays.asList(accessoryTypesArray).indexOf(selectedAccessoryType);

                        accessoryTypeEt.setText(keyValue);
                    }
                } catch (Exception e) {
                    // Any exception raised while handling the pick is shown in a failure dialog
                    // and not passed on.
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            // Left empty, so choosing a custom value in this picker has no effect.
            @Override
            public void onAddCustomValueSelected(boolean isSelected, String key) {

            }
        }, accessoryTypesArray, DIALOG_STATUS_TITLE, false, true);
        // The soft keyboard is hidden before the dialog shows.
        hideSoftKeyPad();
        selectAccessoryTypeDialog.show();
    }

    /**
     * Posts the new item as JSON to backendUrl + "/purchase/"; the listener is registered before
     * post is called, so it is in place when the response arrives. A result other than FAILED or
     * EXCEPTION is parsed, sets PurchaseItemsActivity.IS_PLAN_ADDED and shows a success dialog
     * whose OK finishes the activity. FAILED or EXCEPTION shows the description of the first entry
     * in errorMsgList.
     */
    private void addAccessory(PurchasePlanModel purchasePlanModels) {
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onResponse(RestCall.Result result, String json, List<ErrorMessage> errorMsgList, String message) {
                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    PurchaseModelResponse purchaseModelResponse;
                    try {
                        LOG.d(TAG, "" + json);
                        dismissProgressDialog();
                        purchaseModelResponse = JSONAdaptor.fromJSON(json, PurchaseModelResponse.class);
                        PurchasePlanModel purchasePlanModel = purchaseModelResponse.getMessage();
                        new MixPanelUtils().purchasePlanAddEditSuccessful();
                        // A static flag on PurchaseItemsActivity, set here and in
                        // updatePurchaseItem once a response has parsed.
                        PurchaseItemsActivity.IS_PLAN_ADDED = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OnClickListener onDialogClickListener = new OnClickListener() {
                                    @Override
                                    public void onClick(DialogPlus dialog, View view) {
                                        switch (view.getId()) {
                                            case R.id.positive_btn:
                                                dialog.dismiss();
                                                getActivity().finish();
                                                break;
                                        }
                                    }
                                };
                                AlertUtil.showAlert(getActivity(), screenTitle,getResources().getString(R.string.purchase_plan_created_successfully),getResources().getString(R.string.ok) , onDialogClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode(), false);

                            }
                        });
                    } catch (Exception e) {
                        // An exception after a non-failed result shows its message and leaves the
                        // form open.
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                } else {
                    dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), screenTitle, errorMsgList.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }
        });

        try {
            // addCommonRequestParameters runs on the model before toJSON, so whatever it does to
            // the model is part of the serialized body.
            new UserManagementAction().addCommonRequestParameters(purchasePlanModels);
            String params = JSONAdaptor.toJSON(purchasePlanModels);
            restCall.post(getActivity(), true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/purchase/", params);
        } catch (IOException e) {
            // An IOException or a DorbevioException while building or sending the request
            // dismisses the progress dialog and shows the message.
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }

    }

    /**
     * Sends the edited model with PUT to backendUrl + "/purchase/" + guid; for example, guid "p1"
     * goes to ".../purchase/p1". Unlike addAccessory, success is decided by a non-null body rather
     * than by the result code, and a null body shows errorText. On success it sets
     * PurchaseItemsActivity.IS_PLAN_ADDED, and OK in the success dialog finishes the activity.
     */
    private void updatePurchaseItem(PurchasePlanModel purchasePlanModels) {
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onResponse(RestCall.Result result, String json, List<ErrorMessage> errorMsgList, String errorText) {
                dismissProgressDialog();
                if (json != null) {
                    PurchaseModelResponse purchaseModelResponse;
                    try {
                        purchaseModelResponse = JSONAdaptor.fromJSON(json, PurchaseModelResponse.class);
                        PurchasePlanModel purchasePlanModel = purchaseModelResponse.getMessage();
                        PurchaseItemsActivity.IS_PLAN_ADDED = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                OnClickListener alertOKClick = new OnClickListener() {
                                    @Override
                                    public void onClick(DialogPlus dialog, View view) {
                                        switch (view.getId()) {
                                            case R.id.positive_btn:
                                                dialog.dismiss();
                                                getActivity().finish();
                                                break;
                                        }
                                    }
                                };
                                AlertUtil.showAlert(getActivity(), screenTitle, getResources().getString(R.string.purchase_plan_updated_successfully),getResources().getString(R.string.ok) , alertOKClick, DialogIconCodes.DIALOG_SUCCESS.getIconCode(), false);
                            }
                        });
                    } catch (DorbevioException e) {
                        // A body that does not parse shows the exception message and keeps the
                        // form open for another try.
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {
                    AlertUtil.showAlert(getActivity(), screenTitle, errorText, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), screenTitle,e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        });

        try {
            new UserManagementAction().addCommonRequestParameters(purchasePlanModels);
            String params = JSONAdaptor.toJSON(purchasePlanModels);
            restCall.put(getActivity(), true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/purchase/" + purchasePlanModels.getGuid(), params);
        } catch (IOException e) {
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }

    }

    /**
     * Called from onActivityResult with the decoded image, or null for a PDF, and with the picked
     * path. UpdateImage copies that file before anything else reads it.
     */
    public void updateImage(final Bitmap data, final String filePath) {
        new UpdateImage(data).execute(filePath);
    }



    /**
     * Both branches issue the same request. The time-based signature gives each call a new cache
     * key and skipMemoryCache bypasses the memory cache, so an image rewritten at the same path
     * loads fresh. accessoryImageFilePath must be non-null here, which holds after UpdateImage has
     * copied a file.
     */
    private void loadAccessoryImage(final ImageView imageView, final String accessoryImagePath) {
        if (accessoryImageFilePath.contains("http")) {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(accessoryImagePath)
                    .apply(RequestOptions.noTransformation()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_photo_frame)
                            .fallback(R.drawable.ic_photo_frame))
                    .into(imageView);
        } else {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(accessoryImagePath)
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
     * Shared by the add layout, the edit-image view and loaded images. A handled click sets
     * documentType, then builds a DialogPlusCommon whose callbacks go to capturePhoto, browseFile,
     * viewAccessoryImage or the delete logic below. The dialog offers view and delete when
     * selectedDocument has a path, and library and camera otherwise.
     */
    View.OnClickListener addCaptureImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the add_accessory_image_rl and edit_accessory_image_iv ids are handled; a click
            // from any other view matches no case and does nothing.
            switch (v.getId()) {

                case R.id.add_accessory_image_rl:
                case R.id.edit_accessory_image_iv:
                    documentType = DocumentType.ACCESSORY_IMAGE.getCode();
                    documentTypeString = "TempAccessoryImage";
                    DialogPlusCommon dialog = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
                        @Override
                        public void proceedWithPhotoCapture() {
                            capturePhoto();
                        }

                        @Override
                        public void viewPhotoClicked() {
                            // With no document, or one with neither a local nor a remote path,
                            // there is nothing to show, so a second dialog opens instead of the
                            // viewer.
                            if (selectedDocument == null || (selectedDocument.getFilePath() == null && selectedDocument.getDocumentPath() == null)) {
                                DialogPlusCommon dialog = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
                                    @Override
                                    public void proceedWithPhotoCapture() {
                                        capturePhoto();
                                    }

                                    @Override
                                    public void viewPhotoClicked() {
                                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), getResources().getString(R.string.profile_pic_not_available), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    }

                                    @Override
                                    public void deleteCapturedDocument() {

                                    }

                                    @Override
                                    public void proceedWithBrowse() {
                                        browseFile();
                                    }
                                });
                                if(selectedDocument.getFilePath()!=null && selectedDocument.getFilePath().length()>0){
                                    dialog.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                                }else {
                                    dialog.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                                }
                                dialog.show();
                            } else {
                                // Otherwise viewAccessoryImage shows the local file, or downloads
                                // the remote one first.
                                viewAccessoryImage(selectedDocument);
                            }
                        }

                        @Override
                        public void deleteCapturedDocument() {
                            // The local file path takes priority over the server path, the same
                            // order loadImageView uses.
                            DocumentModel documentModel = selectedDocument;
                            String oldImagePath ;
                            if(documentModel.getFilePath()!=null && documentModel.getFilePath().length()>0){
                                oldImagePath = documentModel.getFilePath();
                            }else {
                                oldImagePath = documentModel.getDocumentPath();
                            }
                            // A document with neither path set changes nothing and only shows a
                            // toast.
                            if(oldImagePath!=null){
                                File oldImage = new File(oldImagePath);
                                // A file on the device is deleted outright. A remote path is only
                                // marked DELETED, and serverImageMarkedDeleted records
                                // that a server copy was removed from the form.
                                if (oldImage.exists()) {
                                    FileUtil.deleteFile(oldImage);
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
                                } else if ((oldImagePath != null && (oldImagePath.contains("http") || oldImagePath.contains("https")) || Util.isValid(oldImagePath))) {
                                    // Either branch resets the image area to the add layout with
                                    // the generic document icon and clears selectedDocument, so
                                    // the next save attaches no document from selectedDocument.
                                    // Only this branch sets serverImageMarkedDeleted, which a
                                    // later local delete reads.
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
                                    // A path that is neither a file on the device nor recognised
                                    // as remote leaves everything as it was and shows a toast.
                                    Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void proceedWithBrowse() {
                            browseFile();
                        }
                    });
                    // For example, a server document with only documentPath set gets VIEW_DOCUMENT
                    // and DELETE_DOCUMENT. No selectedDocument, or one with both paths empty, gets
                    // CHOOSE_FROM_LIBRARY and TAKE_A_PHOTO.
                    if (selectedDocument != null) {
                        String filePath;
                        if(selectedDocument.getFilePath()!=null && selectedDocument.getFilePath().length()>0){
                            filePath = selectedDocument.getFilePath();
                        }else {
                            filePath =selectedDocument.getDocumentPath();
                        }
                        if (filePath != null && filePath.length() > 0) {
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
     * Loads the image into accessoryImageIv, preferring filePath over documentPath, with the same
     * fresh-load options as loadAccessoryImage. It ends by giving accessoryImageIv a click
     * listener with an empty body, which replaces any listener that loadAccessoryImage set on that
     * view.
     */
    private void loadImageView(Integer documentType, DocumentModel documentModel) {

        String accessoryImageURL;
        if(documentModel.getFilePath()!= null && documentModel.getFilePath().length() > 0){
            accessoryImageURL = documentModel.getFilePath();
        }else {
            accessoryImageURL = documentModel.getDocumentPath();
        }

        if(accessoryImageURL.contains("http")) {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(accessoryImageURL)
                    .apply(RequestOptions.noTransformation()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_photo_frame)
                            .fallback(R.drawable.ic_photo_frame))
                    .into(accessoryImageIv);
        }else {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(accessoryImageURL)
                    .apply(RequestOptions.noTransformation()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_photo_frame)
                            .fallback(R.drawable.ic_photo_frame))
                    .into(accessoryImageIv);

        }

        accessoryImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Opens ScanCropBrowseAttachmentActivity with a bundle under
     * "SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY". The bundle holds the selectContent value 4
     * and the output path under "CapturedPhotoResultOrFilePathTag", the same key onActivityResult
     * reads the result Uri from.
     */
    private void capturePhoto() {

        String path = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("selectContent", 4);
        dataBundle.putString("CapturedPhotoResultOrFilePathTag", path);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", dataBundle);
        // Request code SCAN_CROP_BROWSE_WITH_ATTACHMENT is matched in onActivityResult. Capture and browse share this code and
        // the same "TempBusinessLogo" path.
        startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * The same launch as capturePhoto, with selectContent 5 and DOCUMENT_BROWSE_REQUIRED added.
     * That flag is true when documentType holds the ACCESSORY_IMAGE code, which
     * addCaptureImageListener sets before any browse.
     */
    private void browseFile() {

        String path = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("selectContent", 5);
        dataBundle.putBoolean("DOCUMENT_BROWSE_REQUIRED", (documentType == DocumentType.ACCESSORY_IMAGE.getCode()));
        dataBundle.putString("CapturedPhotoResultOrFilePathTag", path);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", dataBundle);
        startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Shows the document full screen through the host activity when its status is set and is not
     * DELETED; a null status shows nothing. A local filePath opens directly. A remote path is
     * downloaded first into applicationUserFolderPath, and on success filePath is set to the
     * download, so a later view opens the local copy without downloading again.
     */
    private void viewAccessoryImage(DocumentModel selectedDocument) {
        if(selectedDocument!= null && selectedDocument.getDocumentStatus() != null && selectedDocument.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue()) {
            if (selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0) {
                ((BaseFragmentActivity) getActivity()).showFullScreen(selectedDocument);
            } else if (selectedDocument.getDocumentPath() != null && (selectedDocument.getDocumentPath().contains("http") || selectedDocument.getDocumentPath().contains("https")) || Util.isValid(selectedDocument.getDocumentPath())) {
                // The file name comes from the document's name and extension; for example,
                // "Accessory Image" and "jpg" give the folder + "/Accessory Image.jpg".
                String filePathToStore = applicationUserFolderPath + File.separator + ((selectedDocument.getDocumentName() + "." + selectedDocument.getDocumentExtention()));
                showProgressDialog(getActivity(), "Downloading File..");
                DownloadFile downloadFile = new DownloadFile();
                downloadFile.DownloadAsync(selectedDocument.getDocumentPath(), filePathToStore, new DownloadFile.DownloadFileListener() {
                    @Override
                    public void onDownloadCompleted(final Response response, final String outputPath) {

                        // The DownloadFile callbacks are posted to the UI thread before they touch
                        // dialogs or views.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress dialog is dismissed 50 ms later, and after a
                                // successful download the viewer opens 150 ms later.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                }, 50);
                                // A status outside 200–299, as tested by OkHttp's isSuccessful,
                                // shows the download error and leaves filePath unchanged.
                                if (!response.isSuccessful()) {
                                    AlertUtil.showAlert((AddPurchasePlansActivity) getActivity(), getResources().getString(R.string.document_view), getResources().getString(R.string.unable_to_download_doc), DialogIconCodes.DIALOG_FAILED.getIconCode());

                                } else {
                                    selectedDocument.setFilePath(filePathToStore);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((BaseFragmentActivity) getActivity()).showFullScreen(selectedDocument);
                                        }
                                    }, 150);

                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(final IOException exception, final String outputPath) {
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

    private void deleteDocumentFromList(int documentType, DocumentModel documentModel) {
        // The status is set on the object passed in, so any other holder of that same object also
        // sees DELETED.
        documentModel.setDocumentStatus(Status.DELETED.getCode());
        DocumentTable.removeAllDocsByType(documentType);
    }

    /**
     * Handles the picked or captured file, which must exist and pass
     * FileUtil.isFileSizeAcceptable. Paths containing ".pdf" go on with a null bitmap, which later
     * selects the "pdf" extension and the document icon; other files are first decoded as
     * ARGB_8888. An oversized file is deleted, and a warning is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code SCAN_CROP_BROWSE_WITH_ATTACHMENT with RESULT_OK are handled; a cancelled pick does
        // nothing.
        if (requestCode == ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            Uri capturedPhotoResultUri = data.getParcelableExtra("CapturedPhotoResultOrFilePathTag");
            if (capturedPhotoResultUri != null) {
                File capturedPhotoResultFile = new File(capturedPhotoResultUri.getPath());
                if (capturedPhotoResultFile.exists()) {
                    String imagePath = capturedPhotoResultUri.getPath();
                    if (FileUtil.isFileSizeAcceptable(capturedPhotoResultFile)) {
                        // The test is a substring match on the whole path, so "/docs/a.pdf" counts
                        // as a PDF, and so does any path with ".pdf" anywhere in it.
                        if (!capturedPhotoResultUri.getPath().contains(".pdf")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // BitmapFactory.decodeFile returns null for a file it cannot decode,
                            // and the later steps treat that null the same as a PDF.
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                            updateImage(bitmap, imagePath);
                        } else {
                            updateImage(null, imagePath);
                        }
                    } else {
                        if (capturedPhotoResultFile.exists()) {
                            capturedPhotoResultFile.delete();
                        }
                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_plan_label), getResources().getString(R.string.max_file_length_warning_msg), DialogIconCodes.DIALOG_FAILED.getIconCode());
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
     * Required by the base class; this fragment does nothing on these dialog button callbacks.
     */
    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    /**
     * Required by the base class and returns false; in this fragment saving goes through the add
     * button's listener.
     */
    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }
    
    /**
     * Builds the DocumentModel for a newly picked accessory image and stores it in
     * selectedDocument on completion.
     */
    class ProcessUpdatedAccessoryImage extends AsyncTask<Void, Void, Exception> {
        /**
         * Null for a PDF, which selects the "pdf" extension below.
         */
        private Bitmap bitmap;
        /**
         * Assigned at the start of doInBackground, before anything that can throw, so
         * onPostExecute installs the model even when encoding fails. Such a model has no
         * documentData, and both save paths skip it, since each requires non-empty data.
         */
        private DocumentModel builtDocument;

        ProcessUpdatedAccessoryImage(Bitmap bitmap) {
            super();
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {

                // This runs on a worker thread and builds a fresh model, which replaces
                // selectedDocument on completion, so any earlier captured or server document is
                // dropped from the next save.
                DocumentModel newDocument = new DocumentModel();
                builtDocument = newDocument;
                // Uploaded-by type, upload type, document type and name are fixed values; only the
                // extension, the status and identity below, and the data vary.
                newDocument.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
                newDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
                newDocument.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
                newDocument.setDocumentExtention(bitmap == null ? "pdf" : "jpg");
                newDocument.setDocumentType(DocumentType.ACCESSORY_IMAGE.getCode());
                newDocument.setDocumentName("Accessory Image");

                // When editing an item that already has a document, the new model takes over its
                // guid, and a non-null documentId also switches the status from NEW to UPDATED. In
                // create mode editPurchasePlanModel is null, so the status stays NEW, which the
                // create save requires.
                if(editPurchasePlanModel!= null &&  editPurchasePlanModel.getDocumentModel() != null){
                    if(editPurchasePlanModel.getDocumentModel().getGuid()!= null && editPurchasePlanModel.getDocumentModel().getGuid().length() > 0){
                        newDocument.setGuid(editPurchasePlanModel.getDocumentModel().getGuid());
                    }
                    if(editPurchasePlanModel.getDocumentModel().getDocumentId()!= null){
                        newDocument.setDocumentId(editPurchasePlanModel.getDocumentModel().getDocumentId());
                        newDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.UPDATED.getCode());
                    }
                }

                // The copy made by UpdateImage is base64-encoded into documentData, so the request
                // carries the image bytes. An empty accessoryImageFilePath leaves the data unset.
                if (accessoryImageFilePath != null && accessoryImageFilePath.length() > 0) {
                    newDocument.setFilePath(accessoryImageFilePath);
                    File file = new File(accessoryImageFilePath);
                    String encodedCaptureOrScan = FileUtil.encodeFileToBase64BinaryString(file);
                    newDocument.setDocumentData(encodedCaptureOrScan);
                }
                // Reset only when building succeeds; an exception skips this line, and the flag
                // stays set.
                isAccessoryImageUpdated = false;
            } catch (IOException ioException) {
                exception = ioException;
                ioException.printStackTrace();
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }
            // onPostExecute ignores the returned exception and checks only builtDocument.
            return exception;
        }

        /**
         * Runs on the UI thread, so selectedDocument is replaced there and not from the worker
         * thread.
         */
        @Override
        protected void onPostExecute(Exception exception) {
            if (builtDocument != null) {
                selectedDocument = builtDocument;
            }
        }

    }


    /**
     * Copies the picked file to the fixed storage path named "Accessory Image"; then, on the UI
     * thread, it starts ProcessUpdatedAccessoryImage and switches to the edit layout. Because the
     * target name is fixed, each pick overwrites the same file, and the time-based cache key in
     * loadAccessoryImage makes the new content load.
     */
    private class UpdateImage extends AsyncTask<String, Void, String> {
        private Bitmap bitmap;

        private UpdateImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                String pickedImagePath = args[0];
                File pickedImageFile = new File(pickedImagePath);
                // A missing source file leaves accessoryImageFilePath unchanged.
                if (pickedImageFile.exists()) {

                    DorbevioApplication.getApplication().getApplicationUserStoragePath("Accessory Image");
                    String accessoryImagePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("Accessory Image");
                    File accessoryImage = new File(accessoryImagePath);
                    // An existing copy is deleted and recreated as an empty file before
                    // FileUtil.copyFile writes into it.
                    if (accessoryImage.exists()) {
                        accessoryImage.delete();
                        accessoryImage.createNewFile();
                    }
                    FileUtil.copyFile(pickedImageFile, accessoryImage);
                    accessoryImageFilePath = accessoryImage.getAbsolutePath();
                    isAccessoryImageUpdated = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the stored path when isAccessoryImageUpdated is set. Otherwise it returns
            // null, and onPostExecute does nothing.
            return isAccessoryImageUpdated ? accessoryImageFilePath : null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            // ProcessUpdatedAccessoryImage starts only here, after doInBackground has set
            // accessoryImageFilePath, so it encodes the new copy.
            if (result != null) {
                new ProcessUpdatedAccessoryImage(bitmap).execute();
                editAccessoryImageRl.setVisibility(View.VISIBLE);
                addAccessoryImageRl.setVisibility(View.GONE);
                // A null bitmap, from a PDF or an undecodable file, shows the generic document
                // icon instead of loading the file.
                if (bitmap == null) {
                    accessoryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                } else {
                    loadAccessoryImage(accessoryImageIv, result);
                }
            }
        }

    }

}
