/*
 * Shows a read-only summary of a digital kit before it is issued, and then issues it. The kit and
 * its chosen product come from the application's shared model slot. A background task loads the
 * product labels, and the screen is then filled on the UI thread. Proceed writes the kit back to
 * the slot and starts the issue request; this fragment is the listener for every result. After a
 * successful issue the user confirms, a master-data sync runs, and both its success and its
 * failure lead to the dashboard. The isDigitalKitIssued flag tells an issue result apart from a
 * sync result.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.app.ViewDKDetailsLabelEnum;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DigitalKitAdditionalInfoModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.DigitalKitOperationAction;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceTextView;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.ImageUtils;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import com.nineoldandroids.view.ViewHelper;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Its listener callbacks may arrive off the UI thread, so each one posts its work with
 * runOnUiThread before touching views or dialogs.
 */
public class ConfirmIssueDigitalKitFragment extends BaseAbstractFragment implements ObservableScrollViewCallbacks, View.OnClickListener, DorbevioActionListener {

    /**
     * Log tag; it is the fully qualified class name.
     */
    public static final String TAG = ConfirmIssueDigitalKitFragment.class.getName();
    private LinearLayout additional_attributes_container_rv;

    private  ImageView productImageView;
    private ProductModel basicProductDetailsDTO;
    private TypefaceTextView customer_mobile_number_value, customer_mobile_number_label;
    private TypefaceTextView consumer_name_label, consumer_name_value;
    private TypefaceTextView  product_type_value, product_type_label;
    private TypefaceTextView product_category_value, product_category_label;
    private TypefaceTextView product_brand_value, product_brand_label;
    private TypefaceTextView product_model_no_value, product_model_no_label;
    private TypefaceTextView  product_purchase_date_value, product_purchase_date_label,product_purchase_amount_label, product_purchase_amount_value;
    private DigitalKitModel digitalKitDTO;
    private LinearLayout consumer_name_ll, attach_invoice_ll;
    private ImageView invoice_image;
    private AppCompatButton proceed_button, cancel_button;
    private TextView title_tv;
    /**
     * Set once the issue succeeds, or once reading the shared slot fails after a success. A later
     * FAILED result is then taken as a failed master-data sync and goes to the dashboard, not to
     * an issue-failure alert.
     */
    private boolean isDigitalKitIssued;
    /**
     * The decoded invoice image, set only when a non-PDF invoice is shown. While it is null, the
     * scroll callback does nothing.
     */
    private Bitmap bitmap;
    private ObservableScrollView mScrollView;
    /**
     * Height of productImageView, read again on each scroll; it is the divisor for the toolbar
     * fade.
     */
    private int mParallaxImageHeight;

    /**
     * Takes no arguments, because all input comes from the shared model slot that onCreate reads.
     */
    public static Fragment newInstance() {
        Fragment confirmIssueDigitalKitFragment = new ConfirmIssueDigitalKitFragment();
        return confirmIssueDigitalKitFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the slot read throws, both models stay null and onCreateView skips prepopulation,
            // so the screen keeps its layout defaults.
            digitalKitDTO = (DigitalKitModel) DorbevioApplication.getModelToTakeActions();
            // The product picked on the issue screen, whose details and warranty this screen shows.
            basicProductDetailsDTO = digitalKitDTO.getSelectedProductModel();
        }catch (DorbevioException ne){
            ne.printStackTrace();
        }
        // Pan mode moves the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View digitalKitDetailsView = inflater.inflate(R.layout.fragment_confirm_product_details, container, false);
        additional_attributes_container_rv = digitalKitDetailsView.findViewById(R.id.additional_attributes_container_rv);
        consumer_name_ll = digitalKitDetailsView.findViewById(R.id.consumer_name_ll);
        title_tv = digitalKitDetailsView.findViewById(R.id.title_tv);
        attach_invoice_ll = digitalKitDetailsView.findViewById(R.id.attach_invoice_ll);
        invoice_image =  digitalKitDetailsView.findViewById(R.id.invoice_image);
        proceed_button = digitalKitDetailsView.findViewById(R.id.proceed_button);
        proceed_button.setOnClickListener(this);
        cancel_button = digitalKitDetailsView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(this);
        customer_mobile_number_label = digitalKitDetailsView.findViewById(R.id.customer_mobile_number_label);
        customer_mobile_number_value = digitalKitDetailsView.findViewById(R.id.customer_mobile_number_value);
        consumer_name_label = digitalKitDetailsView.findViewById(R.id.consumer_name_label);
        consumer_name_value = digitalKitDetailsView.findViewById(R.id.consumer_name_value);
        product_type_label = digitalKitDetailsView.findViewById(R.id.product_type_label);
        product_type_value = digitalKitDetailsView.findViewById(R.id.product_type_value);
        product_category_label = digitalKitDetailsView.findViewById(R.id.product_category_label);
        product_category_value = digitalKitDetailsView.findViewById(R.id.product_category_value);
        product_brand_label = digitalKitDetailsView.findViewById(R.id.product_brand_label);
        product_brand_value = digitalKitDetailsView.findViewById(R.id.product_brand_value);
        product_model_no_label= digitalKitDetailsView.findViewById(R.id.product_model_no_label);
        product_model_no_value = digitalKitDetailsView.findViewById(R.id.product_model_no_value);
        product_purchase_date_label= digitalKitDetailsView.findViewById(R.id.product_purchase_date_label);
        product_purchase_date_value = digitalKitDetailsView.findViewById(R.id.product_purchase_date_value);
        product_purchase_amount_label= digitalKitDetailsView.findViewById(R.id.product_purchase_amount_label);
        product_purchase_amount_value = digitalKitDetailsView.findViewById(R.id.product_purchase_amount_value);
        productImageView =  digitalKitDetailsView.findViewById(R.id.prod_image);
        mScrollView = digitalKitDetailsView.findViewById(R.id.scrollView);
        mScrollView.setScrollViewCallbacks(this);
        // Loads data only when onCreate found a selected product; proceedToUpdate reads that
        // product's fields without a null check.
        if(basicProductDetailsDTO!=null){
            new DataPrepopulateAsyncTask().execute();
        }
        return digitalKitDetailsView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // After a restore, this applies the toolbar tint and image offset again for the saved
            // scroll position. It has an effect only if bitmap is already set.
            onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
        }
    }

    @Override
    public void onScrollChanged(final int scrollY, final boolean firstScroll, final boolean dragging) {
        // The tint color comes from the invoice bitmap, but the parallax offset is applied to
        // productImageView. Without an invoice image, neither effect happens.
        if (bitmap != null) {
            mParallaxImageHeight = productImageView.getHeight();
            // The palette is built asynchronously on every scroll event. The listener captures
            // this event's scrollY, so each result tints the toolbar for the position at which it
            // was requested.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    int defaultColor = DorbevioApplication.getApplication().getResources().getColor(R.color.black_overlay);
                    int color = palette.getDarkVibrantColor(defaultColor);
                    // Opacity grows with scroll and is capped at 1. For example, with a 400 px
                    // image, scrollY 200 gives 0.5 and scrollY 600 gives 1. A zero height with
                    // positive scrollY divides to Infinity, which is also capped to 1.
                    float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
                    ((BaseFragmentActivity) getActivity()).getToolbar().setBackgroundColor(ScrollUtils.getColorWithAlpha( alpha, color));
                }
            });

            // Integer division moves the image at half the scroll speed, rounding down; scrollY
            // 201 gives 100.
            ViewHelper.setTranslationY(productImageView, scrollY / 2);
        }
}

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Fills every field from the kit and the selected product. It is called from the background
     * task, but it posts its work to the UI thread because it touches views. A null productLabels
     * map is allowed; each label then falls back to its default. Any exception thrown while
     * filling is logged and shown as one failure alert, so fields set before the failure keep
     * their values.
     */
    private void proceedToUpdate(final Map<String, String> productLabels) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stops at the first document whose first type code is the product type.
                    if(basicProductDetailsDTO.getDocuments()!=null && basicProductDetailsDTO.getDocuments().size() > 0){
                        for(DocumentModel document: basicProductDetailsDTO.getDocuments()){
                            if(document!=null && document.getDocumentTypes().get(0)==DocumentType.PRODUCT.getCode()){
                                if(document.getDocumentPath()!=null){
                                    Glide.with(getActivity());
                                }
                                break;
                            }
                        }
                    }
                    // Only the first attached invoice document is shown.
                    if(digitalKitDTO.getDocumentModel()!=null && digitalKitDTO.getDocumentModel().size()>0){
                        DocumentModel doc = digitalKitDTO.getDocumentModel().get(0);
                        if(doc!=null && doc.getFilePath()!=null) {
                            // Any path containing "pdf" anywhere, for example
                            // "/files/invoice.pdf", gets the PDF icon instead of being decoded.
                            if(!doc.getFilePath().contains("pdf")){
                                // Scales to the image view's current size. Assigning the bitmap
                                // field also turns on the scroll tint and parallax.
                                bitmap = ImageUtils.getScaledBitmap(doc.getFilePath(), invoice_image.getWidth(), invoice_image.getHeight());
                                invoice_image.setImageBitmap(bitmap);
                            }else{
                                invoice_image.setImageDrawable(getResources().getDrawable(R.mipmap.pdf_icon));
                            }
                        }
                    }else{
                        // With no invoice attached, the whole invoice section is hidden rather
                        // than left empty.
                        attach_invoice_ll.setVisibility(View.GONE);
                    }

                    if(digitalKitDTO.getConsumerMobileNumber()!=null) {
                        customer_mobile_number_value.setText(digitalKitDTO.getConsumerMobileNumber());
                    }

                    if(digitalKitDTO.getConsumerName()!=null) {
                        consumer_name_value.setText(digitalKitDTO.getConsumerName());
                    }else{
                        // Without a consumer name the row is hidden. The mobile number row, by
                        // contrast, stays visible with its layout text.
                        consumer_name_ll.setVisibility(View.GONE);
                    }

                    if(basicProductDetailsDTO.getProductCatName()!=null) {
                        product_type_value.setText(basicProductDetailsDTO.getProductCatName());
                    }

                    if(basicProductDetailsDTO.getProductSubCatName()!=null) {
                        product_category_value.setText(basicProductDetailsDTO.getProductSubCatName());
                    }

                    if(basicProductDetailsDTO.getManufacturerName()!=null) {
                        product_brand_value.setText(basicProductDetailsDTO.getManufacturerName());
                    }

                    String modelNumberlabel = null;
                    // Server-provided label text wins. When the map is null or lacks the key, the
                    // label falls back to the enum's built-in mandatory-attribute text.
                    if(productLabels!=null && productLabels.containsKey(ViewDKDetailsLabelEnum.LABEL_FL_MODELNUMBER.getCode())){
                        modelNumberlabel = productLabels.get(ViewDKDetailsLabelEnum.LABEL_FL_MODELNUMBER.getCode());
                    }else{
                        modelNumberlabel = ViewDKDetailsLabelEnum.getMandatoryAttribute(ViewDKDetailsLabelEnum.LABEL_FL_MODELNUMBER.getCode());
                    }
                    product_model_no_label.setText(modelNumberlabel);

                    if(basicProductDetailsDTO.getModel()!=null) {
                        product_model_no_value.setText(basicProductDetailsDTO.getModel());
                    }

                    String purchaseDateLabel = null;
                    if(productLabels!=null && productLabels.containsKey(ViewDKDetailsLabelEnum.LABEL_FL_PURCHASEDATE.getCode())){
                        purchaseDateLabel = productLabels.get(ViewDKDetailsLabelEnum.LABEL_FL_PURCHASEDATE.getCode());
                    }else{
                        purchaseDateLabel = ViewDKDetailsLabelEnum.getMandatoryAttribute(ViewDKDetailsLabelEnum.LABEL_FL_PURCHASEDATE.getCode());
                    }
                    product_purchase_date_label.setText(purchaseDateLabel);

                    if(digitalKitDTO.getPurchaseDate()!=null) {
                        // The purchase date is stored as epoch milliseconds and shown as two-digit
                        // day, two-digit month and four-digit year, separated by dashes.
                        String dateString = DateUtil.convertDateToDateStr(new Date(digitalKitDTO.getPurchaseDate()), "dd-MM-yyyy");
                        product_purchase_date_value.setText(dateString);
                    }

                    if(digitalKitDTO.getAmount()!=null) {
                        // The amount is shown as the profile's currency code, decoded from its
                        // Unicode form, then a space, then the formatted amount.
                        product_purchase_amount_value.setText(Util.convertUnicodeToString(Application.getInstance().getCurrencyCode()) + " " +  Util.getFormattedAmount(digitalKitDTO.getAmount()));
                    }
                    // Copies the product's warranty period into the kit, so the kit carries it
                    // when Proceed writes it back to the shared slot.
                    digitalKitDTO.setWarrantyPeriod(basicProductDetailsDTO.getWarrantyPeriod());
                    // These three checks pick the title. Manufacturer alone gives the
                    // manufacturer; both give "manufacturer model"; model alone gives the model.
                    // If neither is set, the layout's default title stays.
                    if(basicProductDetailsDTO.getManufacturerName()!=null) {
                        title_tv.setText(basicProductDetailsDTO.getManufacturerName());
                    }

                    if(basicProductDetailsDTO.getManufacturerName()!=null && basicProductDetailsDTO.getModel()!=null) {
                        title_tv.setText(basicProductDetailsDTO.getManufacturerName() + " " + basicProductDetailsDTO.getModel());
                    }

                    if(basicProductDetailsDTO.getManufacturerName()==null && basicProductDetailsDTO.getModel()!=null) {
                        title_tv.setText(basicProductDetailsDTO.getModel());
                    }

                    if(digitalKitDTO.getDigitalKitAdditionalInfoModels()!=null && digitalKitDTO.getDigitalKitAdditionalInfoModels().size() > 0){
                        additional_attributes_container_rv.setVisibility(View.VISIBLE);
                        // Sorts the kit's own list in place by the model's natural order, so the
                        // rows appear in that order and the kit keeps the sorted order.
                        Collections.sort(digitalKitDTO.getDigitalKitAdditionalInfoModels());
                        for (DigitalKitAdditionalInfoModel additionalAttrib : digitalKitDTO.getDigitalKitAdditionalInfoModels()) {
                            addDigitalKitAdditionalInfoRowToParentLayout(additionalAttrib);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e(TAG, e.getMessage());
                    AlertUtil.showAlert(getActivity(), R.string.product_details,e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Builds one label/value row and appends it to the additional-attributes container. Rows are
     * only ever added, never cleared.
     */
    private void addDigitalKitAdditionalInfoRowToParentLayout(DigitalKitAdditionalInfoModel digitalKitAdditionalInfoModel) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Inflates without attaching, so the container's layout params apply; the row is added
        // explicitly at the end of the method.
        View digitalKitFieldRow = layoutInflater.inflate(R.layout.content_additional_attributes_confirmation_row, additional_attributes_container_rv, false);

        TypefaceTextView property_name_label = (TypefaceTextView) digitalKitFieldRow.findViewById(R.id.property_name_label);
        TypefaceTextView property_value = (TypefaceTextView) digitalKitFieldRow.findViewById(R.id.property_value);

        // An empty or null name or value leaves that view's layout text in place.
        if (digitalKitAdditionalInfoModel.getPropertyName() != null && digitalKitAdditionalInfoModel.getPropertyName().length() > 0) {
            property_name_label.setText(digitalKitAdditionalInfoModel.getPropertyName());
        }

        if (digitalKitAdditionalInfoModel.getPropertyValue() != null && digitalKitAdditionalInfoModel.getPropertyValue().length() > 0) {
            // Date-typed values are stored as epoch milliseconds. A non-numeric value throws
            // NumberFormatException, which reaches proceedToUpdate's catch and shows an alert.
            if(digitalKitAdditionalInfoModel.getDataType().equalsIgnoreCase("Date")){
                property_value.setText(Util.getDateString(Long.parseLong(digitalKitAdditionalInfoModel.getPropertyValue())));
            }else{
                property_value.setText(digitalKitAdditionalInfoModel.getPropertyValue());
            }

        }
        additional_attributes_container_rv.addView(digitalKitFieldRow);

    }


    /**
     * Always returns true. The outcome arrives later through the onActionResult callbacks, which
     * dismiss the progress dialog shown here.
     */
    @Override
    boolean setDataToModelAndProceed() {
        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(),getResources().getString(R.string.issuing_digital_kit));
        // set the updated values back into model
        DorbevioApplication.setModelToTakeAction(digitalKitDTO);
        // The issue call receives only this listener, so the kit must already be in the shared
        // slot.
        initiateDigitalKitIssue();

        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.proceed_button) {
            // A null active network means no connection; the user gets an alert and no request is
            // sent.
            NetworkInfo activeNetwork = mSystemService.getActiveNetworkInfo();
            if (activeNetwork == null) {
                AlertUtil.showAlert(getActivity(), R.string.issue_digital_kit_tilte, R.string.network_error, DialogIconCodes.DIALOG_FAILED.getIconCode());
                return;
            }
            setDataToModelAndProceed();
        }else if(v.getId() == R.id.cancel_button) {
            // Puts the kit back in the shared slot before going back, so the previous screen can
            // read it again.
            DorbevioApplication.setModelToTakeAction(digitalKitDTO);
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onActionResult(final DorbevioActionListener.ActionResult result, final String message) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                if (result == DorbevioActionListener.ActionResult.SUCCESS) {
                    try {
                        // After showSuccessAlert replaces the slot's content, this slot read tells
                        // a sync result apart from an issue result.
                        MessageModel dataToSync = DorbevioApplication.getModelToTakeActions();
                        if (dataToSync != null) {
                            // A sync success goes straight to the dashboard. Any other success is
                            // the issue itself: it sets the flag and asks the user to confirm.
                            if (dataToSync.getRequestType() == RequestTypes.PERFORM_SYNC_MASTER_DATA_REQ) {
                                moveToDashboard();
                            } else {
                                isDigitalKitIssued = true;
                                showSuccessAlert(message);
                            }
                        } else {
                            isDigitalKitIssued = true;
                            showSuccessAlert(message);
                        }
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        isDigitalKitIssued = true;
                        showSuccessAlert(message);
                    }
                } else if(result==DorbevioActionListener.ActionResult.FAILED) {
                    // Before the issue succeeds, a failure is shown with the server message, or a
                    // default text when that message is null. After it, the failure belongs to the
                    // sync, and the user still goes to the dashboard.
                    if (!isDigitalKitIssued) {
                        AlertUtil.showAlert(getActivity(), R.string.product_details, message == null ? getResources().getString(R.string.digital_kit_issue_failed) : message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else {
                        moveToDashboard();
                    }
                }
            }
        });

    }


    /**
     * Shows the success dialog; its positive button starts a master-data sync. The sync's results
     * return to onActionResult, which then goes to the dashboard.
     */
    private void showSuccessAlert(String message) {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    // sync master data before moving to dashboard
                    MessageModel resyncData = new MessageModel();
                    DorbevioApplication.setModelToTakeAction(resyncData);
                    try {
                        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.gethering_info));
                        new MasterDataAction().performSyncMaster(ConfirmIssueDigitalKitFragment.this);
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        // If the sync cannot be started, the user goes straight to the dashboard
                        // without it.
                        moveToDashboard();
                    }
                }
            }
        };

        // Uses the server message when present, otherwise the default issued text.
        AlertUtil.showAlert(getActivity(), R.string.product_details, message == null ? getResources().getString(R.string.digital_kit_issued) : message, getString(R.string.ok), listener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());

    }

    private void moveToDashboard() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        // CLEAR_TOP removes the activities above an existing dashboard instance, and finish()
        // closes the current host activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Bundle results are ignored; only the progress dialog shown elsewhere could be left open.
     */
    @Override
    public void onActionResult(final DorbevioActionListener.ActionResult result, final Bundle data) {

    }

    @Override
    public void onActionResult(final DorbevioActionListener.ActionResult result, final Exception exception) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                try {
                    if (result == DorbevioActionListener.ActionResult.FAILED || result == DorbevioActionListener.ActionResult.EXCEPTION) {
                        // A null exception gets a generic fetch/update failure text.
                        if (exception == null) {
                            AlertUtil.showAlert(getContext(), R.string.product_details, getResources().getString(R.string.failed_to_fetch_or_update_details), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        } else if (exception instanceof DorbevioException) {
                            DorbevioException dorbevioException = (DorbevioException) exception;
                            // An exception typed NO_DETAILS_AVAILABLE is dropped silently; every
                            // other exception shows its message.
                            if (dorbevioException.getErrorType() != DorbevioException.NO_DETAILS_AVAILABLE) {
                                AlertUtil.showAlert(getContext(), R.string.product_details, exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        } else {
                            AlertUtil.showAlert(getContext(), R.string.product_details, exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getContext(), R.string.product_details, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());

                }
            }
        });

    }

    @Override
    public void onActionResult(ActionResult result, final Object data) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    // The instanceof check already excludes null. A FAILED result with an
                    // ErrorMessage list shows only the first entry's description; an empty list
                    // shows nothing.
                    if (result == ActionResult.FAILED && data != null && data instanceof List) {
                        List<ErrorMessage> list = (List<ErrorMessage>) data;
                        if (list != null && list.size() > 0) {
                            ErrorMessage em = list.get(0);
                            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.product_details), em.getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.product_details), e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

    }

    @Override
    public void updateProgressMesage(String message) {

    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    /**
     * Loads the product labels off the UI thread, then hands them to proceedToUpdate, which fills
     * the views on the UI thread.
     */
    private class DataPrepopulateAsyncTask  extends AsyncTask<Void, Void, Exception> {

        @Override
        protected void onPreExecute() {

            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(),getResources().getString(R.string.issuing_digital_kit));
        }


        @Override
        protected Exception doInBackground(Void... params) {
            Map<String, String> productLabels = null;
            try {
                // Labels are fetched for the current profile's user id or GUID.
                productLabels = new MasterDataAction().getProductLabelsForDk(Application.getInstance().getUserProfileUserIdOrGuid());

            } catch (Exception e) {
                // A failed lookup is printed and swallowed, leaving productLabels null, so every
                // label uses its default text.
                e.printStackTrace();
            }
            proceedToUpdate(productLabels);
            // Always returns null, so onPostExecute only dismisses the progress dialog.
            return null;
        }


        @Override
        protected void onPostExecute(Exception e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            if (e != null) {
                AlertUtil.showAlert(getActivity(),R.string.issue_digital_kit_tilte,e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }
    }


    /**
     * Sends the issue request with this fragment as the listener. An exception thrown while
     * starting the request is shown as an alert; results that arrive later go to the
     * onActionResult methods.
     */
    public void initiateDigitalKitIssue(){
        // Logs the full kit toString before sending.
        Log.i(TAG, "digitalKitDTO before sending request: " +  digitalKitDTO.toString());
        try {
            // This fragment is passed as the DorbevioActionListener that receives the issue
            // result.
            new DigitalKitOperationAction().issueDigitalKit(this);
        } catch (DorbevioException ne) {
            ne.printStackTrace();
            AlertUtil.showAlert(getActivity(), R.string.product_details, ne.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }
    /**
     * Downloads one document's file to the given local path in the background.
     */
    class DownloadDigitalKitDoc extends AsyncTask<Void, Void, Exception> {
        private Exception exception;

        private DocumentModel newDocument;
        private File docFilePath;

        public DownloadDigitalKitDoc(DocumentModel document, File docFilePath) {
            this.newDocument = document;
            this.docFilePath = docFilePath;
        }
        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Exception doInBackground(Void... params) {
            // The failure callback stores the IOException in the exception field; a completed
            // download records nothing.
            new DownloadFile().DownloadAsync(newDocument.getDocumentPath(), docFilePath.toString(), new DownloadFile.DownloadFileListener() {
                @Override
                public void onDownloadFailed(IOException e, String filePath) {
                    exception =  e;
                }

                @Override
                public void onDownloadCompleted(Response response, String filePath) {
                }
            }
            );
            // Returns the exception stored by the failure callback, or null if none was stored.
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {

        }
    }


}
