/*
 * Shows one purchase item loaded from the backend by its guid, and lets the vendor edit its slabs
 * and quotations or delete the item. onCreate reads the item JSON from the intent and builds the
 * views, then calls getPurchaseItemDetails; that method parses the response and passes the model
 * to updateUIWithDetails, which renders it on the UI thread. Each slab or quotation change is made
 * in place on the loaded model, and updatePurchaseItem then sends the whole model as a PUT. A
 * successful PUT starts another GET, so the card shows the server's copy. Results reach the list
 * screen through static flags on PurchaseItemsActivity: IS_PLAN_ADDED after an update, and
 * DELETE_ITEM with DELETE_ITEM_POSITION after a delete.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PurchaseModelResponse;
import com.dorbevio.vendor.model.newapis.PurchasePlanModel;
import com.dorbevio.vendor.model.newapis.PurchaseQuotationModel;
import com.dorbevio.vendor.model.newapis.PurchaseSlabModel;
import com.dorbevio.vendor.model.newapis.enums.AccessoryTypeEnum;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.ExtendedWarrantyExpandableAdapter;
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
import java.util.List;

import okhttp3.Call;

public class AccessoryDetailsActivity extends BaseFragmentActivity {
    private static final String TAG = AccessoryDetailsActivity.class.getName();
    /**
     * Intent extra key for the item as a Gson JSON string. onCreate reads it, and the edit button
     * uses the same key when it passes the item on to AddPurchasePlansActivity.
     */
    public static final String PURCHASE_ITEM = "purchase_item";
    /**
     * Intent extra key for the item's row index in the caller's list. It is stored in
     * purchaseItemPosition and handed back only after a delete.
     */
    public static final String ITEM_POSITION = "item_position";
    /**
     * Title used for the navigation bar and for every alert raised here. onCreate sets it to the
     * default label, then replaces it with the item's name or alias.
     */
    String screenTitle = "";

    /**
     * Hidden until a response with a non-null model arrives, so an empty card is never shown while
     * the request is pending.
     */
    private CardView mainCardLayout;
    private LinearLayout detailsLayout;
    /**
     * Label views. The accessory-type, price, document and description labels are hidden or shown
     * for each response, and nameLabelTv is retitled for plans.
     */
    private AppCompatTextView subCategoryLabelTv, modelNameLabelTv, purchaseTypeLabelTv, nameLabelTv, priceLabelTv, accessoryTypeLabelTv,
            partnerNameLabelTv, documentUrlLabelTv, descriptionLabelTv;
    /**
     * Value views. Text fields that are absent in the response fall back to the not_available
     * string, except the description and document URL, which are hidden instead.
     */
    private AppCompatTextView subCategoryTv, modelNameTv, purchaseTypeTv, nameTv, priceTv, accessoryTypeTv,
            partnerNameTv, documentUrlTv, descriptionTv;
    private RelativeLayout purchaseItemImageLayout;
    private AppCompatImageView purchaseItemImageIv;
    /**
     * editLayout is shown only for items of purchase type "Accessory". deleteLayout gets its
     * listener on every render.
     */
    private LinearLayout buttonsLayout,editLayout,deleteLayout;
    /**
     * The copy of the item that the caller passed in. Only its guid, name and alias are read.
     * Server copies go straight to updateUIWithDetails and are never stored here.
     */
    private PurchasePlanModel purchasePlanModel;
    /**
     * Row index from ITEM_POSITION, or -1 when it is absent. It is written to DELETE_ITEM_POSITION
     * so the list screen knows which row to drop.
     */
    private int purchaseItemPosition;

    /**
     * Reloads the item when the static IS_PLAN_ADDED flag is set. The flag is set by
     * updatePurchaseItem and is not reset here, so once it is true, every return to this screen
     * fetches again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so if the flag is already true when the screen opens, both
        // methods start a GET.
        if (PurchaseItemsActivity.IS_PLAN_ADDED) {
            if (purchasePlanModel.getGuid() != null && purchasePlanModel.getGuid().length() > 0) {
                // Title priority is name first, then the purchase type alias, otherwise the
                // current title is kept.
                if (purchasePlanModel.getName() != null && purchasePlanModel.getName().length() > 0)
                    screenTitle = purchasePlanModel.getName();
                else if (purchasePlanModel.getPurchaseTypeAlias() != null && purchasePlanModel.getPurchaseTypeAlias().length() > 0)
                    screenTitle = purchasePlanModel.getPurchaseTypeAlias();

                setUpNavigationDrawer(screenTitle, null, null, false);

                // The response replaces the card contents through updateUIWithDetails, which picks
                // up changes made on the edit screen.
                getPurchaseItemDetails(purchasePlanModel.getGuid());
            } else {
                /*Unknown Error*/
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // Without a guid nothing can be loaded, so dismissing the alert closes the
                        // screen.
                        finish();
                    }
                };
                AlertUtil.showAlert(AccessoryDetailsActivity.this, R.string.purchase_item_label, R.string.connection_socket_ssl_exception, getResources().getString(R.string.ok_label), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }
    }

    /**
     * Shown only for items that are not of purchase type "Accessory". Its click opens the combined
     * slab-and-quotation dialog for the current model.
     */
    private LinearLayout addSlabLayout;
    /**
     * Lists the item's slabs. It stays hidden when the model has no slabs.
     */
    private RecyclerView slabsQuotationsRv;
    /**
     * Rebuilt on every render, with or without slabs, so no slabs from an earlier response stay in
     * the list.
     */
    private ExtendedWarrantyExpandableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view in it.
        setContentView(R.layout.activity_purchase_item_details);

        if (getIntent() != null) {
            Gson gson = new Gson();
            String itemJson = getIntent().getStringExtra(PURCHASE_ITEM);
            if (itemJson != null) {
                // Gson rebuilds the model from the caller's JSON. Only the guid, name and alias
                // from this copy decide the title and which item is requested.
                purchasePlanModel = gson.fromJson(itemJson, PurchasePlanModel.class);
            }
            // The default of -1 means the caller gave no position.
            purchaseItemPosition = getIntent().getIntExtra(ITEM_POSITION, -1);
        }

        // Default title. It stays in effect when the item has neither a name nor an alias.
        screenTitle = getResources().getString(R.string.purchase_item_label);

        // Must run before the request below, because the response callbacks write to the views
        // looked up here.
        initViews();

        new MixPanelUtils().purchaseItemDetailsPageVisited();

        if (purchasePlanModel.getGuid() != null && purchasePlanModel.getGuid().length() > 0) {
            // Same title choice as in onResume. For example, an empty name with an alias "Extended
            // Warranty" makes the title "Extended Warranty".
            if (purchasePlanModel.getName() != null && purchasePlanModel.getName().length() > 0)
                screenTitle = purchasePlanModel.getName();
            else if (purchasePlanModel.getPurchaseTypeAlias() != null && purchasePlanModel.getPurchaseTypeAlias().length() > 0)
                screenTitle = purchasePlanModel.getPurchaseTypeAlias();

            setUpNavigationDrawer(screenTitle, null, null, false);

            // The card stays hidden (set in initViews) until this GET's response is rendered.
            getPurchaseItemDetails(purchasePlanModel.getGuid());
        } else {
            /*Unknown Error*/
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    finish();
                }
            };
            // The OK listener finishes the activity, because there is no guid to load.
            AlertUtil.showAlert(AccessoryDetailsActivity.this, R.string.purchase_item_label, R.string.connection_socket_ssl_exception, getResources().getString(R.string.ok_label), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Looks up every view once and sets the starting visibility. The card, slab list and add-slab
     * button all start hidden, and updateUIWithDetails decides what to show.
     */
    private void initViews() {

        mainCardLayout = (CardView) findViewById(R.id.item_card_lay);
        // Hidden until a response with a model arrives.
        mainCardLayout.setVisibility(View.GONE);

        /*Details*/
        detailsLayout = (LinearLayout) findViewById(R.id.details_layout);

        subCategoryLabelTv = (AppCompatTextView) findViewById(R.id.sub_category_label_tv);
        modelNameLabelTv = (AppCompatTextView) findViewById(R.id.model_name_label_tv);
        purchaseTypeLabelTv = (AppCompatTextView) findViewById(R.id.purchase_type_label_tv);
        nameLabelTv = (AppCompatTextView) findViewById(R.id.name_label_tv);
        priceLabelTv = (AppCompatTextView) findViewById(R.id.price_label_tv);
        accessoryTypeLabelTv = (AppCompatTextView) findViewById(R.id.accessory_type_label_tv);
        partnerNameLabelTv = (AppCompatTextView) findViewById(R.id.partner_name_label_tv);
        documentUrlLabelTv = (AppCompatTextView) findViewById(R.id.document_url_label_tv);
        descriptionLabelTv = (AppCompatTextView) findViewById(R.id.description_label_tv);

        subCategoryTv = (AppCompatTextView) findViewById(R.id.sub_category_tv);
        modelNameTv = (AppCompatTextView) findViewById(R.id.model_name_tv);
        purchaseTypeTv = (AppCompatTextView) findViewById(R.id.purchase_type_tv);
        nameTv = (AppCompatTextView) findViewById(R.id.name_tv);
        priceTv = (AppCompatTextView) findViewById(R.id.price_tv);
        accessoryTypeTv = (AppCompatTextView) findViewById(R.id.accessory_type_tv);
        partnerNameTv = (AppCompatTextView) findViewById(R.id.partner_name_tv);
        documentUrlTv = (AppCompatTextView) findViewById(R.id.document_url_tv);
        descriptionTv = (AppCompatTextView) findViewById(R.id.description_tv);

        /*Image*/
        purchaseItemImageLayout = (RelativeLayout) findViewById(R.id.purchase_item_image_layout);
        purchaseItemImageIv = (AppCompatImageView) findViewById(R.id.purchase_item_image_iv);

        /*Edit & Delete*/
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);

        /*Slabs*/
        slabsQuotationsRv = (RecyclerView) findViewById(R.id.slabs_rv);
        // Hidden until a model with at least one slab is rendered.
        slabsQuotationsRv.setVisibility(View.GONE);
        /*Vertical LinearLayoutManager*/
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        slabsQuotationsRv.setLayoutManager(layoutManager);
        // The adapter is replaced on each render and its row count varies, so the size is not
        // fixed.
        slabsQuotationsRv.setHasFixedSize(false);

        /*VerticalSpaceItemDecoration*/
        slabsQuotationsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(5));
        // Nested scrolling is off, so the list moves with the enclosing scroll container and does
        // not scroll on its own.
        slabsQuotationsRv.setNestedScrollingEnabled(false);

        /*Add Slab*/
        addSlabLayout = (LinearLayout) findViewById(R.id.add_slab_layout);
        // Shown later only for items whose purchase type is not "Accessory".
        addSlabLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches one item with a GET to the backend URL plus "/purchase/" plus the guid. The parsed
     * model goes to updateUIWithDetails. This is the only path that renders the card, and
     * updatePurchaseItem calls it again after a save.
     */
    private void getPurchaseItemDetails(String guid) {
        RestCall restCallRequest = new RestCall();
        // The true flag and the please_wait text ask RestCall for a progress dialog, which every
        // callback below dismisses.
        restCallRequest.get(this, true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/purchase/" + guid, new RestCall.RestCallListener() {

            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                // A transport failure shows the exception's own message. The screen stays open
                // with whatever it showed before.
                AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> exceptions, String message) {

                // Dismissal is posted to the UI thread. updateUIWithDetails posts its work the
                // same way and dismisses again, which is harmless.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });

                // A null or empty body shows an alert, and its OK button closes the screen. A body
                // that JSONAdaptor cannot parse shows an alert, and the card stays as it was.
                if (response != null && response.length() > 0) {
                    PurchaseModelResponse purchaseModelResponse = null;
                    try {
                        // JSONAdaptor throws DorbevioException when the body cannot be mapped, and
                        // the catch below turns that into an alert.
                        purchaseModelResponse = JSONAdaptor.fromJSON(response, PurchaseModelResponse.class);
                        PurchasePlanModel planModel = purchaseModelResponse.getMessage();
                        // A response whose message is null passes a null model, which makes
                        // updateUIWithDetails hide the card.
                        updateUIWithDetails(planModel != null ? planModel.getGuid() : null, planModel);
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            // Only the positive button closes the screen. Clicks on other views of
                            // the alert are ignored.
                            switch (view.getId()) {
                                case R.id.positive_btn:
                                    dialog.dismiss();
                                    finish();
                                    break;
                            }
                        }
                    };

                    AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, getResources().getString(R.string.connection_socket_ssl_exception), getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Renders one model on the UI thread. It first resets every optional view to hidden, then
     * shows each part the model supplies, so a second render never keeps rows from the first. It
     * also wires the edit, delete, add-slab and per-slab listeners to this model. Each of those
     * listeners edits the model and calls updatePurchaseItem, so one render leads to the next
     * through the server.
     */
    private void updateUIWithDetails(String guid, PurchasePlanModel planModel) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeats the dismissal from getPurchaseItemDetails, so the progress dialog is
                // closed even if this method is reached another way.
                dismissProgressDialog();
                if (planModel != null) {

                    // Resets to the state for a plan with no optional data. The branches below
                    // turn views back on one by one.
                    mainCardLayout.setVisibility(View.VISIBLE);
                    accessoryTypeLabelTv.setVisibility(View.GONE);
                    accessoryTypeTv.setVisibility(View.GONE);
                    priceLabelTv.setVisibility(View.GONE);
                    priceTv.setVisibility(View.GONE);
                    documentUrlLabelTv.setVisibility(View.GONE);
                    documentUrlTv.setVisibility(View.GONE);
                    descriptionLabelTv.setVisibility(View.GONE);
                    descriptionTv.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the space for the image while no image is
                    // loaded.
                    purchaseItemImageLayout.setVisibility(View.INVISIBLE);
                    editLayout.setVisibility(View.GONE);

                    String notAvailable = getResources().getString(R.string.not_available);

                    // A non-empty name also becomes the navigation title, replacing the one set
                    // before the request.
                    if (planModel.getName() != null && planModel.getName().length() > 0) {
                        nameTv.setText(planModel.getName());
                        setUpNavigationDrawer(planModel.getName(), null, null, false);
                    } else
                        nameTv.setText(notAvailable);

                    if (planModel.getModel() != null && planModel.getModel().length() > 0) {
                        modelNameTv.setText(planModel.getModel());
                    } else
                        modelNameTv.setText(notAvailable);

                    if (planModel.getPsc() != null && planModel.getPsc().length() > 0) {
                        subCategoryTv.setText(planModel.getPsc());
                    } else
                        subCategoryTv.setText(notAvailable);

                    // The comparison is case-sensitive against the literal "Accessory". Any other
                    // value, including null, is treated as a plan with slabs.
                    if (planModel.getPurchaseType() != null && planModel.getPurchaseType().equals("Accessory")) {
                        // Accessories show their type and price and can be opened for editing, but
                        // they cannot get slabs.
                        accessoryTypeLabelTv.setVisibility(View.VISIBLE);
                        accessoryTypeTv.setVisibility(View.VISIBLE);
                        priceLabelTv.setVisibility(View.VISIBLE);
                        priceTv.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.VISIBLE);
                        addSlabLayout.setVisibility(View.GONE);
                    } else {
                        // For plans the name row is relabelled as the plan type. The Accessory
                        // branch does not set this label back.
                        nameLabelTv.setText(getResources().getString(R.string.plan_type_label));
                        /*Show Slab*/
                        addSlabLayout.setVisibility(View.VISIBLE);
                        // The listener captures this render's planModel, so new slabs are added to
                        // the model currently on screen. The next render replaces the listener.
                        addSlabLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAddSlabQuotationDialog(planModel);
                            }
                        });

                    }

                    if (planModel.getPurchaseTypeAlias() != null && planModel.getPurchaseTypeAlias().length() > 0) {
                        purchaseTypeTv.setText(planModel.getPurchaseTypeAlias());
                    } else
                        purchaseTypeTv.setText(notAvailable);

                    // A code that matches neither ACCESSORY nor PART shows not_available, and so
                    // does a null code.
                    if (planModel.getAccessoryType() != null) {
                        if (planModel.getAccessoryType() == AccessoryTypeEnum.ACCESSORY.getCode()) {
                            accessoryTypeTv.setText(AccessoryTypeEnum.ACCESSORY.getText());
                        } else if (planModel.getAccessoryType() == AccessoryTypeEnum.PART.getCode()) {
                            accessoryTypeTv.setText(AccessoryTypeEnum.PART.getText());
                        } else
                            accessoryTypeTv.setText(notAvailable);
                    } else
                        accessoryTypeTv.setText(notAvailable);

                    if (planModel.getPartnerName() != null && planModel.getPartnerName().length() > 0) {
                        partnerNameTv.setText(planModel.getPartnerName());
                    } else
                        partnerNameTv.setText(notAvailable);

                    // A null price shows not_available. The price row itself is visible only for
                    // accessories.
                    if (planModel.getPrice() != null)
                        priceTv.setText(Util.getFormattedAmountWithCurrencySymbol(planModel.getPrice()));
                    else
                        priceTv.setText(notAvailable);

                    // There is no not_available fallback here. When the description is empty, the
                    // row stays hidden by the reset above.
                    if (planModel.getDescription() != null && planModel.getDescription().length() > 0) {
                        descriptionTv.setText(planModel.getDescription());
                        descriptionLabelTv.setVisibility(View.VISIBLE);
                        descriptionTv.setVisibility(View.VISIBLE);
                    }

                    // The document URL row likewise stays hidden when the URL is empty.
                    if (planModel.getDocumentUrl() != null && planModel.getDocumentUrl().length() > 0) {
                        documentUrlTv.setText(planModel.getDocumentUrl());
                        documentUrlLabelTv.setVisibility(View.VISIBLE);
                        documentUrlTv.setVisibility(View.VISIBLE);
                    }


                    // The image row appears only when the model has a document with a non-empty
                    // path.
                    if (planModel.getDocumentModel() != null) {
                        if (planModel.getDocumentModel().getDocumentPath() != null && planModel.getDocumentModel().getDocumentPath().length() > 0) {
                            purchaseItemImageLayout.setVisibility(View.VISIBLE);
                            purchaseItemImageIv.setVisibility(View.VISIBLE);
                            // Glide loads the path with no transformation and caches both the
                            // source and the decoded result on disk. The default image is shown
                            // while loading and when the path is null.
                            Glide.with(AccessoryDetailsActivity.this).load(planModel.getDocumentModel().getDocumentPath())
                                    .apply(RequestOptions.noTransformation().diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.drawable.prod_default_image)
                                            .fallback(R.drawable.prod_default_image)).into(purchaseItemImageIv);
                        } else {
                            // clear cancels any Glide request still pending on this view, so an
                            // image from an earlier render cannot replace the default drawable set
                            // next.
                            Glide.with(AccessoryDetailsActivity.this).clear(purchaseItemImageIv);
                            purchaseItemImageIv.setImageDrawable(ContextCompat.getDrawable(AccessoryDetailsActivity.this, R.drawable.prod_default_image));
                            purchaseItemImageIv.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Same reset as the empty-path branch, for a model with no document at
                        // all.
                        Glide.with(AccessoryDetailsActivity.this).clear(purchaseItemImageIv);
                        purchaseItemImageIv.setImageDrawable(ContextCompat.getDrawable(AccessoryDetailsActivity.this, R.drawable.prod_default_image));
                        purchaseItemImageIv.setVisibility(View.INVISIBLE);
                    }

                    // The adapter gets the model's slab list and guid. Each callback below changes
                    // planModel's slab list and then sends the whole model with
                    // updatePurchaseItem.
                    if (planModel.getPurchaseSlabModels() != null && planModel.getPurchaseSlabModels().size() > 0) {
                        slabsQuotationsRv.setVisibility(View.VISIBLE);
                        /*Using Adapter*/
                        adapter = new ExtendedWarrantyExpandableAdapter(AccessoryDetailsActivity.this, planModel.getPurchaseSlabModels(), planModel.getGuid());
                        slabsQuotationsRv.setAdapter(adapter);
                        adapter.setOnExtendedWarrantyAdapterListener(new ExtendedWarrantyExpandableAdapter.ExtendedWarrantyAdapterListener() {
                            @Override
                            public void onEditSlab(PurchaseSlabModel purchaseSlabModel, int slabPosition) {
                                // The keyboard is closed before a dialog opens over the list.
                                hideSoftKeyPad();
                                showEditSlabQuotationDialog(planModel,purchaseSlabModel,slabPosition);
                            }

                            @Override
                            public void onEditQuotation(PurchaseSlabModel purchaseSlabModel, int slabPosition, PurchaseQuotationModel purchaseQuotationModel, int quotationPosition) {
                                hideSoftKeyPad();
                                showEditSlabQuotationDialog(planModel,purchaseSlabModel,slabPosition,purchaseQuotationModel,quotationPosition);
                            }

                            @Override
                            public void onDeleteSlab(PurchaseSlabModel purchaseSlabModel, int position) {
                                hideSoftKeyPad();

                                // The slab is removed only on the positive button, and the whole
                                // model is saved. The slab is matched by equals in the list.
                                OnClickListener onClickListener = new OnClickListener() {
                                    @Override
                                    public void onClick(DialogPlus dialog, View view) {
                                        switch (view.getId()) {
                                            case R.id.positive_btn:
                                                dialog.dismiss();
                                                planModel.getPurchaseSlabModels().remove(purchaseSlabModel);
                                                updatePurchaseItem(planModel);

                                            case R.id.negative_btn:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };
                                AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, getResources().getString(R.string.slab_delete_alert_msg), getResources().getString(R.string.delete), getResources().getString(R.string.cancel), onClickListener, DialogIconCodes.DIALOG_DELETE.getIconCode());

                            }



                            @Override
                            public void onDeleteQuotation(PurchaseSlabModel purchaseSlabModel, int slabPosition, PurchaseQuotationModel purchaseQuotationModel, int qPosition) {
                                // The quotation count of the slab decides the outcome. With two or
                                // more quotations only that quotation goes. With exactly one, the
                                // whole slab goes. With a null or empty list nothing happens.
                                hideSoftKeyPad();

                                if (purchaseSlabModel.getPurchaseQuotationModels() != null && purchaseSlabModel.getPurchaseQuotationModels().size() > 1) {
                                    OnClickListener onClickListener = new OnClickListener() {
                                        @Override
                                        public void onClick(DialogPlus dialog, View view) {
                                            switch (view.getId()) {
                                                case R.id.positive_btn:
                                                    dialog.dismiss();
                                                    // The slab is taken out, trimmed and appended again,
                                                    // so it moves to the end before the PUT. For
                                                    // example, slabs [A, B, C] with a quotation deleted
                                                    // from A are sent as [B, C, A].
                                                    planModel.getPurchaseSlabModels().remove(purchaseSlabModel);
                                                    purchaseSlabModel.getPurchaseQuotationModels().remove(purchaseQuotationModel);
                                                    planModel.getPurchaseSlabModels().add(purchaseSlabModel);
                                                    updatePurchaseItem(planModel);

                                                case R.id.negative_btn:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, getResources().getString(R.string.would_you_like_to_delete), getResources().getString(R.string.delete),getResources().getString(R.string.cancel), onClickListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
                                } else if (purchaseSlabModel.getPurchaseQuotationModels() != null && purchaseSlabModel.getPurchaseQuotationModels().size() == 1) {
                                    // A slab cannot be left without quotations, so deleting its
                                    // only quotation removes the slab. The alert uses its own
                                    // message and the alert icon instead of the delete icon.
                                    OnClickListener onClickListener = new OnClickListener() {
                                        @Override
                                        public void onClick(DialogPlus dialog, View view) {
                                            switch (view.getId()) {
                                                case R.id.positive_btn:
                                                    dialog.dismiss();
                                                    planModel.getPurchaseSlabModels().remove(purchaseSlabModel);
                                                    updatePurchaseItem(planModel);
                                                    break;

                                                case R.id.negative_btn:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, getResources().getString(R.string.quotation_delete_alert_msg), getResources().getString(R.string.ok),getResources().getString(R.string.cancel), onClickListener, DialogIconCodes.DIALOG_ALERT.getIconCode());
                                }
                            }

                            @Override
                            public void onAddQuotation(PurchaseSlabModel purchaseSlabModel, int position) {
                                hideSoftKeyPad();
                                // Passing null for both the quotation and its position makes the
                                // quotation dialog open empty and append a new quotation to this
                                // slab.
                                showEditSlabQuotationDialog(planModel,purchaseSlabModel,position,null,null);
                            }
                        });
                    } else {
                        /*Using Adapter*/
                        adapter = new ExtendedWarrantyExpandableAdapter(AccessoryDetailsActivity.this, new ArrayList<PurchaseSlabModel>(), planModel.getGuid());
                        slabsQuotationsRv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        slabsQuotationsRv.setVisibility(View.GONE);
                    }

                    // The edit listener is set on every render, but editLayout is visible only for
                    // accessories.
                    editLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (planModel != null) {
                                // The model shown on screen is serialized and passed under
                                // PURCHASE_ITEM, the same key onCreate reads. After a save there,
                                // IS_PLAN_ADDED makes onResume reload.
                                Gson gson = new Gson();
                                String itemJson = gson.toJson(planModel);
                                Intent addPurchasePlanIntent = new Intent(AccessoryDetailsActivity.this, AddPurchasePlansActivity.class);
                                addPurchasePlanIntent.putExtra(PURCHASE_ITEM, itemJson);
                                startActivity(addPurchasePlanIntent);
                            }
                        }
                    });

                    deleteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the guid from the server's copy, not the copy from the intent.
                            deletePurchaseItemCancelDialog(planModel.getGuid());
                        }
                    });

                } else {
                    // A null model hides the card. Any views filled by an earlier render keep
                    // their old content.
                    mainCardLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Opens a form for a new slab range together with its first quotation. On Done the form is
     * validated, and the quotation is added to an existing slab with the same range or to a new
     * slab. The whole plan is then sent with updatePurchaseItem. The change is made directly in
     * planModel's slab list.
     */
    private void showAddSlabQuotationDialog(PurchasePlanModel planModel) {
        // Inflated with no parent because DialogPlus holds the view through the ViewHolder.
        View content = LayoutInflater.from(this).inflate(R.layout.purchase_plan_slab_quotation_dialog_layout, null);
        final TextInputLayout minValueTil = (TextInputLayout) content.findViewById(R.id.input_lay_price_min);
        final TextInputLayout maxValueTil = (TextInputLayout) content.findViewById(R.id.input_lay_price_max);
        final TextInputEditText minValueEt = (TextInputEditText) content.findViewById(R.id.input_price_min);
        final TextInputEditText maxValueEt = (TextInputEditText) content.findViewById(R.id.input_price_max);

        final TextInputLayout monthTil = (TextInputLayout) content.findViewById(R.id.input_lay_month);
        final TextInputEditText monthET = (TextInputEditText) content.findViewById(R.id.input_month);
        final TextInputLayout yearTil = (TextInputLayout) content.findViewById(R.id.input_lay_year);
        final TextInputEditText yearET = (TextInputEditText) content.findViewById(R.id.input_year);
        final TextInputLayout priceTil = (TextInputLayout) content.findViewById(R.id.input_lay_price);
        final TextInputEditText priceET = (TextInputEditText) content.findViewById(R.id.input_price);
        final TextInputLayout descriptionTil = (TextInputLayout) content.findViewById(R.id.input_lay_description);
        final TextInputEditText descriptionET = (TextInputEditText) content.findViewById(R.id.input_description);
        final TextInputLayout imageUrlTil = (TextInputLayout) content.findViewById(R.id.input_lay_image_url);
        final TextInputEditText imageUrlET = (TextInputEditText) content.findViewById(R.id.input_image_url);
        final TextInputLayout docUrlTil = (TextInputLayout) content.findViewById(R.id.input_lay_document_url);
        final TextInputEditText docUrlET = (TextInputEditText) content.findViewById(R.id.input_document_url);

        final AppCompatButton doneButton = (AppCompatButton) content.findViewById(R.id.done_button);
        final AppCompatButton closeButton = (AppCompatButton) content.findViewById(R.id.cancel_button);

        checkAndRemoveEditTextError(minValueEt, minValueTil);
        checkAndRemoveEditTextError(maxValueEt, maxValueTil);
        checkAndRemoveEditTextError(monthET, monthTil);
        checkAndRemoveEditTextError(yearET, yearTil);
        checkAndRemoveEditTextError(priceET, priceTil);
        checkAndRemoveEditTextError(descriptionET, descriptionTil);
        checkAndRemoveEditTextError(imageUrlET, imageUrlTil);
        checkAndRemoveEditTextError(docUrlET, docUrlTil);

        ViewHolder viewHolder = new ViewHolder(content);
        // Centered, fading and cancelable. Back or an outside tap closes the dialog without
        // saving.
        final DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(viewHolder)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out_center)
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(true).create();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The validator sets an error on the first bad field and returns false, leaving
                // the dialog open. On true, min, max and price are known to parse, which the
                // parsing below relies on.
                if (isSlabQuotationDataValid(maxValueTil, minValueTil, minValueEt, maxValueEt, monthTil, monthET, yearTil, yearET, priceTil, priceET, descriptionTil, descriptionET, imageUrlTil, imageUrlET, docUrlTil, docUrlET)) {

                    PurchaseSlabModel purchaseSlabModel = new PurchaseSlabModel();

                    if (!EditTextUtils.isEmpty(minValueEt))
                        purchaseSlabModel.setMinValue(Long.parseLong(EditTextUtils.getText(minValueEt)));

                    if (!EditTextUtils.isEmpty(maxValueEt))
                        purchaseSlabModel.setMaxValue(Long.parseLong(EditTextUtils.getText(maxValueEt)));

                    PurchaseQuotationModel purchaseQuotationModel = new PurchaseQuotationModel();

                    if (!EditTextUtils.isEmpty(monthET))
                        purchaseQuotationModel.setMonth(Integer.parseInt(EditTextUtils.getText(monthET)));

                    if (!EditTextUtils.isEmpty(yearET))
                        purchaseQuotationModel.setYear(Integer.parseInt(EditTextUtils.getText(yearET)));

                    // Not guarded by isEmpty, because the validator has already rejected an empty
                    // price or one that is not above zero.
                    purchaseQuotationModel.setPrice(Double.parseDouble(EditTextUtils.getText(priceET)));

                    if (!EditTextUtils.isEmpty(descriptionET))
                        purchaseQuotationModel.setDescription(EditTextUtils.getText(descriptionET));

                    if (!EditTextUtils.isEmpty(docUrlET))
                        purchaseQuotationModel.setDocumentUrl(EditTextUtils.getText(docUrlET));

                    if (!EditTextUtils.isEmpty(imageUrlET))
                        purchaseQuotationModel.setImageUrl(EditTextUtils.getText(imageUrlET));

                    // A slab matches when both its min and max give the same text as the new ones.
                    // Because the new values are parsed as Long, an entry of "05000" becomes 5000
                    // and matches an existing slab of 5000.
                    boolean slabExits = false;
                    for (PurchaseSlabModel itemSlab : planModel.getPurchaseSlabModels()) {
                        if (itemSlab.getMinValue().toString().equals(purchaseSlabModel.getMinValue().toString()) &&
                                itemSlab.getMaxValue().toString().equals(purchaseSlabModel.getMaxValue().toString())) {
                            // For example, with a slab 0–5000 already present, entering min 0 and
                            // max 5000 adds the quotation to that slab instead of creating a
                            // second one.
                            itemSlab.getPurchaseQuotationModels().add(purchaseQuotationModel);
                            slabExits = true;
                            break;
                        }
                    }

                    // No existing slab has this range, so a new slab with a one-element quotation
                    // list is appended to the end.
                    if (!slabExits) {
                        List<PurchaseQuotationModel> purchaseQuotationModelList = new ArrayList<>();
                        purchaseQuotationModelList.add(purchaseQuotationModel);
                        purchaseSlabModel.setPurchaseQuotationModels(purchaseQuotationModelList);
                        planModel.getPurchaseSlabModels().add(purchaseSlabModel);
                    }

                    if (dialog != null)
                        dialog.dismiss();
                    hideSoftKeyPad();
                    // The PUT carries the whole plan. Its success reloads the item, which rebuilds
                    // the slab list from the server.
                    updatePurchaseItem(planModel);

                }
            }
        });

        dialog.show();
    }


    /**
     * Edits only the min and max of one slab. The fields are prefilled from the slab; on a valid
     * Done the slab is updated in place, moved to the end of the list and saved with the whole
     * plan.
     */
    private void showEditSlabQuotationDialog(PurchasePlanModel planModel, PurchaseSlabModel purchaseSlabModel, int position) {

        // A different layout from the add dialog: this one has only the two range fields.
        View content = LayoutInflater.from(this).inflate(R.layout.purchase_plan_slab_dialog, null);
        final TextInputLayout minValueTil = (TextInputLayout) content.findViewById(R.id.input_lay_price_min);
        final TextInputLayout maxValueTil = (TextInputLayout) content.findViewById(R.id.input_lay_price_max);
        final TextInputEditText minValueEt = (TextInputEditText) content.findViewById(R.id.input_price_min);
        final TextInputEditText maxValueEt = (TextInputEditText) content.findViewById(R.id.input_price_max);

        final AppCompatButton doneButton = (AppCompatButton) content.findViewById(R.id.done_button);
        final AppCompatButton closeButton = (AppCompatButton) content.findViewById(R.id.cancel_button);

        checkAndRemoveEditTextError(minValueEt, minValueTil);
        checkAndRemoveEditTextError(maxValueEt, maxValueTil);

        ViewHolder viewHolder = new ViewHolder(content);
        final DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(viewHolder)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out_center)
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(true).create();
        // The + "" turns the Long values into text for the fields. A null bound leaves its field
        // empty.
        if (purchaseSlabModel.getMinValue() != null)
            minValueEt.setText(purchaseSlabModel.getMinValue() + "");
        if (purchaseSlabModel.getMaxValue() != null)
            maxValueEt.setText(purchaseSlabModel.getMaxValue() + "");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same range checks as the combined dialog, without the quotation fields.
                if (isSlabDataValid(maxValueTil, minValueTil, minValueEt, maxValueEt)) {

                    // With a null or empty slab list nothing is saved and the dialog stays open.
                    if (planModel.getPurchaseSlabModels() != null && planModel.getPurchaseSlabModels().size() > 0) {
                        // Removing and re-adding moves the edited slab to the end of the list. Its
                        // quotations are kept because the same object is changed.
                        planModel.getPurchaseSlabModels().remove(purchaseSlabModel);
                        purchaseSlabModel.setMinValue(Long.parseLong(EditTextUtils.getText(minValueEt)));
                        purchaseSlabModel.setMaxValue(Long.parseLong(EditTextUtils.getText(maxValueEt)));
                        planModel.getPurchaseSlabModels().add(purchaseSlabModel);
                        if (dialog != null)
                            dialog.dismiss();
                        updatePurchaseItem(planModel);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Adds or edits one quotation of a slab. A non-null quotation prefills the form and is
     * replaced on Done; a null one means add. The new quotation is always built fresh from the
     * fields and appended, and the whole plan is then saved.
     */
    private void showEditSlabQuotationDialog(PurchasePlanModel planModel,final PurchaseSlabModel purchaseSlabModel, int position,final PurchaseQuotationModel purchaseQuotationModel, Integer qPosition) {


        View content = LayoutInflater.from(this).inflate(R.layout.plan_quotation_dialog_row, null);
        final TextInputLayout monthTil = (TextInputLayout) content.findViewById(R.id.input_lay_month);
        final TextInputEditText monthET = (TextInputEditText) content.findViewById(R.id.input_month);
        final TextInputLayout yearTil = (TextInputLayout) content.findViewById(R.id.input_lay_year);
        final TextInputEditText yearET = (TextInputEditText) content.findViewById(R.id.input_year);
        final TextInputLayout priceTil = (TextInputLayout) content.findViewById(R.id.input_lay_price);
        final TextInputEditText priceET = (TextInputEditText) content.findViewById(R.id.input_price);
        final TextInputLayout descriptionTil = (TextInputLayout) content.findViewById(R.id.input_lay_description);
        final TextInputEditText descriptionET = (TextInputEditText) content.findViewById(R.id.input_description);
        final TextInputLayout imageUrlTil = (TextInputLayout) content.findViewById(R.id.input_lay_image_url);
        final TextInputEditText imageUrlET = (TextInputEditText) content.findViewById(R.id.input_image_url);
        final TextInputLayout docUrlTil = (TextInputLayout) content.findViewById(R.id.input_lay_document_url);
        final TextInputEditText docUrlET = (TextInputEditText) content.findViewById(R.id.input_document_url);

        checkAndRemoveEditTextError(monthET, monthTil);
        checkAndRemoveEditTextError(yearET, yearTil);
        checkAndRemoveEditTextError(priceET, priceTil);
        checkAndRemoveEditTextError(descriptionET, descriptionTil);
        checkAndRemoveEditTextError(docUrlET, docUrlTil);

        final AppCompatButton doneButton = (AppCompatButton) content.findViewById(R.id.done_button);
        final AppCompatButton closeButton = (AppCompatButton) content.findViewById(R.id.cancel_button);

        ViewHolder viewHolder = new ViewHolder(content);
        final DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(viewHolder)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out_center)
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(true).create();
        // Each prefilled field is filled only when its value is present. Text fields also need to
        // be non-empty, so a blank description stays empty.
        if(purchaseQuotationModel != null) {
            if (purchaseQuotationModel.getMonth() != null)
                monthET.setText(purchaseQuotationModel.getMonth() + "");

            if (purchaseQuotationModel.getYear() != null)
                yearET.setText(purchaseQuotationModel.getYear() + "");

            if (purchaseQuotationModel.getPrice() != null)
                priceET.setText(purchaseQuotationModel.getPrice() + "");

            if (purchaseQuotationModel.getDescription() != null && purchaseQuotationModel.getDescription().length() > 0)
                descriptionET.setText(purchaseQuotationModel.getDescription() + "");

            if (purchaseQuotationModel.getDocumentUrl() != null && purchaseQuotationModel.getDocumentUrl().length() > 0)
                docUrlET.setText(purchaseQuotationModel.getDocumentUrl() + "");

            if (purchaseQuotationModel.getImageUrl() != null && purchaseQuotationModel.getImageUrl().length() > 0)
                imageUrlET.setText(purchaseQuotationModel.getImageUrl() + "");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        // finalDialog points to the same dialog object and is what the Done handler dismisses.
        final DialogPlus finalDialog = dialog;
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the quotation fields are checked. The slab range is not part of this form.
                if (isQuotationDataValid(monthTil, monthET, yearTil, yearET, priceTil, priceET, descriptionTil, descriptionET, imageUrlTil, imageUrlET, docUrlTil, docUrlET)) {

                    // The slab is removed from the plan before it changes and appended again
                    // after, so it ends up last. For example, a slab with quotations [Q1, Q2]
                    // whose Q1 is edited becomes [Q2, Q1'] and moves to the end of the slab list.
                    planModel.getPurchaseSlabModels().remove(purchaseSlabModel);
                    /*Removing old quotation model*/
                    if(purchaseQuotationModel != null)
                        purchaseSlabModel.getPurchaseQuotationModels().remove(purchaseQuotationModel);

                    // A fresh object replaces the old quotation, so any field this form does not
                    // cover is not carried over from the old one.
                    PurchaseQuotationModel updatedPurchaseQuotationModel = new PurchaseQuotationModel();

                    // Month and year are each optional, but the validator requires at least one of
                    // them.
                    if (!EditTextUtils.isEmpty(monthET))
                        updatedPurchaseQuotationModel.setMonth(Integer.parseInt(EditTextUtils.getText(monthET)));
                    if (!EditTextUtils.isEmpty(yearET))
                        updatedPurchaseQuotationModel.setYear(Integer.parseInt(EditTextUtils.getText(yearET)));

                    // The validator already requires a price above zero, so this guard always
                    // passes after validation.
                    if (!EditTextUtils.isEmpty(priceET))
                        updatedPurchaseQuotationModel.setPrice(Double.parseDouble(EditTextUtils.getText(priceET)));

                    if (!EditTextUtils.isEmpty(descriptionET))
                        updatedPurchaseQuotationModel.setDescription(EditTextUtils.getText(descriptionET));

                    if (!EditTextUtils.isEmpty(docUrlET))
                        updatedPurchaseQuotationModel.setDocumentUrl(EditTextUtils.getText(docUrlET));

                    if (!EditTextUtils.isEmpty(imageUrlET))
                        updatedPurchaseQuotationModel.setImageUrl(EditTextUtils.getText(imageUrlET));

                    /*Adding Updated quotation model*/
                    purchaseSlabModel.getPurchaseQuotationModels().add(updatedPurchaseQuotationModel);

                    planModel.getPurchaseSlabModels().add(purchaseSlabModel);

                    if (finalDialog != null)
                        finalDialog.dismiss();
                    // The PUT's success reloads the item, and the adapter is rebuilt from the
                    // server's response.
                    updatePurchaseItem(planModel);
                }
            }
        });

        dialog.show();
    }
    /**
     * Checks the combined add form in a fixed order and stops at the first failure. That failure
     * sets one error message on its field and returns false. The order matters: the whole-number
     * checks on min and max come before the parseDouble and parseLong calls that depend on them.
     * Description is never checked, and the image and document URLs are checked only when filled.
     */
    private boolean isSlabQuotationDataValid(TextInputLayout maxValueTil, TextInputLayout minValueTil, TextInputEditText minValueEt, TextInputEditText maxValueEt, TextInputLayout monthTil, TextInputEditText monthET, TextInputLayout yearTil, TextInputEditText yearET, TextInputLayout priceTil, TextInputEditText priceET, TextInputLayout descriptionTil, TextInputEditText descriptionET, TextInputLayout imageUrlTil, TextInputEditText imageUrlET, TextInputLayout docUrlTil, TextInputEditText docUrlET) {

        // Both range bounds are required before anything is parsed.
        if (EditTextUtils.isEmpty(minValueEt)) {
            minValueTil.setError(getResources().getString(R.string.please_enter_min_range));
        } else if (EditTextUtils.isEmpty(maxValueEt)) {
            /*Valid Input Check*/
            maxValueTil.setError(getResources().getString(R.string.please_enter_max_range));
        } else if (!EditTextUtils.isWholeNumber(EditTextUtils.getText(minValueEt))) {
            minValueTil.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!EditTextUtils.isWholeNumber(EditTextUtils.getText(maxValueEt))) {
            maxValueTil.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!(Double.parseDouble(EditTextUtils.getText(maxValueEt)) > 0)) {
            // The maximum must be above zero. A minimum of zero is allowed.
            maxValueTil.setError(getResources().getString(R.string.max_range_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(minValueEt) && !EditTextUtils.isEmpty(maxValueEt) && (Long.parseLong(EditTextUtils.getText(maxValueEt)) < Long.parseLong(EditTextUtils.getText(minValueEt)))) {
            // The maximum may equal the minimum but not be below it. For example, min 1000 and max
            // 500 puts the error on max, while min 500 and max 500 passes.
            maxValueTil.setError(getResources().getString(R.string.max_range_less_than_min_range_error_msg));
        } else if (EditTextUtils.isEmpty(monthET) && EditTextUtils.isEmpty(yearET)) {
            // The duration needs a month or a year. When both are empty, both fields get the
            // message.
            monthTil.setError(getResources().getString(R.string.please_enter_plan_duration));
            yearTil.setError(getResources().getString(R.string.please_enter_plan_duration));
        } else if (EditTextUtils.isEmpty(monthET) && !EditTextUtils.isEmpty(yearET) && (Integer.parseInt(EditTextUtils.getText(yearET)) <= 0)) {
            // A year alone must be at least 1. For example, year 0 with an empty month is
            // rejected.
            yearTil.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (EditTextUtils.isEmpty(yearET) && !EditTextUtils.isEmpty(monthET) && (Integer.parseInt(EditTextUtils.getText(monthET)) <= 0)) {
            // A month alone must be at least 1.
            monthTil.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(monthET) && (Integer.parseInt(EditTextUtils.getText(monthET)) <= 0) && !EditTextUtils.isEmpty(yearET) && (Integer.parseInt(EditTextUtils.getText(yearET)) <= 0)) {
            // When both are filled, the check fails only if both are 0 or below. Month 0 with year
            // 2 passes as a two-year plan.
            monthTil.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(monthET) && (Integer.parseInt(EditTextUtils.getText(monthET)) > 11)) {
            // A month above 11 is rejected, so the month field holds only the part beyond whole
            // years. For example, 12 months has to be entered as year 1.
            monthTil.setError(getResources().getString(R.string.cannot_be_more_than_11));
        } else if (!EditTextUtils.isEmpty(monthET) && !EditTextUtils.isNumeric(EditTextUtils.getText(monthET))) {
            monthTil.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!EditTextUtils.isEmpty(yearET) && !EditTextUtils.isNumeric(EditTextUtils.getText(yearET))) {
            yearTil.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (EditTextUtils.isEmpty(priceET)) {
            // Price is required and must parse to more than zero through EditTextUtils.parsePrice.
            priceTil.setError(getResources().getString(R.string.please_enter_price));
        } else if (!(EditTextUtils.parsePrice(EditTextUtils.getText(priceET)) > 0)) {
            priceTil.setError(getResources().getString(R.string.price_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(imageUrlET) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(imageUrlET))) {
            // The image URL is optional, but when filled it must pass URLFileInfo's format check.
            imageUrlTil.setError(getResources().getString(R.string.please_enter_valid_url));
        } else if (!EditTextUtils.isEmpty(docUrlET) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(docUrlET))) {
            docUrlTil.setError(getResources().getString(R.string.please_enter_valid_url));
        } else {
            // Reached only when every check above has passed.
            return true;
        }
        return false;
    }

    /**
     * The same first six checks as isSlabQuotationDataValid, covering only the min and max range
     * for the slab-only dialog. It also stops at the first failure.
     */
    private boolean isSlabDataValid(TextInputLayout maxValueTil, TextInputLayout minValueTil, TextInputEditText minValueEt, TextInputEditText maxValueEt) {

        if (EditTextUtils.isEmpty(minValueEt)) {
            minValueTil.setError(getResources().getString(R.string.please_enter_min_range));
        } else if (EditTextUtils.isEmpty(maxValueEt)) {
            /*Valid Input Check*/
            maxValueTil.setError(getResources().getString(R.string.please_enter_max_range));
        } else if (!EditTextUtils.isWholeNumber(EditTextUtils.getText(minValueEt))) {
            minValueTil.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!EditTextUtils.isWholeNumber(EditTextUtils.getText(maxValueEt))) {
            maxValueTil.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!(Double.parseDouble(EditTextUtils.getText(maxValueEt)) > 0)) {
            // The maximum must be above zero. The check after it allows max equal to min.
            maxValueTil.setError(getResources().getString(R.string.max_range_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(minValueEt) && !EditTextUtils.isEmpty(maxValueEt) && (Long.parseLong(EditTextUtils.getText(maxValueEt)) < Long.parseLong(EditTextUtils.getText(minValueEt)))) {
            maxValueTil.setError(getResources().getString(R.string.max_range_less_than_min_range_error_msg));
        }  else {
            return true;
        }
        return false;
    }

    /**
     * The duration, price and URL checks from the second half of isSlabQuotationDataValid, for the
     * quotation-only dialog. The same order and first-failure rule apply.
     */
    private boolean isQuotationDataValid(TextInputLayout monthTil, TextInputEditText monthET, TextInputLayout yearTil, TextInputEditText yearET, TextInputLayout priceTil, TextInputEditText priceET, TextInputLayout descriptionTil, TextInputEditText descriptionET, TextInputLayout imageUrlTil, TextInputEditText imageUrlET, TextInputLayout docUrlTil, TextInputEditText docUrlET) {
        if (EditTextUtils.isEmpty(monthET) && EditTextUtils.isEmpty(yearET)) {
            monthTil.setError(getResources().getString(R.string.please_enter_plan_duration));
            yearTil.setError(getResources().getString(R.string.please_enter_plan_duration));
        }  else if (EditTextUtils.isEmpty(monthET) && !EditTextUtils.isEmpty(yearET) && (Integer.parseInt(EditTextUtils.getText(yearET)) <= 0)) {
            // A year alone must be at least 1.
            yearTil.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (EditTextUtils.isEmpty(yearET) && !EditTextUtils.isEmpty(monthET) && (Integer.parseInt(EditTextUtils.getText(monthET)) <= 0)) {
            monthTil.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(monthET) && (Integer.parseInt(EditTextUtils.getText(monthET)) <= 0) && !EditTextUtils.isEmpty(yearET) && (Integer.parseInt(EditTextUtils.getText(yearET)) <= 0)) {
            monthTil.setError(getResources().getString(R.string.plan_duration_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(monthET) && (Integer.parseInt(EditTextUtils.getText(monthET)) > 11)) {
            // Month is limited to 11, as in the combined form.
            monthTil.setError(getResources().getString(R.string.cannot_be_more_than_11));
        } else if (!EditTextUtils.isEmpty(monthET) && !EditTextUtils.isNumeric(EditTextUtils.getText(monthET))) {
            monthTil.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (!EditTextUtils.isEmpty(yearET) && !EditTextUtils.isNumeric(EditTextUtils.getText(yearET))) {
            yearTil.setError(getResources().getString(R.string.please_enter_numericals));
        } else if (EditTextUtils.isEmpty(priceET)) {
            priceTil.setError(getResources().getString(R.string.please_enter_price));
        } else if (!(EditTextUtils.parsePrice(EditTextUtils.getText(priceET)) > 0)) {
            // Price must parse to more than zero.
            priceTil.setError(getResources().getString(R.string.price_cannot_be_zero));
        } else if (!EditTextUtils.isEmpty(imageUrlET) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(imageUrlET))) {
            imageUrlTil.setError(getResources().getString(R.string.please_enter_valid_url));
        } else if (!EditTextUtils.isEmpty(docUrlET) && !URLFileInfo.isValidURLFormat(EditTextUtils.getText(docUrlET))) {
            docUrlTil.setError(getResources().getString(R.string.please_enter_valid_url));
        } else {
            // Reached only when every check above has passed.
            return true;
        }
        return false;
    }

    /**
     * Asks for confirmation and, on the positive button, calls deletePurchaseItem with this guid.
     */
    private void deletePurchaseItemCancelDialog(final String guid) {

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        deletePurchaseItem(guid);
                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };
        // The screen title labels the alert, and the delete icon marks it as destructive.
        AlertUtil.showAlert(this, screenTitle, getResources().getString(R.string.would_you_like_to_delete), getResources().getString(R.string.delete),getResources().getString(R.string.cancel), onClickListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
    }

    /**
     * Sends a DELETE for the item. On a parseable response it marks the deletion for the list
     * screen and closes this screen. Failures show an alert and leave the screen open.
     */
    private void deletePurchaseItem(String purchaseGuid) {
        RestCall restCallRequest = new RestCall();
        // The listener is registered before the request starts, so it is in place for the
        // response. This differs from the GET, which passes its listener directly.
        restCallRequest.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> exceptions, String message) {
                dismissProgressDialog();
                // Unlike the GET, an empty body is not rejected here. Any non-null body goes to
                // JSONAdaptor, and a parse failure shows the exception's message.
                if (response != null) {
                    try {
                        PurchaseModelResponse purchaseModelResponse = JSONAdaptor.fromJSON(response, PurchaseModelResponse.class);
                        // These flags are set only after the body has parsed. The list screen can
                        // then drop the row at purchaseItemPosition, which is -1 when the caller
                        // gave no position.
                        PurchaseItemsActivity.DELETE_ITEM = true;
                        PurchaseItemsActivity.DELETE_ITEM_POSITION = purchaseItemPosition;
                        finish();

                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {
                    // A null body shows the message string that RestCall passed to the callback.
                    AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
        try {
            // delete can throw IOException before the request is under way. That failure is
            // alerted the same way as a callback failure.
            restCallRequest.delete(this, true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/purchase/" + purchaseGuid);
        } catch (IOException e) {
            e.printStackTrace();
            AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Sends the whole plan as a PUT to the backend URL plus "/purchase/" plus its guid, then
     * reloads the item from the guid in the response. The parameter hides the field of the same
     * name, so the field keeps the intent's copy. Every slab and quotation change in this screen
     * goes through this method.
     */
    private void updatePurchaseItem(PurchasePlanModel purchasePlanModel) {
        RestCall restCallRequest = new RestCall();
        // As with the delete, the listener is registered before the request is sent.
        restCallRequest.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> exceptions, String message) {
                dismissProgressDialog();
                if (response != null) {
                    try {
                        PurchaseModelResponse purchaseModelResponse = JSONAdaptor.fromJSON(response, PurchaseModelResponse.class);

                        // Set once the response parses, even when it carries no model. onResume in
                        // this screen and the list screen both check it.
                        PurchaseItemsActivity.IS_PLAN_ADDED = true;

                        // The reload uses the guid from the server's response, not the one that
                        // was sent. A response with no model sets the flag but does not refresh
                        // the card.
                        if (purchaseModelResponse != null && purchaseModelResponse.getMessage() != null) {

                            PurchasePlanModel model = purchaseModelResponse.getMessage();

                            getPurchaseItemDetails(model.getGuid());

                        }

                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {
                    // A null body shows the message that RestCall reported.
                    AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });


        try {
            // Called on the model before serialization, so whatever it sets on the model goes into
            // the JSON body below.
            new UserManagementAction().addCommonRequestParameters(purchasePlanModel);

            // toJSON can throw DorbevioException, which is alerted the same way as an IOException
            // from the request.
            restCallRequest.put(this, true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/purchase/" + purchasePlanModel.getGuid(), JSONAdaptor.toJSON(purchasePlanModel));
        } catch (IOException e) {
            e.printStackTrace();
            AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            e.printStackTrace();
            AlertUtil.showAlert(AccessoryDetailsActivity.this, screenTitle, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());

        }
    }
}
