/*
 * Shows one product's details and lets the vendor edit or delete it. The product arrives as JSON
 * in an intent extra, and only its title fields and guid are used before the backend is asked for
 * full details. Those details are stored in the local DB through ProductManagementAction, then
 * read back from the DB and bound to the card on the UI thread. Edit hands the product to
 * AddProductActivity through both a static application holder and a JSON extra. Delete asks for
 * confirmation, sends a DELETE request, removes the DB row and sets static flags so
 * ProductManagementReportsActivity can drop the row at the stored position.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.enums.DocumentTypeEnum;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductModelReponse;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.ProductManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.ServiceTypesChargesAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Product Report Details Activity
 *
 */

public class ProductReportDetailsActivity extends BaseFragmentActivity {

    //Public statics...
    public static final String PRODUCT_REPORT = "prod_report";
    /**
     * Key of the int extra holding the product's row position in the calling list. It is read with
     * a default of -1 and handed back through the delete flags.
     */
    public static final String ITEM_POSITION = "prod_item_position";

    /**
     * Product parsed from the launch intent, used only for the first toolbar title and the guid to
     * fetch. updateUIWithDetails binds a separate copy read from the local DB.
     */
    private ProductModel product;

    //Instance variables..
    private AppCompatTextView prodCategoryLabelTv;
    private AppCompatTextView prodSubCategoryLabelTv;
    private AppCompatTextView prodManufacturerLabelTv;
    private AppCompatTextView modelNameLabelTv;
    private AppCompatTextView warrantyPeriodLabelTv;
    private AppCompatTextView generalAmountLabelTv;
    private AppCompatTextView invoiceLabelTv;

    private AppCompatTextView prodCategoryTv;
    private AppCompatTextView prodSubCategoryTv;
    private AppCompatTextView prodManufacturerTv;
    private AppCompatTextView modelNameTv;
    private AppCompatTextView warrantyPeriodTv;
    private AppCompatTextView generalAmountTv;

    private CardView invoiceCardView;
    private CardView mainCardLayout;
    private LinearLayout editLayout, deleteLayout;
    private AppCompatImageView prodImageIv;
    private AppCompatTextView serviceChargeLabelTv;

    private RecyclerView serviceTypesRv;
    /**
     * List position from the intent, or -1 when the extra is absent. It is only passed on after a
     * successful delete.
     */
    private int prodPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_report_details);

        if(getIntent() != null){
            Gson gson = new Gson();
            // The extra may be missing, in which case product stays null and the error alert below
            // closes the screen.
            String productRep = getIntent().getStringExtra(ProductReportDetailsActivity.PRODUCT_REPORT);
            if (productRep != null) {
                product = gson.fromJson(productRep, ProductModel.class);
            }
            prodPosition = getIntent().getIntExtra(ITEM_POSITION, -1);
        }

        //Load toolbar..
        if(product != null){
            // The title joins manufacturer and model only when both are non-empty, e.g. "Acme" and
            // "X1" give "Acme X1". Otherwise the generic details label is used.
            if (product.getManufacturerName() != null && product.getManufacturerName().length() > 0 && product.getModel() != null && product.getModel().length() > 0) {
                setUpNavigationDrawer(product.getManufacturerName() + " " + product.getModel(), null, null,false);
            } else {
                setUpNavigationDrawer(getString(R.string.product_details_label), null, null,false);
            }
        }else{
            setUpNavigationDrawer(getString(R.string.product_details_label), null, null,false);
        }

        //Initialize views..
        initViews();

        //Get product details..
        if(product != null && product.getGuid() != null && product.getGuid().length() > 0){
            // The guid forms the last path segment of the GET URL, so it must be non-empty before
            // fetching.
            getProductDetails(product.getGuid());
        }else{
            // With no guid there is nothing to load, so dismissing the alert finishes the
            // activity.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    finish();
                }
            };

            AlertUtil.showAlert(ProductReportDetailsActivity.this, R.string.product_details_label, R.string.connection_socket_ssl_exception,
                    getResources().getString(R.string.ok_label), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Used to initialize the views..
     */
    private void initViews(){
        mainCardLayout = findViewById(R.id.item_card_lay);
        // The card stays hidden until updateUIWithDetails runs. If the fetch fails or the response
        // cannot be parsed, it is never shown.
        mainCardLayout.setVisibility(View.GONE);


        prodCategoryLabelTv = findViewById(R.id.product_category_label_tv);
        prodSubCategoryLabelTv = findViewById(R.id.product_sub_category_label_tv);
        prodManufacturerLabelTv = findViewById(R.id.product_manufacturer_label_tv);
        modelNameLabelTv = findViewById(R.id.model_name_label_tv);
        warrantyPeriodLabelTv = findViewById(R.id.warranty_period_label_tv);
        generalAmountLabelTv = findViewById(R.id.general_amount_label_tv);
        // The general amount label and value are hidden here and no code in this class shows them
        // again.
        generalAmountLabelTv.setVisibility(View.GONE);
        invoiceLabelTv = findViewById(R.id.invoice_label_tv);

        prodCategoryTv = findViewById(R.id.product_category_tv);
        prodSubCategoryTv = findViewById(R.id.product_sub_category_tv);
        prodManufacturerTv = findViewById(R.id.product_manufacturer_tv);
        modelNameTv = findViewById(R.id.model_name_tv);
        warrantyPeriodTv = findViewById(R.id.warranty_period_tv);
        generalAmountTv = findViewById(R.id.general_amount_tv);
        generalAmountTv.setVisibility(View.GONE);

        invoiceCardView = findViewById(R.id.invoice_cv);

        editLayout = findViewById(R.id.edit_layout);
        deleteLayout = findViewById(R.id.delete_layout);

        prodImageIv = findViewById(R.id.prod_image_iv);
        // Clearing first cancels any Glide request bound to the view, so a late load cannot
        // replace the default image.
        Glide.with(this).clear(prodImageIv);
        prodImageIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.prod_default_image));

        serviceChargeLabelTv = findViewById(R.id.service_charge_label_tv);
        serviceChargeLabelTv.setVisibility(View.GONE);

        serviceTypesRv = findViewById(R.id.serv_types_rv);
        serviceTypesRv.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        serviceTypesRv.setLayoutManager(linearLayoutManager);
        // Not fixed size, because the row count comes from each product's service config list.
        serviceTypesRv.setHasFixedSize(false);

    }

    /**
     * Used to update the UI with product details..
     * @param prodGuid guid of the product stored in the local DB
     */
    private void updateUIWithDetails(final String prodGuid){
        // Reads from the local DB rather than the network response, so the caller must store the
        // product before calling this. The read runs on the calling thread, and only the view
        // updates are posted to the UI thread.
        final ProductModel product = new ProductManagementAction().fetchProductDetails(prodGuid);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mainCardLayout.setVisibility(View.VISIBLE);

                prodCategoryTv.setText(product.getProductCatName());
                prodSubCategoryTv.setText(product.getProductSubCatName());
                prodManufacturerTv.setText(product.getManufacturerName());
                modelNameTv.setText(product.getModel());
                // Refreshes the toolbar title with the stored values, which may differ from those
                // in the launch extra.
                if (product.getManufacturerName() != null && product.getManufacturerName().length() > 0 && product.getModel() != null && product.getModel().length() > 0) {
                    String title = product.getManufacturerName() + " " + product.getModel();
                    setUpNavigationDrawer(title, null, null, false);
                }
                // A period of 1 gives "1 Month", 12 gives "12 Months", and zero or negative gives
                // "NIL". A null period leaves the text unchanged.
                if (product.getWarrantyPeriod() != null) {
                    if (product.getWarrantyPeriod() > 0) {
                        String monthUnit = "Month";
                        if (product.getWarrantyPeriod() > 1) {
                            monthUnit = "Months";
                        }
                        warrantyPeriodTv.setText(product.getWarrantyPeriod() + " " + monthUnit);
                    } else {
                        warrantyPeriodTv.setText("NIL");
                    }
                }
                if (product.getDocuments() != null && product.getDocuments().size() > 0) {
                    // Show the first viewable product image document
                    for (DocumentModel model : product.getDocuments()) {
                        if (model != null && model.getDocumentTypes() != null && model.getDocumentTypes().size() > 0) {
                            if (model.getDocumentTypes().get(0).intValue() == DocumentTypeEnum.PRODUCT.getCode().intValue()) {
                                if(model.getDocumentStatus() != null && isDocumentCanViewAble(model.getDocumentStatus())) {
                                    String docPath = model.getDocumentPath();
                                    if (docPath != null && docPath.length() > 0) {
                                        // DiskCacheStrategy.ALL caches both source and resized
                                        // data. The placeholder shows while loading, and the
                                        // fallback shows if the model is null.
                                        Glide.with(ProductReportDetailsActivity.this).load(docPath)
                                                .apply(RequestOptions.noTransformation()
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .placeholder(R.drawable.prod_default_image)
                                                        .fallback(R.drawable.prod_default_image))
                                                .into(prodImageIv);
                                    } else {
                                        Glide.with(ProductReportDetailsActivity.this).clear(prodImageIv);
                                        prodImageIv.setImageDrawable(ContextCompat.getDrawable(ProductReportDetailsActivity.this, R.drawable.prod_default_image));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    Glide.with(ProductReportDetailsActivity.this).clear(prodImageIv);
                    prodImageIv.setImageDrawable(ContextCompat.getDrawable(ProductReportDetailsActivity.this, R.drawable.prod_default_image));
                }

                invoiceCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(product != null) {
                            // The shared holder is reset before being set, so AddProductActivity
                            // finds only this product.
                            DorbevioApplication.resetModelToTakeAction();
                            DorbevioApplication.setModelToTakeAction(product);
                            Intent intent = new Intent(ProductReportDetailsActivity.this, AddProductActivity.class);
                            intent.putExtra("isEditProductCalled", true);
                            String json = null;
                            // If serialization throws, json stays null and the edit screen starts
                            // with only the edit flag and the static holder.
                            try {
                                json = JSONAdaptor.toJSON(product);
                            } catch (DorbevioException e) {
                                e.printStackTrace();
                            }
                            if(json != null && json.length() > 0){
                                intent.putExtra("productJson", json);
                            }
                            startActivity(intent);
                        }
                    }
                });

                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the guid given to updateUIWithDetails, the one read back from the
                        // DB.
                        deleteProductCancelDialog(prodGuid);

                    }
                });

                // The "service charge" heading and list are shown only when configs exist, and
                // both are hidden otherwise.
                if(product.getServiceConfigs() != null && product.getServiceConfigs().size() > 0){
                    serviceChargeLabelTv.setVisibility(View.VISIBLE);

                    serviceTypesRv.setVisibility(View.VISIBLE);
                    ServiceTypesChargesAdapter serviceTypesChargesAdapter = new ServiceTypesChargesAdapter(ProductReportDetailsActivity.this, product.getServiceConfigs());
                    serviceTypesRv.setAdapter(serviceTypesChargesAdapter);
                }else{
                    serviceChargeLabelTv.setVisibility(View.GONE);
                    serviceTypesRv.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Used to decide the document is can view able or not
     * @param docStatus status code of the document
     * @return false if the document is deleted
     */
    private boolean isDocumentCanViewAble(int docStatus) {
        // The Integer is unboxed for the comparison, so any status code other than the deleted
        // code counts as viewable.
        return docStatus != Integer.valueOf(Status.DELETED.getCode());
    }

    //Network Call starts from here...

    /**
     * Used to get the product details..
     * @param prodGuid guid of the product to fetch
     */
    private void getProductDetails(String prodGuid){
        // The progress dialog opened here is dismissed first in both the failure and the response
        // callback.
        showProgressDialog(this, getResources().getString(R.string.fecthing_details));
        RestCall restCall = new RestCall();
        // Sends a GET to the backend base URL plus "/product/" and the guid.
        restCall.get(this, false, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/product" + "/" + prodGuid, new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(ProductReportDetailsActivity.this, R.string.product_details_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String resp, List<ErrorMessage> errorMessages, String message) {
                dismissProgressDialog();
                // A null body shows the server message. A parse failure shows a generic alert, and
                // the card then stays hidden.
                if(resp != null){
                    try {
                        ProductModelReponse prodDetailsResp = JSONAdaptor.fromJSON(resp, ProductModelReponse.class);
                        ProductModel prod = prodDetailsResp.getMessage();
                        ProductManagementAction productManagementAction = new ProductManagementAction();
                        // The product must be stored before updateUIWithDetails, because that
                        // method reads it back by guid from the DB.
                        productManagementAction.storeOrUpdateProductToDB(prod);
                        updateUIWithDetails(prod.getGuid());
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(ProductReportDetailsActivity.this, R.string.product_details_label, getResources().getString(R.string.unable_to_process_request), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }else{
                    AlertUtil.showAlert(ProductReportDetailsActivity.this, R.string.product_details_label, message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

    }

    //Network calls ends here...

    //Delete product flow starts from here..

    /**
     * Used to show the alert dialog cancel
     */
    private void deleteProductCancelDialog(final String prodGuid){
        //Yes no dialog...
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                // The positive button dismisses the dialog, then posts deleteProduct on this
                // thread's Handler to run 500 ms later.
                int id = view.getId();
                switch (id) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Here we call delete product api call..
                                deleteProduct(prodGuid);
                            }
                        }, 500);
                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        // Shows a confirm dialog whose buttons are labeled delete and cancel; the listener above
        // tells them apart by view id.
        AlertUtil.showAlert(ProductReportDetailsActivity.this, R.string.product_details_label, R.string.would_you_like_to_delete
                , getResources().getString(R.string.delete), getResources().getString(R.string.cancel), onClickListener,
                DialogIconCodes.DIALOG_DELETE.getIconCode());
    }


    /**
     * Delete product network call..
     * @param prodGuid guid of the product to delete
     */
    private void deleteProduct(final String prodGuid){

        RestCall restCall = new RestCall();
        // The listener is attached before delete() is called, since delete takes no callback
        // argument.
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(ProductReportDetailsActivity.this, R.string.product_details_label, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String deleteResp, List<ErrorMessage> errorMessages, String message) {
                dismissProgressDialog();
                // On FAILED or EXCEPTION, the first error's description is shown when present,
                // otherwise the generic "unable to process" text.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    String errorResponse = ProductReportDetailsActivity.this.getResources().getString(R.string.unable_to_process_request);
                    if (errorMessages.get(0).getMessageDescription() != null) {
                        errorResponse = errorMessages.get(0).getMessageDescription();
                    }
                    AlertUtil.showAlert(ProductReportDetailsActivity.this, ProductReportDetailsActivity.this.getResources().getString(R.string.product_details), errorResponse, DialogIconCodes.DIALOG_FAILED.getIconCode(),false);
                }
                else {
                    if (deleteResp != null) {
                        try {
                            // The parse result is not used, but a parse failure throws before the
                            // DB row is removed, so the screen stays open with no alert.
                            ProductModelReponse deleteRes = JSONAdaptor.fromJSON(deleteResp, ProductModelReponse.class);
                            ProductManagementAction productManagementAction = new ProductManagementAction();
                            productManagementAction.removeProductFromDB(prodGuid);
                            // Static flags read by ProductManagementReportsActivity so it can drop
                            // the deleted row at prodPosition, which may be -1.
                            ProductManagementReportsActivity.DELETE_ITEM = true;
                            ProductManagementReportsActivity.DELETE_ITEM_POSITION = prodPosition;
                            finish();
                        }catch(DorbevioException e){
                            e.printStackTrace();
                        }
                    } else {
                        AlertUtil.showAlert(ProductReportDetailsActivity.this, R.string.product_details_label, message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }

            }
        });

        try {
            // Sends DELETE to the same product URL as the fetch. The true flag and please-wait
            // text go to RestCall.
            restCall.delete(this, true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/product" + "/" + prodGuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getCurrencySymbol(String code) {
        // A null code is replaced with a fixed default before being mapped to a currency symbol.
        return Util.getCurrencySymbolFromUniCode(code == null ? "20B9" : code);
    }
}
