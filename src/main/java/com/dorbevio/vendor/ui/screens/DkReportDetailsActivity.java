/*
 * Shows the details of one digital kit that the launching Intent passes in as JSON, after
 * refreshing that kit from the backend. onCreate parses the extra, and getDkDetails fetches the
 * kit by guid, writes it to the local database and hands it to updateUIWithDetails. That method
 * reads the kit back through DigitalKitOperationAction and fills the views on the UI thread. The
 * invoice and warranty cards open documents through showDocument, which downloads a file into a
 * per-user folder when the document has no local path yet. Delete asks for confirmation, calls the
 * backend, removes the kit from the database and sets DkReportsActivity's static fields before
 * closing the screen.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.enums.DocumentTypeEnum;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModelResponse;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DigitalKitOperationAction;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.TimeIn;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DkReportDetailsActivity extends BaseFragmentActivity {

    /**
     * Intent extra key whose value is the kit serialized as a Gson JSON string; onCreate turns it
     * back into a DigitalKitModel.
     */
    public static final String DK_REPORT = "dk_report";
    /**
     * Intent extra key for the kit's position in the calling list; after a successful delete it is
     * copied into DkReportsActivity.DELETE_ITEM_POSITION.
     */
    public static final String ITEM_POSITION = "dk_item_position";

    /**
     * Kit parsed from the Intent; it stays null when the extra is missing. Only its guid is read
     * here, to start the fetch, because updateUIWithDetails works on its own parameter of the same
     * name.
     */
    private DigitalKitModel dk;
    /**
     * Holds -1 when the Intent carries no position, which is getIntExtra's default as called in
     * onCreate.
     */
    private int dkPosition;
    private AppCompatImageView dkImageIv;
    private AppCompatTextView modelNameLabelTv;
    private AppCompatTextView purchaseAmountLabelTv;
    private AppCompatTextView amountPaidLabelTv;
    private AppCompatTextView purchaseDateLabelTv;
    private AppCompatTextView warrantyPeriodLabelTv;
    private AppCompatTextView consumerNameLabelTv;
    private AppCompatTextView mobileNumberLabelTv;
    private AppCompatTextView invoiceLabelTv;
    private AppCompatTextView modelNameTv;
    private AppCompatTextView purchaseAmountTv;
    private AppCompatTextView amountPaidTv;
    private AppCompatTextView purchaseDateTv;
    private AppCompatTextView warrantyPeriodTv;
    private AppCompatTextView consumerNameTv;
    private AppCompatTextView mobileNumberTv;
    private CardView invoiceCardView;
    /**
     * Wrapper around the invoice card; initViews hides it and updateUIWithDetails shows it only
     * when a non-deleted invoice document exists.
     */
    private LinearLayout invoice_ll;
    private CardView warrantyCardView;
    private CardView mainCardLayout;
    /**
     * Wrapper around the warranty card, with the same hide-then-reveal rule as invoice_ll.
     */
    private LinearLayout warranty_ll;
    private LinearLayout editLayout;
    private LinearLayout deleteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks in this
        // layout.
        setContentView(R.layout.activity_dk_report_details);

        if (getIntent() != null) {
            Gson gson = new Gson();
            String dkJson = getIntent().getStringExtra(DK_REPORT);
            if (dkJson != null){

                dk = gson.fromJson(dkJson, DigitalKitModel.class);
            }

            // Defaults to -1 when the caller passed no position.
            dkPosition = getIntent().getIntExtra(ITEM_POSITION, -1);
        }

        setUpNavigationDrawer(getString(R.string.dks_report_details_label),
                null, null,false);
        initViews();

        MixPanelUtils mixPanelUtils = new MixPanelUtils();
        mixPanelUtils.DECDetailsPageVisited();

        // A non-empty guid starts the server fetch. Otherwise an alert is shown whose button
        // closes the screen, so the details are never rendered.
        if (dk.getGuid() != null && dk.getGuid().length() > 0){
            getDkDetails(dk.getGuid());
        } else {
            final OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    finish();
                }
            };

            AlertUtil.showAlert(DkReportDetailsActivity.this,
                    R.string.dks_report_details_label, R.string.connection_socket_ssl_exception,
                    getResources().getString(R.string.ok_label), clickListener,
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Binds every view once. The main card and both document wrappers start GONE, so nothing shows
     * until updateUIWithDetails has data.
     */
    private void initViews(){
        mainCardLayout =  findViewById(R.id.item_card_lay);
        mainCardLayout.setVisibility(View.GONE);

        modelNameLabelTv = findViewById(R.id.model_name_label_tv);
        purchaseAmountLabelTv = findViewById(R.id.purchase_amt_label_tv);
        amountPaidLabelTv = findViewById(R.id.amt_paid_label_tv);
        purchaseDateLabelTv = findViewById(R.id.purchase_date_label_tv);
        warrantyPeriodLabelTv = findViewById(R.id.warranty_period_label_tv);
        consumerNameLabelTv = findViewById(R.id.consumer_name_label_tv);
        mobileNumberLabelTv = findViewById(R.id.mobile_num_label_tv);

        invoiceLabelTv = findViewById(R.id.invoice_label_tv);

        modelNameTv = findViewById(R.id.model_name_tv);
        purchaseAmountTv = findViewById(R.id.purchase_amount_tv);
        amountPaidTv = findViewById(R.id.amount_paid_tv);
        purchaseDateTv = findViewById(R.id.purchase_date_tv);
        warrantyPeriodTv = findViewById(R.id.warranty_period_tv);
        consumerNameTv = findViewById(R.id.consumer_name_tv);
        mobileNumberTv = findViewById(R.id.mobile_num_tv);

        invoiceCardView = findViewById(R.id.invoice_cv);
        invoice_ll = findViewById(R.id.invoice_ll);
        invoice_ll.setVisibility(View.GONE);

        warrantyCardView = findViewById(R.id.warranty_cv);
        warranty_ll = findViewById(R.id.warranty_ll);
        warranty_ll.setVisibility(View.GONE);

        editLayout = findViewById(R.id.edit_layout);
        deleteLayout = findViewById(R.id.delete_layout);

        dkImageIv = findViewById(R.id.dk_image_iv);
    }

    /**
     * Returns the currency symbol followed by the amount rounded to at most two decimals, or an
     * empty string for a null amount. The symbol comes from Util.getCurrencySymbolFromUniCode
     * using the app's currency code, and the code stays empty when Application has none. The
     * "0.##" pattern rounds and drops trailing zeros; for example, 7.456 becomes "7.46" and 12.50
     * becomes "12.5". The text is parsed back into a double, and BigDecimal.toPlainString avoids
     * exponent notation, so 1.0E7 prints as "10000000".
     */
    private String getFormattedAmount(final Double amount){

        String cCode = Application.getInstance().getCurrencyCode();
        String currencyCode = "";
        if (cCode != null && Application.getInstance().getCurrencyCode().length() > 0){
            currencyCode = Application.getInstance().getCurrencyCode();
        }
        String formattedAmount = "";
        if (amount != null){
            DecimalFormat df = new DecimalFormat("0.##");
            double valueToBeformatted = Double.parseDouble(df.format(amount.doubleValue()));
            formattedAmount = (currencyCode == null ? Util.getCurrencySymbolFromUniCode("20B9")
                    : Util.getCurrencySymbolFromUniCode(currencyCode))+
                    BigDecimal.valueOf(valueToBeformatted).toPlainString();
        }

        return formattedAmount;
    }

    /**
     * Reads the kit back from the local database by guid and fills the views. The caller has just
     * saved the server copy, so this read returns fresh data. The database read runs on whichever
     * thread calls this method, and only the view updates are moved to the UI thread. dkDetails
     * (the database copy) drives most fields. The server model dk supplies the invoice total and
     * is the object the edit action hands on.
     */
    private void updateUIWithDetails(final String dkGuid, final DigitalKitModel dk){

        final DigitalKitOperationAction dkOprAction =
                new DigitalKitOperationAction();

        final DigitalKitModel dkDetails = dkOprAction.fetchDkDetails(dkGuid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //show the main layout
                mainCardLayout.setVisibility(View.VISIBLE);

                // The amount line is left as laid out when the kit has no amount; only the
                // amount-paid row is hidden explicitly.
                modelNameTv.setText(dkDetails.getProductModelNumber());
                if (dkDetails.getAmount() != null){
                    purchaseAmountTv.setText(Util.getFormattedAmountWithCurrencySymbol(dkDetails.getAmount()));
                }

                // Amount paid comes from the server model's invoice rather than the database copy.
                // The label and the value are hidden together when either the invoice or its total
                // is missing.
                if (dk.getDigitalKitInvoiceModel() != null){
                    if (dk.getDigitalKitInvoiceModel().getTotalAmount() != null){
                        amountPaidLabelTv.setVisibility(View.VISIBLE);
                        amountPaidTv.setVisibility(View.VISIBLE);
                        amountPaidTv.setText(Util.getFormattedAmountWithCurrencySymbol(dk.getDigitalKitInvoiceModel().getTotalAmount()));
                    } else {
                        amountPaidLabelTv.setVisibility(View.GONE);
                        amountPaidTv.setVisibility(View.GONE);
                    }
                } else {
                    amountPaidLabelTv.setVisibility(View.GONE);
                    amountPaidTv.setVisibility(View.GONE);
                }

                // The date is shown as dd/MM/yyyy only for a positive millisecond value; a null,
                // zero or negative value hides both the label and the text.
                if (dkDetails.getPurchaseDate() != null){
                    if (dkDetails.getPurchaseDate() > 0){
                        setPurchaseDateVisible(true);
                        purchaseDateTv.setText(DateUtil.convertTimeInMillisToDateStr(
                                dkDetails.getPurchaseDate(), "dd/MM/yyyy"));
                    }else{
                        setPurchaseDateVisible(false);
                    }
                }else{
                    setPurchaseDateVisible(false);
                }

                // A positive period is shown as a whole number, for example 12 becomes "12", and
                // exactly 0 shows "NIL". A null or negative value leaves the text as the layout
                // defines it.
                if (dkDetails.getWarrantyPeriod() != null){
                    if (dkDetails.getWarrantyPeriod() > 0){
                        warrantyPeriodTv.setText(String.valueOf(dkDetails.getWarrantyPeriod().intValue()));
                    }else if (dkDetails.getWarrantyPeriod() == 0){
                        warrantyPeriodTv.setText("NIL");
                    }
                }

                consumerNameTv.setText(dkDetails.getConsumerName());
                mobileNumberTv.setText(dkDetails.getConsumerMobileNumber());

                // With a URL, Glide loads the image with disk caching for both source and result,
                // and shows the default image while loading or when the model is null. Without a
                // URL, any pending load on the view is cleared and the default image is set, but
                // the view is made INVISIBLE, so its space stays reserved.
                if (dkDetails.getDkDisplayImageURL() != null){
                    Glide.with(DkReportDetailsActivity.this)
                            .load(dkDetails.getDkDisplayImageURL())
                            .apply(RequestOptions.noTransformation().
                                    diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.prod_default_image)
                                    .fallback(R.drawable.prod_default_image))
                                    .into(dkImageIv);
                } else {
                    Glide.with(DkReportDetailsActivity.this).clear(dkImageIv);
                    dkImageIv.setImageDrawable(ContextCompat.getDrawable(DkReportDetailsActivity.this, R.drawable.prod_default_image));
                    dkImageIv.setVisibility(View.INVISIBLE);
                }

                // Only the first entry of each document's type list decides its type. A document
                // whose status is not DELETED reveals the matching wrapper. Nothing here hides a
                // wrapper again; they rely on the GONE state from initViews.
                if (dkDetails.getDocumentModel() != null && dkDetails.getDocumentModel().size() > 0){

                    for (final DocumentModel documentModel: dkDetails.getDocumentModel()){
                        if (documentModel != null && documentModel.getDocumentTypes() != null
                                && documentModel.getDocumentTypes().size() > 0
                                && documentModel.getDocumentTypes().get(0).intValue()
                                        == DocumentTypeEnum.INVOICE.getCode().intValue()){
                            if (documentModel.getDocumentStatus() != null
                                    && isDocumentCanViewAble(documentModel.getDocumentStatus())){
                                invoice_ll.setVisibility(View.VISIBLE);
                            }
                        }

                        if (documentModel != null && documentModel.getDocumentTypes() != null
                                && documentModel.getDocumentTypes().size() > 0
                                && documentModel.getDocumentTypes().get(0).intValue()
                                        == DocumentTypeEnum.WARRANTY.getCode().intValue()){
                            if (documentModel.getDocumentStatus() != null
                                    && isDocumentCanViewAble(documentModel.getDocumentStatus())){
                                warranty_ll.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // The card is disabled for 2000 ms after each tap, so rapid repeated taps cannot
                // start several downloads or viewers for the same document.
                invoiceCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invoiceCardView.setEnabled(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invoiceCardView.setEnabled(true);
                            }
                        }, 2000);

                        showDocument(dkDetails, DocumentTypeEnum.INVOICE.getCode());
                    }
                });

                // Same 2000 ms tap guard as the invoice card, here for warranty documents.
                warrantyCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        warrantyCardView.setEnabled(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                warrantyCardView.setEnabled(true);
                            }
                        }, 2000);

                        showDocument(dkDetails, DocumentTypeEnum.WARRANTY.getCode());
                    }
                });

                // The edit action only runs when the database copy exists, though it passes the
                // server model on.
                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (dkDetails != null) {
                            // The model for the edit screen goes through a static holder on
                            // DorbevioApplication. It is reset first so that no earlier model is
                            // left behind. The server model dk is passed, not the locally read
                            // dkDetails.
                            DorbevioApplication.resetModelToTakeAction();
                            DorbevioApplication.setModelToTakeAction(dk);
                            Intent intent = new Intent(DkReportDetailsActivity.this, IssueDigitalKitActivity.class);
                            intent.putExtra("isEditProductCalled", true);
                            startActivity(intent);
                        }
                    }
                });

                // Delete always goes through a confirmation dialog; the guid captured here is the
                // one sent to the backend.
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDkCancelDialog(dkGuid);
                    }
                });
            }
        });
    }

    /**
     * Opens the first document of the requested type whose status is set and not DELETED, then
     * stops looking, even if that document has neither a usable local path nor a usable remote
     * path. A non-empty local filePath is opened directly. Otherwise a documentPath that contains
     * "http" or passes Util.isValid is downloaded to filePathToStoreFile and then shown.
     */
    private void showDocument(final DigitalKitModel dk, final int type) {
        if (dk.getDocumentModel() != null
                && dk.getDocumentModel().size() > 0){

            for (final DocumentModel documentModel: dk.getDocumentModel()){
                if (documentModel != null && documentModel.getDocumentTypes() != null
                        && documentModel.getDocumentTypes().size() > 0
                        && documentModel.getDocumentTypes().get(0).intValue() == type
                        && documentModel.getDocumentStatus() != null
                        && documentModel.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue()){

                    if (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0){

                        showFullScreen(documentModel);

                    }else if ((documentModel.getDocumentPath() != null
                            && (documentModel.getDocumentPath().contains("http") ||
                                        documentModel.getDocumentPath().contains("https"))
                            || (Util.isValid(documentModel.getDocumentPath())))){

                        // Both download callbacks below dismiss this progress dialog, so it closes
                        // on success, on an HTTP error and on an I/O failure.
                        showProgressDialog(DkReportDetailsActivity.this, "Downloading File..");

                        DownloadFile downloadFile = new DownloadFile();
                        downloadFile.DownloadAsync(documentModel.getDocumentPath(),
                                filePathToStoreFile(dk, documentModel), new DownloadFile.DownloadFileListener() {
                            @Override
                            public void onDownloadCompleted(final Response response, final String filePath) {

                                // Download callbacks arrive off the UI thread, so dialog and view
                                // work is posted to the UI thread first.
                                DkReportDetailsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Dismissal is delayed by 50 ms and the viewer is opened
                                        // after 150 ms. Both are posted to the main looper, so the
                                        // dialog is gone before the full-screen view starts.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                            }
                                        }, 50);

                                        // A non-successful HTTP response shows an error. On
                                        // success the target path is stored on documentModel,
                                        // which belongs to the dkDetails list captured by the card
                                        // listeners, so later taps take the local-file branch
                                        // instead of downloading again.
                                        if(!response.isSuccessful()){
                                            AlertUtil.showAlert(DkReportDetailsActivity
                                                            .this,
                                                    "Document View",
                                                    "Unable to download document.",
                                                    DialogIconCodes.DIALOG_FAILED.getIconCode());
                                        } else {
                                            //Store the downloaded file path in data model...
                                            documentModel.setFilePath(
                                                    filePathToStoreFile(dk,
                                                            documentModel));

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showFullScreen(documentModel);
                                                }
                                            }, 150);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDownloadFailed(final IOException e, final String filePath) {
                                DkReportDetailsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        AlertUtil.showAlert(DkReportDetailsActivity.this,
                                                "Document View",
                                                "Unable to download document.",
                                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    }
                                });
                            }
                        });
                    }
                    // Stops after the first matching document, whichever branch ran.
                    break;
                }
            }
        }
    }

    // Local path where a document of the digital kit is stored
    private String filePathToStoreFile(DigitalKitModel dk, DocumentModel documentModel){

        // The root folder is the value saved in AccessPreferences under the user's mobile number,
        // with the default folder for that number as the fallback. The kit folder is named mobile
        // + "_" + kit code, and the file is the document name plus "." plus its extension. For
        // example, mobile M, kit code K and document "inv" with extension "pdf" give <root
        // storage>/M_K/inv.pdf, which means the download target and the path stored after success
        // are the same.
        final String userPrivateFolderPath = AccessPreferences.get(
                DorbevioApplication.getContext(),  Application.getInstance().getMobileNumber(),
                DorbevioApplication.getDefaultApplicationUserFolderPath(
                        Application.getInstance().getMobileNumber()));

        String userDKFolderName = Application.getInstance().getMobileNumber()+"_"
                +dk.getDigitalKitCode();

        String userDKStoragePath = DorbevioApplication.getApplication().
                getUserDKStoragePath(userPrivateFolderPath, userDKFolderName);

        userDKStoragePath = userDKStoragePath + File.separator
                + documentModel.getDocumentName() + "." + documentModel.getDocumentExtention();
        return userDKStoragePath;
    }

    /**
     * Every status except DELETED counts as viewable. The parameter is a primitive int, so callers
     * check the Integer status for null before calling, as updateUIWithDetails does.
     */
    private boolean isDocumentCanViewAble(int documentStatus){
        if (documentStatus == Status.DELETED.getCode()){
          return false;
        }
        return true;
    }

    /**
     * Fetches the kit by guid from the backend, stores it in the local database, then renders it.
     * An empty response shows an alert that closes the screen when the positive button is pressed.
     * A DorbevioException while parsing is logged and shown in an alert; the main card stays hidden.
     */
    private void getDkDetails(final String dkGuid){

        // This dialog is dismissed first in both onFailure and onResponse, before any alert is
        // shown.
        showProgressDialog(DkReportDetailsActivity.this,
                getResources().getString(R.string.fecthing_details));

        RestCall restCall = new RestCall();

        // Issues a GET to the backend URL + "/digitalKit/" + guid.
        restCall.get(DkReportDetailsActivity.this, false,
                getResources().getString(R.string.please_wait),
                DorbevioApplication.getApplication().getBackendUrl()+"/digitalKit/"+dkGuid,
                new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();

                AlertUtil.showAlert(DkReportDetailsActivity.this,
                        R.string.dks_report_details_label,
                        e.getLocalizedMessage(),
                        DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response,
                                   List<ErrorMessage> errorMessages, String string) {
                dismissProgressDialog();

                // Saving to the database must come before updateUIWithDetails, because that method
                // reads the kit back from the database by the guid of the response model.
                if (response != null && response.length() > 0){
                    DigitalKitModelResponse dkResponse = null;
                    try {
                        dkResponse = JSONAdaptor.fromJSON(response, DigitalKitModelResponse.class);

                        DigitalKitModel dkModelWs = dkResponse.getMessage();

                        DigitalKitOperationAction dkOprAction = new DigitalKitOperationAction();
                        dkOprAction.addDigitalKitToDB(dkModelWs);

                        updateUIWithDetails(dkModelWs.getGuid(), dkModelWs);

                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(DkReportDetailsActivity.this,
                                R.string.dks_report_details_label,
                                e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else {

                    final OnClickListener clickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            // Only the positive button dismisses and closes the screen; taps on
                            // any other view in the dialog are ignored.
                            if(view.getId() == R.id.positive_btn) {
                                dialog.dismiss();
                                finish();
                            }
                        }
                    };

                    AlertUtil.showAlert(DkReportDetailsActivity.this,
                            R.string.dks_report_details_label,
                            R.string.connection_socket_ssl_exception,
                            DkReportDetailsActivity.this.getResources().getString(R.string.ok),
                            clickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * The negative button only dismisses the dialog. The positive button dismisses it and then
     * calls deleteDk with the guid, and any other view id does nothing.
     */
    private void deleteDkCancelDialog(final String dkGuid){
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {

                final int id = view.getId();
                switch (id){
                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                    case R.id.positive_btn:
                        dialog.dismiss();
                        deleteDk(dkGuid);
                        break;
                }
            }
        };

        AlertUtil.showAlert(DkReportDetailsActivity.this,
                R.string.dks_report_details_label, R.string.would_you_like_to_delete,
                getResources().getString(R.string.delete), getResources().getString(R.string.cancel),
                onClickListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
    }

    /**
     * Sends a DELETE for the kit. The listener is registered before delete() issues the request,
     * so the response is always handled by it.
     */
    private void deleteDk(final String dkGuid){

        RestCall deleteDkCall = new RestCall();
        deleteDkCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {

                dismissProgressDialog();
                e.printStackTrace();

                AlertUtil.showAlert(DkReportDetailsActivity.this,
                        R.string.dks_report_details_label,
                        e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String errorDetail) {
                // Any non-null body that parses counts as a successful delete; the parsed message
                // is read but not used.
                dismissProgressDialog();
                if (response != null){

                    DigitalKitModelResponse dkResponse = null;
                    try {

                        dkResponse = JSONAdaptor.fromJSON(response, DigitalKitModelResponse.class);
                        dkResponse.getMessage();

                        //to sync digital kit related master data
                        MasterDataAction masterDataAction = new MasterDataAction();
                        // Master data is synced with a null argument before the local row is
                        // removed.
                        masterDataAction.performSyncMaster(null);

                        DigitalKitOperationAction dkOperationAction = new DigitalKitOperationAction();
                        dkOperationAction.removeDKFromDB(dkGuid);

                        //Setting flag to update UI list on DKS report activity
                        DkReportsActivity.DELETE_ITEM = true;
                        // Passes back the list position read in onCreate, which is -1 when the
                        // caller supplied none.
                        DkReportsActivity.DELETE_ITEM_POSITION = dkPosition;
                        finish();

                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        AlertUtil.showAlert(DkReportDetailsActivity.this,
                                R.string.dks_report_details_label,
                                e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }else {

                    // A null body shows the error detail from RestCall as the alert text, and the
                    // screen stays open.
                    AlertUtil.showAlert(DkReportDetailsActivity.this,
                            R.string.dks_report_details_label,
                            errorDetail, DialogIconCodes.DIALOG_FAILED.getIconCode());

                }
            }
        });

        // An IOException thrown while issuing the call is only printed; no dialog or alert tells
        // the user.
        try {
            deleteDkCall.delete(DkReportDetailsActivity.this, true,
                    getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl()+"/digitalKit/"+dkGuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null code is replaced with the fixed default "20B9" before the symbol lookup, and any
     * non-null code is passed through unchanged.
     */
    private String getCurrencySymbol(String currencyCode){

        currencyCode = Util.getCurrencySymbolFromUniCode(currencyCode == null ? "20B9"
                : currencyCode);

        return currencyCode;
    }

    /**
     * Toggles the purchase-date label and value together, so one is never visible without the
     * other.
     */
    private void setPurchaseDateVisible(boolean show){
        if (show){
            purchaseDateLabelTv.setVisibility(View.VISIBLE);
            purchaseDateTv.setVisibility(View.VISIBLE);
        }else {
            purchaseDateLabelTv.setVisibility(View.GONE);
            purchaseDateTv.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the warranty label and value together, using the same rule as
     * setPurchaseDateVisible.
     */
    private void setWarrantyDateVisible(boolean show){
        if (show){
            warrantyPeriodLabelTv.setVisibility(View.VISIBLE);
            warrantyPeriodTv.setVisibility(View.VISIBLE);
        }else {
            warrantyPeriodLabelTv.setVisibility(View.GONE);
            warrantyPeriodTv.setVisibility(View.GONE);
        }
    }

    /**
     * A positive warranty period is shown as a whole number of units. Otherwise a future expiry
     * timestamp is shown as the remaining time, through TimeIn.toRelative with the unit "day". For
     * example, an expiry three days ahead passes about 259,200,000 ms. A past, zero or missing
     * expiry leaves the text unchanged.
     */
    private void formatWarrantyEndDate(DigitalKitModel dk, AppCompatTextView warrantyPeriodTv){

        if (dk.getWarrantyPeriod() != null && dk.getWarrantyPeriod() > 0){
            warrantyPeriodTv.setText(String.valueOf(dk.getWarrantyPeriod().intValue()));
        }else {
            Long warrantyExpiryDate = dk.getWarrantyExpiryDate();

            if (warrantyExpiryDate != null && warrantyExpiryDate > 0){
                if (Calendar.getInstance().getTimeInMillis() < warrantyExpiryDate){
                    warrantyPeriodTv.setText(TimeIn.toRelative(warrantyExpiryDate - Calendar.getInstance().getTimeInMillis(), "day"));
                }
            }
        }
    }
}
