package com.dorbevio.vendor.ui.fragments;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.enums.DocumentTypeEnum;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceItemModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductModelReponse;
import com.dorbevio.vendor.model.newapis.enums.DocumentSupportTypeEnum;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DigitalKitOperationAction;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;

/**
 * Issues a digital kit. It handles invoice, warranty and temporary invoice attachments,
 * generated-invoice display, and product model selection and lookup.
 */
public class IssueDigitalKitFragment extends BaseAbstractFragment implements View.OnClickListener, DorbevioActionListener {

    public static final String TAG = IssueDigitalKitFragment.class.getName();

    private String title = "";

    //views

    private MaterialEditText selectModelEt, purchase_amount_edittext, amount_paid_edittext, warranty_till_date_et;

    private View generate_invoice_iv;

    private AppCompatImageView attach_invoice_add_edit_iv, edit_attached_invoice_iv, invoice_copy_delete_iv, invoice_add_iv, invoice_success_iv, upload_invoice_add_iv, warranty_copy_delete_iv, warranty_add_iv, warranty_success_iv, upload_invoice_copy_delete_iv, upload_invoice_success_iv;

    private AppCompatTextView invoice_copy_tv, warranty_copy_tv, upload_invoice_copy_tv;

    private RelativeLayout attach_invoice_add_edit_rl, attach_invoice_rl;

    private CardView invoice_document_card_view, generate_invoice_cv, warranty_document_card_view, upload_invoice_cardview;

    private String tempBusinessLogoFilePath, selectedModel;

    private int documentType;

    /**
     * Pending uploads keyed by document type code (2 invoice, 3 warranty, 18 temporary DK
     * invoice). It is created lazily on the first attachment.
     */
    private HashMap<Integer, DocumentModel> dkInvoiceDocumentsList;

    //issue digital kit model
    private DigitalKitModel digitalKitModel;

    /**
     * Index into digitalKitModel's documents of the server invoice. -1 means none is known.
     */
    private int serverInvoiceDocumentIndex = -1;

    /**
     * -1 until an attachment is chosen. Then 4 for an image result and 5 for a document result.
     */
    private int selectedPreference = -1;

    private ProductModel selectedProductModel;


    /**
     * Show the attached invoice full screen, downloading it first when it is remote
     */
    private void viewProfilePic() {
        final DocumentModel documentModel = new DocumentModel();
        if (selectedPreference == 4) {
            documentModel.setDocumentExtention("jpg");
        }
        if (documentModel.getDocumentName() == null || documentModel.getDocumentName().length() < 1) {
            documentModel.setDocumentName("Invoice");
        }

        // A remote path is downloaded into the kit's local folder before preview. Any other path
        // is previewed directly.
        if ((tempBusinessLogoFilePath != null && (tempBusinessLogoFilePath.contains("http") || tempBusinessLogoFilePath.contains("https")))
                || Util.isValid(tempBusinessLogoFilePath)) {
            if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0) {
                // When no server invoice index has been recorded (still -1), nothing happens at
                // all: no progress dialog, no download and no preview.
                if (serverInvoiceDocumentIndex >= 0) {
                    documentModel.setDocumentExtention(digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex).getDocumentExtention());
                    documentModel.setDocumentPath(tempBusinessLogoFilePath);

                    showProgressDialog(getActivity(), "Downloading File..");

                    // The destination is computed from the kit code and the document name and
                    // extension. It is recomputed after download and stays the same as long as
                    // those values do not change.
                    new DownloadFile().DownloadAsync(documentModel.getDocumentPath(), filePathToStoreFile(digitalKitModel, documentModel), new DownloadFile.DownloadFileListener() {

                        public void onDownloadCompleted(final Response response, final String filePath) {

                            // Dialogs and views may only be touched on the UI thread, so both
                            // callbacks hop there.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    //stop loader
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    }, 50);

                                    if (!response.isSuccessful()) {
                                        AlertUtil.showAlert(getActivity(), title, "Unable to download document.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    } else {
                                        // The local copy replaces the remote path, so later
                                        // previews point at the downloaded file.
                                        tempBusinessLogoFilePath = filePathToStoreFile(digitalKitModel, documentModel);
                                        documentModel.setFilePath(filePathToStoreFile(digitalKitModel, documentModel));
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((BaseFragmentActivity) getActivity()).showFullScreen(documentModel);
                                            }
                                        }, 150);
                                    }
                                }
                            });
                        }

                        public void onDownloadFailed(IOException e, final String filePath) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //stop loader
                                    dismissProgressDialog();
                                    AlertUtil.showAlert(getActivity(), title, "Unable to download document.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                                }
                            });
                        }
                    });
                }
            }
        } else {
            documentModel.setFilePath(tempBusinessLogoFilePath);
            ((BaseFragmentActivity) getActivity()).showFullScreen(documentModel);
        }
    }

    private String filePathToStoreFile(DigitalKitModel digitalKitModel, DocumentModel document) {
        // The base folder is read from preferences under the mobile number, with the default user
        // folder path as the fallback argument.
        String PHOTOS_STORAGE_BASE_PATH = AccessPreferences.get(DorbevioApplication.getContext(),
                Application.getInstance().getMobileNumber(), DorbevioApplication.getDefaultApplicationUserFolderPath(Application.getInstance().getMobileNumber()));

        // For example, mobile number 5550100 and kit code AB12 give folder "5550100_AB12".
        String FOLDER_NAME = Application.getInstance().getMobileNumber() + "_" + digitalKitModel.getDigitalKitCode();
        String PHOTOS_STORAGE_PATH = DorbevioApplication.getApplication().getUserDKStoragePath(PHOTOS_STORAGE_BASE_PATH, FOLDER_NAME);
        // Name "Invoice" with extension "jpg" gives ".../5550100_AB12/Invoice.jpg". A null
        // extension would become the literal text "null" in the file name.
        PHOTOS_STORAGE_PATH = PHOTOS_STORAGE_PATH + File.separator + document.getDocumentName() + "." + document.getDocumentExtention();
        return PHOTOS_STORAGE_PATH;

    }


    private void capturePhoto() {
        String LOCAL_CAPTURE_IMAGES_FOLDER_PATH = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempIssueDK");
        Intent callBrowseAttachment = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle data = new Bundle();
        data.putInt("selectContent", 4);
        data.putString("CapturedPhotoResultOrFilePathTag", LOCAL_CAPTURE_IMAGES_FOLDER_PATH);
        callBrowseAttachment.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", data);
        // Capture and browse share request code 1235, so the result cannot be told apart by code.
        // The bundle's selectContent value (4 or 5) is the only difference. The request is started
        // from the activity, so the activity's onActivityResult receives it, not this fragment's.
        getActivity().startActivityForResult(callBrowseAttachment, 1235);

    }

    private void browseFile() {
        String LOCAL_CAPTURE_IMAGES_FOLDER_PATH = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempIssueDK");
        Intent callBrowseAttachment = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle data = new Bundle();
        data.putInt("selectContent", 5);
        data.putBoolean("DOCUMENT_BROWSE_REQUIRED", true);
        data.putString("CapturedPhotoResultOrFilePathTag", LOCAL_CAPTURE_IMAGES_FOLDER_PATH);
        callBrowseAttachment.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", data);
        getActivity().startActivityForResult(callBrowseAttachment, 1235);

    }

    /**
     * After selecting document, do update image with selected file
     */
    public void updateImage(Bitmap bitmap, String _resultFilePath) {
        String fileExtension;
        String fileName;

        // Only types 2, 3 and 18 update the UI. Any other type leaves the views untouched, yet a
        // document with an empty name is still stored below.
        switch (documentType) {
            case 2: // invoice
                fileName = DocumentTypeEnum.INVOICE.getText();

                // A path with no extension is labelled as "jpg".
                fileExtension = FilenameUtils.getExtension(FilenameUtils.getName(_resultFilePath));
                if (fileExtension == null || fileExtension.isEmpty()) {
                    fileExtension = "jpg";
                }

                if (fileExtension != null && fileExtension.length() > 0)
                    invoice_copy_tv.setText(fileName + "." + fileExtension);
                else
                    invoice_copy_tv.setText(fileName);

                invoice_copy_delete_iv.setVisibility(View.VISIBLE);
                invoice_success_iv.setVisibility(View.VISIBLE);
                invoice_add_iv.setVisibility(View.GONE);

                generate_invoice_iv.setVisibility(View.GONE);

                // The delete handler keeps this file path and whether the activity is editing an
                // existing kit.
                invoice_copy_delete_iv.setOnClickListener(new DeleteAttachedInvoice(_resultFilePath, false, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
                // Tapping the card does nothing while an attachment is present. Removal goes
                // through the delete icon.
                invoice_document_card_view.setOnClickListener(null);

                break;
            case 3: // warranty
                fileName = DocumentTypeEnum.WARRANTY.getText();

                fileExtension = FilenameUtils.getExtension(FilenameUtils.getName(_resultFilePath));
                if (fileExtension == null || fileExtension.isEmpty()) {
                    fileExtension = "jpg";
                }

                if (fileExtension != null && fileExtension.length() > 0)
                    warranty_copy_tv.setText(fileName + "." + fileExtension);
                else
                    warranty_copy_tv.setText(fileName);

                warranty_copy_delete_iv.setVisibility(View.VISIBLE);
                warranty_success_iv.setVisibility(View.VISIBLE);
                warranty_add_iv.setVisibility(View.INVISIBLE);

                warranty_copy_delete_iv.setOnClickListener(new DeleteAttachedDocument(_resultFilePath, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
                warranty_document_card_view.setOnClickListener(null);
                break;
            case 18: // temporary DK invoice
                fileName = DocumentTypeEnum.DK_TEMP_INVOICE.getText();

                fileExtension = FilenameUtils.getExtension(FilenameUtils.getName(_resultFilePath));
                if (fileExtension == null || fileExtension.isEmpty()) {
                    fileExtension = "jpg";
                }

                if (fileExtension != null && fileExtension.length() > 0)
                    upload_invoice_copy_tv.setText(fileName + "." + fileExtension);
                else
                    upload_invoice_copy_tv.setText(fileName);

                upload_invoice_copy_delete_iv.setVisibility(View.VISIBLE);
                upload_invoice_success_iv.setVisibility(View.VISIBLE);
                upload_invoice_add_iv.setVisibility(View.GONE);
                upload_invoice_copy_delete_iv.setOnClickListener(new DeleteDKIssueInvoice(_resultFilePath, false, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
                upload_invoice_cardview.setOnClickListener(null);
                break;
            default:
                fileName = "";
                break;
        }

        // Must be set before encoding and preview, because both read the file from this field.
        this.tempBusinessLogoFilePath = _resultFilePath;

        List<Integer> types = new ArrayList<Integer>();
        types.add(documentType);


        DocumentModel documentModel = new DocumentModel();
        documentModel.setDocumentTypes(types);
        documentModel.setDocumentName(fileName);
        documentModel.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
        documentModel.setDocumentStatus(Status.NEW.getCode());
        documentModel.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
        try {
            // If encoding fails, the document is still stored in the map below, only without data.
            documentModel.setDocumentData(FileUtil.encodeFileToBase64BinaryString(new File(tempBusinessLogoFilePath)));
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }

        // A non-null bitmap marks an image result: the extension comes from the path, or the JPEG
        // text when the path has none. A null bitmap always records the PDF extension and shows
        // the generic document icon.
        if (bitmap != null && bitmap instanceof Bitmap) {
            fileExtension = FilenameUtils.getExtension(FilenameUtils.getName(_resultFilePath));
            if (fileExtension == null || fileExtension.isEmpty()) {
                fileExtension = DocumentSupportTypeEnum.JPEG.getText();
            }

            if (fileExtension != null && fileExtension.length() > 0) {
                documentModel.setDocumentExtention(fileExtension);
            }

            // viewProfilePic reads 4 to force a "jpg" extension on the preview. 5 leaves the
            // extension to the server document or the local file.
            selectedPreference = 4;
            loadAttachedInvoiceAsImage();

        } else {
            documentModel.setDocumentExtention(DocumentSupportTypeEnum.PDF.getText());

            selectedPreference = 5;
            loadAttachedInvoiceAsDocument();
        }

        if (dkInvoiceDocumentsList == null) {
            dkInvoiceDocumentsList = new HashMap<>();
        }
        // The map holds one document per type code, so a second attachment of the same type
        // replaces the earlier one.
        dkInvoiceDocumentsList.put(documentType, documentModel);
    }

    /**
     * Swap your issue DK UI bottom generate invoice section to actual attached existing invoice UI section so as to show the
     * generated attached invoice PDF display UI section. This is for special category of operation for PDF generation
     */
    public void capturedGenerateInvoice() {
        attach_invoice_add_edit_rl.setVisibility(View.VISIBLE);
        attach_invoice_rl.setVisibility(View.GONE);

        generate_invoice_cv.setVisibility(View.GONE);

        attach_invoice_add_edit_iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        attach_invoice_add_edit_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
        edit_attached_invoice_iv.setOnTouchListener(generateInvoiceOnClickListener);

        //load the invoice in UI
        invoice_copy_tv.setText("Invoice.pdf");
        invoice_copy_delete_iv.setVisibility(View.VISIBLE);
        invoice_success_iv.setVisibility(View.VISIBLE);
        invoice_add_iv.setVisibility(View.GONE);
        generate_invoice_iv.setVisibility(View.GONE);
        // A generated invoice has no local file, so the delete handler gets a null path and the
        // generated flag set.
        invoice_copy_delete_iv.setOnClickListener(new DeleteAttachedInvoice(null, true, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
        invoice_document_card_view.setOnClickListener(null); //no action

        //also we required to pick additional amount from the issue
        //only if product details chosen or dk invoice items
        try {
            MessageModel messageModel = null;
            // The kit being issued comes from the application-wide model. Amounts are filled only
            // when it is a DigitalKitModel.
            messageModel = DorbevioApplication.getModelToTakeActions();
            if (messageModel != null &&
                    messageModel instanceof DigitalKitModel) {

                DigitalKitModel model = (DigitalKitModel) messageModel;

                String key = null;
                if (selectedProductModel != null) {
                    // The key matches the display form of an item: model "X100" with manufacturer
                    // "Acme" gives "X100 - Acme", and manufacturer alone gives "Acme". With
                    // neither, the key is empty and nothing is filled.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (selectedProductModel.getModel() != null) {
                        stringBuilder.append(selectedProductModel.getModel());

                        if (selectedProductModel.getManufacturerName() != null) {
                            stringBuilder.append(" - " + selectedProductModel.getManufacturerName());
                        }
                    } else {
                        if (selectedProductModel.getManufacturerName() != null) {
                            stringBuilder.append(selectedProductModel.getManufacturerName());
                        }
                    }
                    key = stringBuilder.toString();
                }

                // Amount paid is filled from the invoice total whenever the key is non-empty and
                // the invoice has items, even when no item name matched the key.
                if (key != null && key.length() > 0) {
                    if (model != null && model.getDigitalKitInvoiceModel() != null &&
                            model.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems() != null &&
                            model.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems().size() > 0) {
                        for (DigitalKitInvoiceItemModel kitInvoiceItemModel : model.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems()) {
                            if (kitInvoiceItemModel != null && kitInvoiceItemModel instanceof DigitalKitInvoiceItemModel) {
                                if (kitInvoiceItemModel.getItem() != null && kitInvoiceItemModel.getItem().length() > 0) {
                                    // Matching ignores case and the first matching item wins. Its
                                    // rate fills the purchase amount and locks the field.
                                    if (kitInvoiceItemModel.getItem().equalsIgnoreCase(key)) {
                                        purchase_amount_edittext.setText("" + Util.getFormattedAmountWithCurrencySymbol(kitInvoiceItemModel.getRate()));
                                        purchase_amount_edittext.setEnabled(false);
                                        break;
                                    }
                                }
                            }
                        }

                        //finally load the amount paid
                        amount_paid_edittext.setText("" + Util.getFormattedAmountWithCurrencySymbol(model.getDigitalKitInvoiceModel().getTotalAmount()));
                        amount_paid_edittext.setEnabled(false);
                    }
                }

            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }

    }

    /**
     * Show the attached invoice as an image
     */
    private void loadAttachedInvoiceAsImage() {
        attach_invoice_add_edit_rl.setVisibility(View.VISIBLE);
        attach_invoice_rl.setVisibility(View.GONE);

        generate_invoice_cv.setVisibility(View.GONE);

        attach_invoice_add_edit_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // A fresh time-based signature plus skipping the memory cache makes Glide reload on every
        // call, because a new capture can replace the file at the same path and would otherwise
        // show the cached old image.
        Glide.with(getActivity()).asBitmap()
                .load(tempBusinessLogoFilePath).apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)).into(attach_invoice_add_edit_iv);
        edit_attached_invoice_iv.setOnTouchListener(attachInvoiceOnClickListener);

    }

    /**
     * Document Attachment PDF
     */
    private void loadAttachedInvoiceAsDocument() {
        attach_invoice_add_edit_rl.setVisibility(View.VISIBLE);
        attach_invoice_rl.setVisibility(View.GONE);

        generate_invoice_cv.setVisibility(View.GONE);

        attach_invoice_add_edit_iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        attach_invoice_add_edit_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
        edit_attached_invoice_iv.setOnTouchListener(attachInvoiceOnClickListener);
    }


    /**
     * Handle capturing the new added product model and setup on models
     * so as to be used as part of issue DK process
     */
    public void setNewAddedModel(ProductModel _newlyAddedModel) {
        if (_newlyAddedModel != null &&
                _newlyAddedModel instanceof ProductModel) {
            this.selectedProductModel = _newlyAddedModel;

            //do the selection of product so we now fetch the right category types supported for it
            try {
                // This fragment is the listener, so the synced master data comes back through its
                // action callbacks.
                new MasterDataAction().performSyncMaster(this);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }

            //add to the model edit text
            if (selectModelEt != null &&
                    _newlyAddedModel.getModel() != null &&
                    _newlyAddedModel.getModel().length() > 0) {
                // A null manufacturer shows as "<model> - null". The text is set only when the
                // model name is non-empty.
                selectedModel = _newlyAddedModel.getModel() + " - " + _newlyAddedModel.getManufacturerName();
                selectModelEt.setText(selectedModel);

                //refresh data
                refreshLayoutAndData(View.GONE);
            }

            //setup the warranty period
            if (warranty_till_date_et != null &&
                    _newlyAddedModel.getWarrantyPeriod() != null) {
                warranty_till_date_et.setText("" + _newlyAddedModel.getWarrantyPeriod());
            }
        }
    }

    /**
     * Fetch product details based on model
     */
    private void fetchProductDetailsBasedOnModel(String _model) {
        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.fetching_product_category_types_details_progress_msg));

        new DigitalKitOperationAction().reloadApplicationContextDetails();

        //load
        ProductModel loadProductByModelOrGuidModel = new ProductModel();
        // The model value travels as the GUID and ends up as the last URL path segment.
        loadProductByModelOrGuidModel.setGuid(_model);
        loadProductByModelOrGuidModel.setRequestType(18);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {

            @Override
            public void onFailure(Call call, final IOException ex) {
                ex.printStackTrace();

                // The dialog was shown through the activity, so both the fragment and the activity
                // dismiss it on every exit path.
                dismissProgressDialog();
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                //show error
                showProductError(ex.getLocalizedMessage());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    //show error
                    showProductError(errorMessages.get(0).getMessageDescription());
                } else {
                    dismissProgressDialog();
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    //parse and use
                    try {
                        LOG.d(TAG, "" + response);
                        ProductModel product = JSONAdaptor.fromJSON(response, ProductModelReponse.class).getMessage();

                        // The parsed product is handed to the UI thread, because
                        // handleGetProductDetails updates views.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleGetProductDetails(product);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();

                        //show error
                        showProductError(e.getLocalizedMessage());
                    }
                }
            }
        });

        try {
            // The common request parameters are added to the model before the call is made.
            new UserManagementAction().addCommonRequestParameters(loadProductByModelOrGuidModel);
            // With GUID "G1" the request goes to "<backend>/product/G1".
            restCall.get(getActivity(), false, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/" + "product" + "/" + loadProductByModelOrGuidModel.getGuid());

        } catch (IOException e) {
            dismissProgressDialog();
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();

            //show error
            showProductError(e.getLocalizedMessage());
        } catch (Exception e) {
            dismissProgressDialog();
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();

            //show error
            showProductError(e.getLocalizedMessage());
        }

    }

}
