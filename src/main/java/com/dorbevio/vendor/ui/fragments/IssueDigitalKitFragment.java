/*
 * Drives the form that issues or updates a digital kit. It gathers customer, product model,
 * serial, purchase and warranty input, then either sends the kit through DigitalKitOperationAction
 * or, in upload mode, posts an invoice scan copy as a temporary kit. The kit is shared through
 * digitalKitModel and the "model to take action" held in DorbevioApplication, and the type of that
 * shared model decides how each onActionResult callback is read. Picked attachments come back
 * through updateImage, which stores them by type in dkInvoiceDocumentsList. Model search,
 * new-model creation and invoice generation run as REST or action callbacks that finish on the UI
 * thread.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.MobileDeviceInfo;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.InvoiceScanCopyModel;
import com.dorbevio.vendor.model.InvoiceScanCopyModelResponse;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.enums.DocumentTypeEnum;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.AddressModelFindResponse;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceItemModel;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductModelFindResponse;
import com.dorbevio.vendor.model.newapis.ProductModelReponse;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelFindResponse;
import com.dorbevio.vendor.model.newapis.enums.AddressType;
import com.dorbevio.vendor.model.newapis.enums.DocumentSupportTypeEnum;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DigitalKitOperationAction;
import com.dorbevio.vendor.ui.action.DocumentManagementAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.CountriesAdap;
import com.dorbevio.vendor.ui.custom.adapters.ProductEventViewAdapter;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.screens.AddProductActivity;
import com.dorbevio.vendor.ui.screens.BarcodeCaptureActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.Validator;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.CollectionsUtil;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import okhttp3.Call;
import okhttp3.Response;
import org.apache.commons.io.FilenameUtils;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment issues a digital kit; it attaches or deletes an invoice document, picks a
 * customer's dial code, and tracks local files and server documents separately.
 *
 * Issues a digital kit. It handles invoice, warranty and temporary invoice attachments,
 * generated-invoice display, and product model selection and lookup.
 *
 * Screen for issuing or editing a digital kit. It collects customer details, the product model,
 * serial number, purchase data and warranty period, and attaches invoice and warranty documents.
 * Sections are shown or hidden depending on whether the host IssueDigitalKitActivity is in edit
 * mode.
 *
 * Collects customer, model, serial and warranty details, then issues or updates a digital kit.
 * Action results arrive through DorbevioActionListener and are handled on the UI thread.
 *
 * Fragment class for show the digital kit form data
 */
public class IssueDigitalKitFragment extends BaseAbstractFragment implements View.OnClickListener, DorbevioActionListener {

    public static final String DIALOG_MODEL_TITLE = "Select Model";
    /**
     * Log tag used when raw REST responses are printed through LOG.d before they are parsed.
     */
    public static final String TAG = IssueDigitalKitFragment.class.getName();
    /**
     * Created again each time the country dialog opens, bound to that dialog's search field, its
     * empty-result label and the dialog itself.
     */
    private CountriesAdap adapter;
    private MaterialEditText amount_paid_edittext;
    private AppCompatImageView attach_invoice_add_edit_iv;
    private RelativeLayout attach_invoice_add_edit_rl;
    private CardView attach_invoice_cv;
    private RelativeLayout attach_invoice_rl;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Built in onCreateView by splitting each R.array.CountryCodes entry on commas and mapping the
     * first field to the second, so an entry "a,b" maps "a" to "b". initDataAndClick looks a dial
     * code up here to find the flag drawable name.
     */
    private HashMap<String, String> countriesCodesMap;
    /**
     * Kept as a field so onBackPressed can close an open country dialog and the row click can
     * dismiss it.
     */
    private DialogPlus countriesDialog;
    /**
     * Fixed-size list over the raw array entries, handed to CountriesAdap as the rows it shows and
     * filters.
     */
    private List<String> countryCodesList;
    private MaterialEditText customer_mobile_number_country_code_edittext;
    private MaterialEditText customer_mobile_number_edittext;
    private MaterialEditText customer_name_edittext;
    //issue digital kit model
    private DigitalKitModel digitalKitModel;
    /**
     * This holds invoice documents keyed by Integer; local deletes remove only key 0.
     * Keyed by document type code, holding at most one document per type.
     * Pending uploads keyed by document type code (2 invoice, 3 warranty, 18 temporary DK
     * invoice). It is created lazily on the first attachment.
     */
    private HashMap<Integer, DocumentModel> dkInvoiceDocumentsList;
    private RadioButton dkIssueMaunal;
    private RadioGroup dkIssueType;
    /**
     * Business profile read in initDataAndClick; when its contact has a dial code, that code
     * replaces the default one in the customer dial-code field.
     */
    SyncModel businessProfileDetails;
    private RadioButton uploadInvoiceDkIssue;

    private LinearLayout uplaod_invoice_ll;
    /**
     * Scratch list used while building the kit's documents for a generated invoice; that save path
     * replaces it each time it runs.
     */
    private List<DocumentModel> documentModelList;
    /**
     * Type code of the attachment being picked. It has to be set before the picker opens, because
     * updateImage switches on it only after the result returns; removeDocument is given explicit
     * codes instead.
     */
    private int documentType;
    private String documentTypeString;
    private LinearLayout document_main_ll;
    private AppCompatTextView document_pending_tv;
    private AppCompatImageView edit_attached_invoice_iv;
    private ViewGroup eventLL;
    private AppCompatTextView eventRunsTv;
    private AppCompatTextView eventTitleTv;
    //Event
    private RecyclerView eventsRv;
    private CardView generate_invoice_cv;
    private View generate_invoice_iv;
    private RelativeLayout generate_invoice_rl;
    private InvoiceScanCopyModel invoiceScanCopyModel;
    private AppCompatImageView invoice_add_iv;
    private AppCompatImageView invoice_copy_delete_iv;
    private AppCompatImageView invoice_copy_iv;
    private AppCompatTextView invoice_copy_tv;
    private CardView invoice_document_card_view;
    private AppCompatImageView invoice_success_iv;
    // Whether the digital kit has been issued
    private boolean isDigitalKitIssued;
    /**
     * Chooses where updateScannedCode writes a scan: false sends it to the serial field, true
     * sends it once to the model field and then resets to false.
     */
    private boolean isModelNo;
    // This flag is used to prefill data on Warranty textview box from the kit being edited
    private boolean isEditPrefillPending;
    /**
     * Labels of the form "model - manufacturer", one per queryModels entry and in the same order,
     * shown in the model picker and split again by getProductByModelName.
     */
    private String[] modelsArray;
    private LinearLayout product_details;
    // views
    private AppCompatImageView product_icon_doc;
    private AppCompatTextView product_name_model_tv;
    private MaterialEditText product_serial_no_edittext;
    private MaterialEditText purchase_amount_edittext;
    private MaterialEditText purchase_date_et;
    private AppCompatImageView purchase_date_iv;
    /**
     * List of <ProductModel> returned by the last model search
     */
    private List<ProductModel> queryModels;
    private TypefaceButton save_button;
    //views
    private MaterialEditText selectModelEt;
    private CommonSearchFilterWithKeyValueDialog selectProductModelDialog;
    // values
    private String selectedCountryIsdCode;
    private String selectedModel;
    private ProductModel selectedProductModel;
    /**
     * Path of the invoice the screen is working with: a local file after a pick, or the server
     * document path during edit. The view and delete handlers treat it as remote when it contains
     * "http" or when Util.isValid accepts it.
     */
    private String attachedDocumentPath;
    private RelativeLayout validated_data_result_rl;
    private AppCompatImageView warranty_add_iv;
    private AppCompatImageView warranty_copy_delete_iv;
    private AppCompatImageView warranty_copy_iv;
    private AppCompatTextView warranty_copy_tv;
    private CardView warranty_document_card_view;
    private AppCompatImageView warranty_success_iv;
    private MaterialEditText warranty_till_date_et;
    /**
     * Alert title for this screen, set in onCreateView to the issue label or, in edit mode, the
     * update label.
     */
    private String title = "";
    private AppCompatImageView clear_purchase_date_iv;

    private AppCompatImageView upload_invoice_add_iv;
    private CardView upload_invoice_cardview;
    private AppCompatImageView upload_invoice_copy_delete_iv;
    private AppCompatImageView upload_invoice_copy_iv;
    private AppCompatTextView upload_invoice_copy_tv;
    private AppCompatImageView upload_invoice_success_iv;
    /**
     * Set when a server document in the kit's list has been marked DELETED, as opposed to a local
     * file being dropped.
     */
    private boolean serverInvoiceDocumentUpdatedAsDelete;
    /**
     * This is an index into digitalKitModel's document list for the server document on screen; -1
     * means no server document is selected.
     * -1 means no invoice or document entry from digitalKitModel has been shown.
     * Index into digitalKitModel's documents of the server invoice. -1 means none is known.
     */
    private int serverInvoiceDocumentIndex = -1;

    /**
     * Runs the generate-invoice flow on ACTION_DOWN with no delay, doing the same work as
     * setonGenerateInvoiceListener: validate, copy form values into the kit, publish it, and open
     * the invoice screen, looking the consumer up first when online with a mobile number.
     */
    View.OnTouchListener generateInvoiceOnClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Form validation runs before the product check so the first missing field is
                // reported; a matched product is needed because the kit carries it forward to the
                // invoice screen.
                String errorMsg = validateDigitalKitDetails();
                if (errorMsg != null) {
                    AlertUtil.showAlert(getActivity(), title, errorMsg, DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else if (selectedProductModel == null) {
                    AlertUtil.showAlert(getActivity(), title, "Product details required to fill and generate invoice.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    // A new kit is created only when none came in through onCreate or was built by
                    // an earlier step.
                    if (digitalKitModel == null)
                        digitalKitModel = new DigitalKitModel();
                    // The date text uses the same "dd-MM-yyyy" pattern that initView and the
                    // picker write, and is stored as milliseconds.
                    if (!EditTextUtils.isEmpty(purchase_date_et)) {
                        String dateStr = EditTextUtils.getText(purchase_date_et);
                        digitalKitModel.setPurchaseDate(DateUtil.getDateTimeInMillis(dateStr, "dd-MM-yyyy"));
                    }

                    // Amounts prefilled in edit mode carry the currency symbol, so such text goes
                    // through Util.getDoubleFromCurrencyString; one character of text holding the
                    // symbol is skipped and leaves any earlier amount in place. Plain text such as
                    // "120.5" is parsed straight to 120.5.
                    if (!EditTextUtils.isEmpty(purchase_amount_edittext)) {
                        String purchaseAmount = EditTextUtils.getText(purchase_amount_edittext);
                        if (purchaseAmount.contains(Util.getCurrencySymbol())) {
                            if (purchaseAmount.length() > 1)
                                digitalKitModel.setAmount(Util.getDoubleFromCurrencyString(purchaseAmount));
                        } else {
                            digitalKitModel.setAmount(Double.parseDouble(purchaseAmount));
                        }
                    }

                    // The paid amount is stored as the invoice total, so the invoice model is
                    // created on demand before the value is set; the symbol handling matches the
                    // purchase amount above.
                    if (!EditTextUtils.isEmpty(amount_paid_edittext)) {
                        String totalInvoiceAmount = EditTextUtils.getText(amount_paid_edittext);
                        if (totalInvoiceAmount.contains(Util.getCurrencySymbol())) {
                            if (totalInvoiceAmount.length() > 1) {
                                if (digitalKitModel.getDigitalKitInvoiceModel() == null)
                                    digitalKitModel.setDigitalKitInvoiceModel(new DigitalKitInvoiceModel());
                                digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(Util.getDoubleFromCurrencyString(totalInvoiceAmount));
                            }
                        } else {
                            if (digitalKitModel.getDigitalKitInvoiceModel() == null)
                                digitalKitModel.setDigitalKitInvoiceModel(new DigitalKitInvoiceModel());
                            digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(Double.parseDouble(totalInvoiceAmount));
                        }
                    }

                    // The chosen product goes with the kit, and the kit is published as the shared
                    // model before any branch below, so fetchConsumerDetails and syncAddress work
                    // on this same object.
                    digitalKitModel.setSelectedProductModel(selectedProductModel);
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);

                    // With no active network the consumer lookup is skipped and the invoice screen
                    // opens with only the typed name, dial code and mobile.
                    NetworkInfo ni = ((BaseFragmentActivity) getActivity()).mSystemService.getActiveNetworkInfo();
                    if (ni == null) {
                        carryForwardEnteredNameToIGS();
                        moveToInvoiceGenerateScreen();
                    } else {
                        // Online with a mobile number, fetchConsumerDetails looks the consumer up;
                        // each of its outcomes ends by opening the invoice screen.
                        if (!EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
                            fetchConsumerDetails();
                        } else {
                            carryForwardEnteredNameToIGS();
                            moveToInvoiceGenerateScreen();
                        }
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the view still handles the rest of
            // the gesture.
            return false;
        }
    };


    /**
     * Opens the invoice attachment sheet on ACTION_DOWN. With a path attached the sheet offers
     * view and delete; without one it offers library and camera, and the picked file later reaches
     * updateImage.
     */
    View.OnTouchListener attachInvoiceOnClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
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
                        // A null or empty path means no document is attached; only a non-empty
                        // path goes on to viewAttachedDocument.
                        if (attachedDocumentPath == null || (attachedDocumentPath != null && attachedDocumentPath.length() == 0)) {

                            // No document yet: offer a second dialog to add one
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
                                    AlertUtil.showAlert(getActivity(), title, "Digital Kit Pic not available, Please add.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                                }

                                // Same delete rules as the outer sheet's deleteCapturedDocument,
                                // except that a local file that is not a server path is not
                                // removed from dkInvoiceDocumentsList here.
                                @Override
                                public void deleteCapturedDocument() {

                                    if (attachedDocumentPath != null) {
                                        File file = new File(attachedDocumentPath);
                                        // A file on disk is deleted first; the kit's entry is then
                                        // marked DELETED only when the path also counts as a
                                        // server path and a server index is known.
                                        if (file.exists()) {
                                            FileUtil.deleteFile(file);

                                            if ((attachedDocumentPath != null && (attachedDocumentPath.contains("http") || attachedDocumentPath.contains("https")) || (Util.isValid(attachedDocumentPath)))) {

                                                // The entry is updated in place at
                                                // serverInvoiceDocumentIndex, so the DELETED status
                                                // travels with the kit on the next save instead of
                                                // the entry vanishing; an index of -1 leaves the kit
                                                // untouched.
                                                if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0 && serverInvoiceDocumentIndex >= 0) {
                                                    DocumentModel docModel = digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex);
                                                    docModel.setDocumentStatus(Status.DELETED.getCode());
                                                    digitalKitModel.getDocumentModel().set(serverInvoiceDocumentIndex, docModel);
                                                    serverInvoiceDocumentUpdatedAsDelete = true;
                                                }
                                            }
                                            // After a local delete the screen returns to its
                                            // no-attachment state: index and preference back to
                                            // -1, path cleared, generate card and attach row
                                            // shown, preview hidden.
                                            serverInvoiceDocumentIndex = -1;
                                            attachedDocumentPath = null;
                                            selectedPreference = -1;
                                            attach_invoice_add_edit_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                                            generate_invoice_cv.setVisibility(View.VISIBLE);
                                            attach_invoice_rl.setVisibility(View.VISIBLE);
                                            attach_invoice_add_edit_rl.setVisibility(View.GONE);
                                        } else {
                                            // Without a local file only a server document can be
                                            // removed, and state is reset only when that server
                                            // entry is found; a server-looking path with index -1
                                            // changes nothing and shows no toast.
                                            if ((attachedDocumentPath != null && (attachedDocumentPath.contains("http") || attachedDocumentPath.contains("https")) || (Util.isValid(attachedDocumentPath)))) {
                                                if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0 && serverInvoiceDocumentIndex >= 0) {
                                                    DocumentModel docModel = digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex);
                                                    docModel.setDocumentStatus(Status.DELETED.getCode());
                                                    digitalKitModel.getDocumentModel().set(serverInvoiceDocumentIndex, docModel);
                                                    serverInvoiceDocumentIndex = -1;
                                                    attachedDocumentPath = null;
                                                    selectedPreference = -1;
                                                    attach_invoice_add_edit_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                                                    generate_invoice_cv.setVisibility(View.VISIBLE);
                                                    attach_invoice_rl.setVisibility(View.VISIBLE);
                                                    attach_invoice_add_edit_rl.setVisibility(View.GONE);

                                                    serverInvoiceDocumentUpdatedAsDelete = true;
                                                }

                                            } else {
                                                Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            // In this branch the path is null or empty, so this nested sheet
                            // always gets the library and camera options.
                            if (attachedDocumentPath != null && attachedDocumentPath.length() > 0) {
                                dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                            } else {
                                dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                            }
                            dialogPlusCommon.show();

                        } else {
                            viewAttachedDocument();
                        }
                    }

                    // Outer delete: a local file is removed from disk and, when it is not a server
                    // path, its INVOICE entry is dropped from dkInvoiceDocumentsList; a server
                    // path instead marks the kit's entry DELETED.
                    @Override
                    public void deleteCapturedDocument() {
                        if (attachedDocumentPath != null) {
                            File file = new File(attachedDocumentPath);
                            if (file.exists()) {
                                FileUtil.deleteFile(file);
                                if ((attachedDocumentPath != null && (attachedDocumentPath.contains("http") || attachedDocumentPath.contains("https")) || (Util.isValid(attachedDocumentPath)))) {
                                    if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0 && serverInvoiceDocumentIndex >= 0) {
                                        DocumentModel docModel = digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex);
                                        docModel.setDocumentStatus(Status.DELETED.getCode());
                                        digitalKitModel.getDocumentModel().set(serverInvoiceDocumentIndex, docModel);
                                        serverInvoiceDocumentUpdatedAsDelete = true;
                                    }
                                } else {
                                    // The map is keyed by document type, so the invoice's entry is dropped.
                                    if (dkInvoiceDocumentsList != null && dkInvoiceDocumentsList.size() > 0) {
                                        dkInvoiceDocumentsList.remove(DocumentType.INVOICE.getCode());
                                    }
                                }
                                // Reset after a local delete so the next touch offers library and
                                // camera again and the generate option reappears.
                                serverInvoiceDocumentIndex = -1;
                                attachedDocumentPath = null;
                                selectedPreference = -1;
                                attach_invoice_add_edit_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                                generate_invoice_cv.setVisibility(View.VISIBLE);
                                attach_invoice_rl.setVisibility(View.VISIBLE);
                                attach_invoice_add_edit_rl.setVisibility(View.GONE);
                            } else {
                                // No file on disk: treat the path as a server document when it
                                // looks like one, otherwise report that nothing exists.
                                if ((attachedDocumentPath != null && (attachedDocumentPath.contains("http") || attachedDocumentPath.contains("https")) || (Util.isValid(attachedDocumentPath)))) {
                                    if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0 && serverInvoiceDocumentIndex >= 0) {
                                        DocumentModel docModel = digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex);
                                        docModel.setDocumentStatus(Status.DELETED.getCode());
                                        digitalKitModel.getDocumentModel().set(serverInvoiceDocumentIndex, docModel);
                                        serverInvoiceDocumentIndex = -1;
                                        attachedDocumentPath = null;
                                        selectedPreference = -1;
                                        attach_invoice_add_edit_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                                        generate_invoice_cv.setVisibility(View.VISIBLE);
                                        attach_invoice_rl.setVisibility(View.VISIBLE);
                                        attach_invoice_add_edit_rl.setVisibility(View.GONE);

                                        serverInvoiceDocumentUpdatedAsDelete = true;
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // A null path means nothing is attached to delete.
                            Toast.makeText(getActivity(), "Document doesn't exists.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The option set is chosen from the current path on every touch, so it follows
                // each attach and delete.
                if (attachedDocumentPath != null && attachedDocumentPath.length() > 0) {
                    dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                } else {
                    dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                }
                dialogPlusCommon.show();
            }
            // Unconsumed so the view still receives the rest of the gesture.
            return false;
        }
    };

    /**
     * A value of -1 means no preference is selected; every successful delete resets it to -1.
     * -1 until an attachment is chosen. Then 4 for an image result and 5 for a document result.
     */
    private int selectedPreference = -1;


    /**
     * Warranty card click: the DOCUMENTS type stored here is what updateImage switches on and the
     * key under which the picked file is kept.
     */
    View.OnClickListener attach_warranty_onclick_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            documentType = DocumentType.DOCUMENTS.getCode();
            documentTypeString = DocumentType.DOCUMENTS.getText();
            captureOrBrowseDocument(documentType, documentTypeString);
        }
    };


    /**
     * Invoice add icon: the type is set here and again inside showInvoiceDocsOptions before the
     * picker sheet opens.
     */
    View.OnClickListener attach_invoice_onclick_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            documentType = DocumentType.INVOICE.getCode();
            documentTypeString = DocumentType.INVOICE.getText();
            showInvoiceDocsOptions();
        }
    };

    /**
     * Upload-mode add icon: the picked file is stored under DK_TEMP_INVOICE, and the upload save
     * path sends a document from this map.
     */
    View.OnClickListener upload_dk_issue_invoice_onclick_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            documentType = DocumentType.DK_TEMP_INVOICE.getCode();
            documentTypeString = DocumentType.DK_TEMP_INVOICE.getText();
            captureOrBrowseDocument(documentType, documentTypeString);
        }
    };


    /**
     * Milliseconds setonGenerateInvoiceListener waits, passed to Handler.postDelayed, before its
     * checks run.
     */
    private int DELAY_TIME = 500;

    /**
     * Opens a searchable country list at the top of the screen on ACTION_DOWN; picking a row
     * writes "+" and the dial code into the field and stores the bare code.
     */
    View.OnTouchListener selectedCountryCodeOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                // Built fresh on each touch, cancelable, with the back press closing only this
                // dialog.
                countriesDialog = DialogPlus.newDialog(getActivity())
                        .setExpanded(false)
                        .setGravity(Gravity.TOP)
                        .setContentHolder(new ViewHolder(R.layout.country_list_lay))
                        .setCancelable(true)
                        .setContentBackgroundResource(R.color.transparent)
                        .setOnBackPressListener(new OnBackPressListener() {
                            @Override
                            public void onBackPressed(DialogPlus dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                countriesDialog.show();
                // The search field, empty-result label and list all come from the dialog's
                // country_list_lay holder view.
                View view = countriesDialog.getHolderView();
                final AppCompatEditText searchableET = (AppCompatEditText) view.findViewById(R.id.searchable_et);
                final AppCompatTextView noResultTV = (AppCompatTextView) view.findViewById(R.id.no_result_tv);
                final RecyclerView countryLV = (RecyclerView) view.findViewById(R.id.country_lv);

                adapter = new CountriesAdap(getActivity(), countryCodesList, searchableET, noResultTV, countriesDialog);
                countryLV.setAdapter(adapter);
                countryLV.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter.setOnItemClickListener(new CountriesAdap.CountryClickListener() {
                    @Override
                    public void onCountryClick(View view, int position, String arr[]) {
                        AppCompatTextView flagTV = (AppCompatTextView) view.findViewById(R.id.flag_tv);
                        AppCompatTextView countryNameTV = (AppCompatTextView) view.findViewById(R.id.country_name_tv);
                        customer_mobile_number_country_code_edittext.setText(flagTV.getText());
                        String drawableName = arr[1].trim().toLowerCase();
                        int flagID = getActivity().getResources().getIdentifier("drawable/" + drawableName, null, getActivity().getPackageName());
                        customer_mobile_number_country_code_edittext.setCompoundDrawablesWithIntrinsicBounds(flagID, 0, R.drawable.ic_dropdown_arrow_dummy, 0);
                        Log.d("CountryISOCode", "" + arr[0]);
                        String dialCode = arr[0];
                        customer_mobile_number_country_code_edittext.setText("");
                        // Final text is "+" plus the dial code, e.g. "+44" for arr[0] "44", while
                        // selectedCountryIsdCode keeps "44".
                        customer_mobile_number_country_code_edittext.setText("+" + dialCode);
                        selectedCountryIsdCode = dialCode;
                        customer_mobile_number_country_code_edittext.invalidate();
                        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                        countriesDialog.dismiss();
                    }
                });

            }
            return false;
        }
    };

    /**
     * Takes the kit published in DorbevioApplication when it is a DigitalKitModel, so an existing
     * kit is ready for prefillFormForEdit; ADJUST_PAN pans the window for the keyboard instead of
     * resizing the form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity()!=null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        try {
            MessageModel modelToTakeActions = DorbevioApplication.getModelToTakeActions();
            if(modelToTakeActions != null && modelToTakeActions instanceof DigitalKitModel){
                digitalKitModel = (DigitalKitModel) modelToTakeActions;
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }
    /**
     * Plain factory; the fragment gets its kit from DorbevioApplication in onCreate, not from
     * arguments.
     */
    public static Fragment newInstance() {
        return new IssueDigitalKitFragment();
    }

    /**
     * Returns true only when it closed an open country dialog, marking the back press as consumed;
     * otherwise false.
     */
    @Override
    public boolean onBackPressed() {

        if (countriesDialog!=null &&  countriesDialog.isShowing()) {
            countriesDialog.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Order matters here: the title and country map come first because initDataAndClick reads the
     * map, views are found before listeners attach, and prefillFormForEdit runs after
     * initDataAndClick so its removal of the dial-code and model touch listeners is not undone.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_digital_kit, container, false);
        title = getResources().getString(R.string.issue_digital_kit_tilte);
        if(((IssueDigitalKitActivity)getActivity()).isEditDkCalled())
        {
            title = getResources().getString(R.string.update_digital_kit_lbl);
        }

        // Every entry must contain a comma; split(",")[1] throws for an entry without one.
        String[] countryCodesArray = getResources().getStringArray(R.array.CountryCodes);
        countryCodesList = Arrays.asList(countryCodesArray);
        countriesCodesMap = new HashMap<>();
        for(String countryString : countryCodesList){
            String[] splitCountryString = countryString.split(",");
            countriesCodesMap.put(splitCountryString[0],splitCountryString[1]);
        }

        rootView = initView(rootView);
        View bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The bottom sheet holding the form starts fully expanded.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        initDataAndClick();

        save_button.setOnClickListener(issueDigitalKit);
        // The generate row reacts to touch, not click, through the shared generate listener.
        generate_invoice_rl.setOnTouchListener(generateInvoiceOnClickListener);

        // Edit mode relabels the save button and fills the form from the kit loaded in onCreate.
        if(((IssueDigitalKitActivity)getActivity()).isEditDkCalled())
        {
            save_button.setText(getResources().getString(R.string.update_digital_kit_lbl));
            prefillFormForEdit();
        }

        // Switching modes only swaps which section is visible; typed values and attachments stay.
        // The save handler later reads dkIssueMaunal to choose the validation and the request.
        dkIssueType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.create_invoice_rb:{
                        uploadInvoiceDkIssue.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        dkIssueMaunal.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        product_details.setVisibility(View.VISIBLE);
                        uplaod_invoice_ll.setVisibility(View.GONE);
                    }break;
                    case R.id.upload_invoice_rb:{
                        uploadInvoiceDkIssue.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        dkIssueMaunal.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        product_details.setVisibility(View.GONE);
                        uplaod_invoice_ll.setVisibility(View.VISIBLE);
                    }break;
                }
            }
        });

        return rootView;
    }

    /**
     * Save handler. Manual mode checks the whole form and issues or updates the kit; upload mode
     * checks the customer fields and an attachment and posts a temporary kit. Name and mobile are
     * checked again with field errors before any request.
     */
    View.OnClickListener issueDigitalKit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            String errorMessage = null;
            if (dkIssueMaunal.isChecked())
                errorMessage = validateDigitalKitDetails();
            else
                errorMessage = validateDKUploadInvoice();

            if (errorMessage != null) {
                AlertUtil.showAlert(getActivity(), title, errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else if (mSystemService.getActiveNetworkInfo() == null) {
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.no_network_title),
                    getResources().getString(R.string.no_network_message), DialogIconCodes.DIALOG_FAILED.getIconCode());

            } else {
                String customerName = EditTextUtils.getText(customer_name_edittext);
                // An invalid name is marked on the field itself and stops the save.
                if (!Validator.isBusinessNameValid(customerName)) {
                    customer_name_edittext.setError(getResources().getText(R.string.name_validation_hint));
                    dismissProgressDialog();
                    return;
                }
                String customerMobileNumber = EditTextUtils.getText(customer_mobile_number_edittext);
                // All whitespace is removed before Validator.isMobileNumValid, which reports its
                // own error on the field.
                customerMobileNumber = customerMobileNumber.replaceAll("\\s", "");
                if (!Validator.isMobileNumValid(customerMobileNumber, customer_mobile_number_edittext,
                       getActivity())) {

                    dismissProgressDialog();
                    return;
                }
                // Manual mode: copy the form into the kit, merge attachments, keep only changed
                // documents, then start the issue or update action.
                if (dkIssueMaunal.isChecked()) {

                    EditTextUtils.getText(customer_mobile_number_country_code_edittext);

                    if (digitalKitModel == null) {
                        digitalKitModel = new DigitalKitModel();
                    }

                    digitalKitModel.setConsumerName(customerName);
                    digitalKitModel.setConsumerMobileNumber(customerMobileNumber);
                    // The bare dial code is stored, not the "+" form the field shows.
                    digitalKitModel.setIsdCode(selectedCountryIsdCode);

                    if (!EditTextUtils.isEmpty(purchase_date_et)) {
                        digitalKitModel.setPurchaseDate(DateUtil.getDateTimeInMillis(EditTextUtils.getText(purchase_date_et), "dd-MM-yyyy"));
                    } else {
                        digitalKitModel.setPurchaseDate(null);

                    }
                    // Product fields are copied only when a product was matched; validation
                    // already rejects model text without one.
                    if (selectedProductModel != null) {
                        digitalKitModel.setProductModelNumber(selectedProductModel.getModel());
                        digitalKitModel.setProductGuid(selectedProductModel.getGuid());
                        digitalKitModel.setProductCategory(selectedProductModel.getProductCatName());
                        digitalKitModel.setProductSubCategory(selectedProductModel.getProductSubCatName());
                        digitalKitModel.setManufacturerName((selectedProductModel.getManufacturerName()));
                    }
                    // The warranty field must hold an integer; validation only checks that it is
                    // not empty, and parseInt throws on other text.
                    digitalKitModel.setWarrantyPeriod(Integer.parseInt(EditTextUtils.getText(warranty_till_date_et)));
                    if (EditTextUtils.getText(product_serial_no_edittext).length() > 0) {
                        digitalKitModel.setProductSerialNumber(EditTextUtils.getText(product_serial_no_edittext));
                    } else {
                        digitalKitModel.setProductSerialNumber(null);
                    }

                    // Normalising the amount: symbol text becomes a plain number string, a lone
                    // symbol becomes empty, and a leading dot gains a zero, e.g. ".5" becomes
                    // "0.5" and is stored as 0.5. Empty text sets the amount to null.
                    if (!EditTextUtils.isEmpty(purchase_amount_edittext)) {
                        String purchaseAmount = EditTextUtils.getText(purchase_amount_edittext);

                        if(purchaseAmount.contains(Util.getCurrencySymbol()))
                        {
                            if(purchaseAmount.length() > 1)
                                purchaseAmount = Util.getDoubleFromCurrencyString(purchaseAmount).toString();
                            else
                                purchaseAmount = "";
                        }

                        if (purchaseAmount.startsWith(".")) {
                            purchaseAmount = purchaseAmount.replace(".", "0.");
                        }
                        if (purchaseAmount.length() > 0)
                            digitalKitModel.setAmount(Double.parseDouble(purchaseAmount));
                        else
                            digitalKitModel.setAmount(null);

                    }
                    // Same normalisation for the paid amount, stored as the invoice total; the
                    // invoice model is created first, and empty text sets the total to null.
                    if (!EditTextUtils.isEmpty(amount_paid_edittext)) {
                        String amountPaid = EditTextUtils.getText(amount_paid_edittext);

                        if(amountPaid.contains(Util.getCurrencySymbol()))
                        {
                            if(amountPaid.length() > 1)
                                amountPaid = Util.getDoubleFromCurrencyString(amountPaid).toString();
                            else
                                amountPaid = "";
                        }

                        if (amountPaid.startsWith(".")) {
                            amountPaid = amountPaid.replace(".", "0.");
                        }

                        if(digitalKitModel.getDigitalKitInvoiceModel() == null)
                        {
                            DigitalKitInvoiceModel digitalKitInvoiceModel = new DigitalKitInvoiceModel();
                            digitalKitModel.setDigitalKitInvoiceModel(digitalKitInvoiceModel);
                        }

                        if(amountPaid.length() > 0)
                            digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(Double.parseDouble(amountPaid));
                        else
                            digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(null);
                    }

                    // The purchase date is set again through convertDateStrToDate, replacing the
                    // value stored above with that Date's milliseconds.
                    if (!EditTextUtils.isEmpty(purchase_date_et)) {
                        Date purchaseDate = DateUtil.convertDateStrToDate(EditTextUtils.getText(purchase_date_et), "dd-MM-yyyy");
                        digitalKitModel.setPurchaseDate(purchaseDate.getTime());
                    }

                    // Pending attachments join the kit's list. Entries that prefillFormForEdit put
                    // in the map are the same objects as in that list, so contains finds them and
                    // they are not added twice.
                    if(dkInvoiceDocumentsList!=null && dkInvoiceDocumentsList.size() > 0){
                        if(digitalKitModel !=null && digitalKitModel.getDocumentModel() !=null && digitalKitModel.getDocumentModel().size() > 0){
                            for(DocumentModel documentModel : dkInvoiceDocumentsList.values()){
                                if(!digitalKitModel.getDocumentModel().contains(documentModel)){
                                    digitalKitModel.getDocumentModel().add(documentModel);
                                }
                            }
                        }else{
                            // With no list on the kit yet, the map's documents become a new list.
                            List<DocumentModel> documentModelList = new ArrayList<>();
                            documentModelList.addAll(dkInvoiceDocumentsList.values());
                            digitalKitModel.setDocumentModel(documentModelList);
                        }
                    }

                    // When the kit carries invoice items, the kit amount becomes the first item's
                    // rate and a NEW generated-invoice document is added.
                    if(digitalKitModel.getDigitalKitInvoiceModel() != null &&
                        digitalKitModel.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems() != null &&
                        digitalKitModel.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems().size() > 0  ){
                        DigitalKitInvoiceModel invoiceModel = digitalKitModel.getDigitalKitInvoiceModel();

                        if(invoiceModel.getDigitalKitInvoiceItems() != null && invoiceModel.getDigitalKitInvoiceItems().size() > 0){
                            DigitalKitInvoiceItemModel digitalKitInvoiceItemModel = invoiceModel.getDigitalKitInvoiceItems()
                                    .get(0);
                            double finAmt = digitalKitInvoiceItemModel.getAmount();
                            if(invoiceModel != null &&
                                invoiceModel.getTaxPercent() != null &&
                                invoiceModel.getTaxPercent()>0){
                                double tax1 = invoiceModel.getTaxPercent();
                                finAmt = finAmt +  (tax1/100)*finAmt;
                            }
                            digitalKitModel.setAmount(digitalKitInvoiceItemModel.getRate());
                        }
                        // The generated invoice is described as a NEW document of
                        // DocumentTypeEnum.INVOICE, uploaded by the brand, with the
                        // GENERATE_INVOICE upload type.
                        DocumentModel documentModel = new DocumentModel();
                        List<Integer> documentTypeCodes = new ArrayList<>();
                        documentTypeCodes.add(DocumentTypeEnum.INVOICE.getCode());
                        documentModel.setDocumentTypes(documentTypeCodes);
                        documentModel.setDocumentName(DocumentTypeEnum.INVOICE.getText());
                        documentModel.setFileUploadType(FileUploadType.GENERATE_INVOICE.getCode());
                        documentModel.setDocumentStatus(Status.NEW.getCode());
                        documentModel.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());

                        documentModelList = digitalKitModel.getDocumentModel();

                        if(documentModelList == null)
                            documentModelList = new ArrayList<>();

                        List<DocumentModel> newDocumentModelList = new ArrayList<>();
                        // Drops any earlier entry whose first type matches that invoice type and
                        // whose status is NEW, so saving twice leaves one generated invoice. E.g.
                        // [invoice NEW, documents NEW, invoice DELETED] keeps the last two and
                        // then appends the new one. Every entry needs a type list and a status.
                        for(DocumentModel model : documentModelList){
                            if(!model.getDocumentTypes().get(0).equals(documentModel.getDocumentTypes().get(0)) ||
                                !model.getDocumentStatus().equals(documentModel.getDocumentStatus())){
                                newDocumentModelList.add(model);
                            }
                        }

                        newDocumentModelList.add(documentModel);

                        digitalKitModel.setDocumentModel(newDocumentModelList);
                    }

                    // Only NEW and DELETED documents are kept, each once; entries with a null or
                    // any other status are left out, so the request carries just additions and
                    // removals.
                    if(digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0){
                        List<DocumentModel> documentModelList = new ArrayList<>();
                        for(DocumentModel documentModel : digitalKitModel.getDocumentModel()){
                            if(!documentModelList.contains(documentModel) && documentModel.getDocumentStatus() != null){
                                if(documentModel.getDocumentStatus() == Status.DELETED.getCode() ||
                                    documentModel.getDocumentStatus() == Status.NEW.getCode()){
                                    documentModelList.add(documentModel);
                                }
                            }
                        }
                        // The old list is emptied before the filtered list replaces it on the kit.
                        digitalKitModel.getDocumentModel().clear();
                        digitalKitModel.setDocumentModel(documentModelList);
                    }

                    // The kit is published before the action starts; initiateDigitalKitIssue
                    // publishes it again after setting the currency code.
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);

                    ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(),
                        "Issue Digital Experience Card is in progress...");
                    initiateDigitalKitIssue();

                } else {

                    // Upload mode sends only the customer name, mobile, dial code and one
                    // attachment, not the product fields.
                    invoiceScanCopyModel = new InvoiceScanCopyModel();
                    invoiceScanCopyModel.setConsumerName(customerName);
                    invoiceScanCopyModel.setConsumerMobileNumber(customerMobileNumber);
                    // Integer.valueOf needs the stored dial code to be digits only.
                    invoiceScanCopyModel.setIsdCode(Integer.valueOf(selectedCountryIsdCode));

                    // The first value in the map's iteration order is the one sent.
                    if(dkInvoiceDocumentsList!=null && dkInvoiceDocumentsList.size() > 0){
                        List<DocumentModel> documentModelList = new ArrayList<>();
                        documentModelList.addAll(dkInvoiceDocumentsList.values());
                        invoiceScanCopyModel.setDocumentModel(documentModelList.get(0));
                    }

                    initiateIssueTemporaryDk();
                }
            }
        }
    };


    /**
     * Set when AddProductActivity is launched for a new model; the next SyncModel result or a
     * failure reads and clears it.
     */
    private boolean isNewModelAdded = false;

    /**
     * Formats with at most two decimals and prints without an exponent: null gives "", 10000000.0
     * gives "10000000", and 2.5 gives "2.5".
     */
    private String getFormattedAmount(Double d) {
        return  d != null ? BigDecimal.valueOf(Double.parseDouble(new DecimalFormat("0.##").format(d))).toPlainString() : "";
    }


    /**
     * Fills and locks the form from the edited kit, registers its server invoice and warranty
     * documents in dkInvoiceDocumentsList along with their list index, and ends by loading the
     * product by GUID so the details and warranty show.
     */
    private void prefillFormForEdit() {
        if (digitalKitModel != null) {

            if (digitalKitModel.getConsumerName() != null && digitalKitModel.getConsumerName().length() > 0) {
                customer_name_edittext.setText(digitalKitModel.getConsumerName());
                customer_name_edittext.setTextColor(getResources().getColor(R.color.md_grey_400));
                // An existing name is shown greyed and made unfocusable, so it cannot be edited.
                customer_name_edittext.setFocusable(false);
            }

            if (digitalKitModel.getConsumerMobileNumber() != null) {
                customer_mobile_number_edittext.setText(digitalKitModel.getConsumerMobileNumber());
                customer_mobile_number_edittext.setTextColor(getResources().getColor(R.color.md_grey_400));
                customer_mobile_number_edittext.setFocusable(false);
                // The country picker listener is removed so the dial code stays as the kit has it.
                customer_mobile_number_country_code_edittext.setOnTouchListener(null);
            }//end if condition

            if (digitalKitModel.getProductSerialNumber() != null) {
                product_serial_no_edittext.setText(digitalKitModel.getProductSerialNumber());
            }//end if condition
            // The serial field is locked even when the kit has no serial, and its scanner touch
            // handler is removed.
            product_serial_no_edittext.setFocusable(false);
            product_serial_no_edittext.setOnTouchListener(null);

            // A missing or zero purchase date empties the field, replacing the today default set
            // in initView.
            if (digitalKitModel.getPurchaseDate() != null && digitalKitModel.getPurchaseDate() > 0) {
                purchase_date_et.setText(DateUtil.convertTimeInMillisToDateStr(digitalKitModel.getPurchaseDate(), "dd-MM-yyyy"));
            } else {
                purchase_date_et.setText("");
            }//end else condition

            // Amounts are shown with the currency symbol, which the save and generate paths strip
            // again.
            if (digitalKitModel.getAmount() != null && digitalKitModel.getAmount() > 0) {
                purchase_amount_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitModel.getAmount()));
            }//end if condition

            if (digitalKitModel.getDigitalKitInvoiceModel() != null && digitalKitModel.getDigitalKitInvoiceModel().getTotalAmount() != null && digitalKitModel.getDigitalKitInvoiceModel().getTotalAmount() > 0) {
                amount_paid_edittext.setText(Util.getFormattedAmountWithCurrencySymbol(digitalKitModel.getDigitalKitInvoiceModel().getTotalAmount()));
            }//end if condition

            // A warranty of 0 is shown; only null or negative values leave the field as it was.
            if (digitalKitModel.getWarrantyPeriod() != null && digitalKitModel.getWarrantyPeriod() > -1) {
                warranty_till_date_et.setText(Integer.toString(digitalKitModel.getWarrantyPeriod()));
            }//end if condition

            if (digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0) {
                // The counter starts at -1 and rises before any check, so it equals the entry's
                // position in the kit's list even when entries are skipped; e.g. the third entry
                // gets 2.
                int index = -1;
                for (DocumentModel documentModel : digitalKitModel.getDocumentModel()) {
                    index++;
                    // An entry needs a type list and a status other than DELETED; any other entry
                    // is neither shown nor registered.
                    if (documentModel != null && documentModel.getDocumentTypes() != null && documentModel.getDocumentTypes().size() > 0 && documentModel.getDocumentStatus() != null && isDocumentCanViewAble(documentModel.getDocumentStatus())) {

                        if (dkInvoiceDocumentsList == null) {
                            dkInvoiceDocumentsList = new HashMap<>();
                        }//end if condition
                        // Only the first type code decides whether an entry is the invoice or the
                        // warranty document, and entries without an extension are skipped.
                        if (documentModel.getDocumentTypes().get(0).intValue() == DocumentType.INVOICE.getCode().intValue()) {
                            if (documentModel.getDocumentExtention() != null) {


                                // The invoice and warranty branches both write the path and index,
                                // so when both are present the later entry in the list is the one
                                // the invoice view and delete use.
                                attachedDocumentPath = documentModel.getDocumentPath();
                                serverInvoiceDocumentIndex = index;

                                if (documentModel.getDocumentExtention() != null && documentModel.getDocumentExtention().length() > 0) {
                                    invoice_copy_tv.setText(documentModel.getDocumentName() + "." + documentModel.getDocumentExtention());
                                } else {
                                    invoice_copy_tv.setText(documentModel.getDocumentName());
                                }//end else condition

                                invoice_copy_delete_iv.setVisibility(View.VISIBLE);
                                invoice_success_iv.setVisibility(View.VISIBLE);
                                invoice_add_iv.setVisibility(View.GONE);
                                generate_invoice_iv.setVisibility(View.GONE);

                                // A null path makes DeleteAttachedInvoice take its edit-mode
                                // branch, removing the registered server copy instead of a local
                                // file.
                                invoice_copy_delete_iv.setOnClickListener(new DeleteAttachedInvoice(null, false, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
                                invoice_document_card_view.setOnClickListener(null);

                                // Registered server copies are marked as URL uploads, while files
                                // picked on this screen are FILEUPLOAD.
                                documentModel.setFileUploadType(FileUploadType.URL.getCode());
                                dkInvoiceDocumentsList.put(documentModel.getDocumentTypes().get(0), documentModel);

                                // Both amount fields are locked while a server invoice is
                                // attached.
                                amount_paid_edittext.setEnabled(false);
                                purchase_amount_edittext.setEnabled(false);
                            }//end if condition
                        } else {
                            if (documentModel.getDocumentTypes().get(0).intValue() == DocumentType.DOCUMENTS.getCode().intValue()) {
                                if (documentModel.getDocumentExtention() != null) {


                                    attachedDocumentPath = documentModel.getDocumentPath();
                                    serverInvoiceDocumentIndex = index;

                                    if (documentModel.getDocumentExtention() != null && documentModel.getDocumentExtention().length() > 0) {
                                        warranty_copy_tv.setText(documentModel.getDocumentName() + "." + documentModel.getDocumentExtention());
                                    } else {
                                        warranty_copy_tv.setText(documentModel.getDocumentName());
                                    }//end else condition

                                    warranty_copy_delete_iv.setVisibility(View.VISIBLE);
                                    warranty_success_iv.setVisibility(View.VISIBLE);
                                    warranty_add_iv.setVisibility(View.INVISIBLE);

                                    // Same null-path, edit-mode delete for the warranty document.
                                    warranty_copy_delete_iv.setOnClickListener(new DeleteAttachedDocument(null, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
                                    warranty_document_card_view.setOnClickListener(null);

                                    documentModel.setFileUploadType(FileUploadType.URL.getCode());
                                    dkInvoiceDocumentsList.put(documentModel.getDocumentTypes().get(0), documentModel);
                                }//end if condition
                            }//end if condition
                        }//end else condition

                    }//end if condition
                }//end for loop
            }//end if condition


            // The model label follows the picker's "model - manufacturer" form and is locked, with
            // the search icon removed along with its touch listener.
            if (digitalKitModel.getProductModelNumber() != null) {
                selectedModel = digitalKitModel.getProductModelNumber() + " - " + digitalKitModel.getManufacturerName();
                selectModelEt.setText(selectedModel);
                selectModelEt.setTextColor(getResources().getColor(R.color.md_grey_400));
                selectModelEt.setEnabled(false);
                selectModelEt.setOnTouchListener(null);
                selectModelEt.setCompoundDrawables(null, null, null, null);
                // The kit's product GUID is passed; fetchProductDetailsBasedOnModel uses it as the
                // last segment of the request URL.
                fetchProductDetailsBasedOnModel(digitalKitModel.getProductGuid());
            }
        }//end if condition
    }

    /**
     * True for any status other than DELETED, so deleted entries stay hidden on edit.
     */
    private boolean isDocumentCanViewAble(int status) {
        return status != Status.DELETED.getCode();
    }//end method

    /**
     * Wires the form's touch, click, editor and text listeners and sets the customer dial code.
     */
    private void initDataAndClick() {

        customer_mobile_number_country_code_edittext.setOnTouchListener(selectedCountryCodeOnTouchListener);
        // Default dial code used unless the business profile supplies one.
        selectedCountryIsdCode = "91";
        try {
            // The profile is looked up by the current user's id or GUID; a DorbevioException
            // leaves it null and the default stays.
            businessProfileDetails = new UserManagementAction().getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());
        } catch (DorbevioException ee) {
            ee.printStackTrace();
        }
        if (businessProfileDetails != null && businessProfileDetails.getContact() != null && businessProfileDetails.getContact().getIsdCode() != null) {
            selectedCountryIsdCode = Integer.toString(businessProfileDetails.getContact().getIsdCode());
            customer_mobile_number_country_code_edittext.setText("+" + Integer.toString(businessProfileDetails.getContact().getIsdCode()));
            // The profile's dial code must appear as a first field in R.array.CountryCodes;
            // otherwise get returns null and toLowerCase throws.
            String flagImageRef = countriesCodesMap.get(selectedCountryIsdCode).toLowerCase();
            int resourceId = getActivity().getResources().getIdentifier("drawable/" + flagImageRef, null, getActivity().getPackageName());
            customer_mobile_number_country_code_edittext.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, R.drawable.ic_dropdown_arrow_dummy, 0);
        }//end if condition

        // Only a release on the right-hand icon runs a search; other touches return false so the
        // field still takes typing. prefillFormForEdit removes the icons together with this
        // listener.
        selectModelEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Hit test on the right icon: e.g. a 600 px wide field with a 48 px icon
                    // accepts x from 552 upward.
                    if (event.getX() >= (selectModelEt.getWidth() - selectModelEt.getCompoundDrawables()[2].getBounds().width())) {
                        // Checks run in order: empty, fewer than two characters, leading special
                        // character, then search. When the text still contains the selected
                        // product's model and manufacturer, only the model is searched, e.g. "M1 -
                        // Maker" searches "M1".
                        if (EditTextUtils.isEmpty(selectModelEt)) {
                            selectModelEt.setError(getActivity().getResources().getString(R.string.please_type_atleast_2_chars));
                        }//end if condition
                        else if (EditTextUtils.getText(selectModelEt).length() < 2) {
                            selectModelEt.setError(getActivity().getResources().getString(R.string.please_type_atleast_2_chars));
                        }//end else condition
                        else if (!EditTextUtils.isEmpty(selectModelEt) && EditTextUtils.isStartsWithSpecialChar(EditTextUtils.getText(selectModelEt))) {
                            selectModelEt.setError(getResources().getString(R.string.model_number_should_not_start_with_special_character));
                        }//end if condition
                        else if (selectedProductModel != null && selectedProductModel.getModel() != null) {
                            if (EditTextUtils.getText(selectModelEt).contains(selectedProductModel.getModel()) && EditTextUtils.getText(selectModelEt).contains(selectedProductModel.getManufacturerName())) {
                                getProductModels(selectedProductModel.getModel(), true);
                            }//end if condition
                            else {
                                getProductModels(EditTextUtils.getText(selectModelEt), true);
                            }//end else condition
                        }//end else
                        else {
                            getProductModels(EditTextUtils.getText(selectModelEt), true);
                        }//end else condition
                        // Returning true consumes the icon tap.
                        return true;
                    }
                }
                return false;
            }
        });

        // Long press is disabled, which blocks the text-selection menu on this field.
        product_serial_no_edittext.setLongClickable(false);
        product_serial_no_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (product_serial_no_edittext.getWidth() - product_serial_no_edittext.getCompoundDrawables()[2].getBounds().width())) {
                        // isModelNo false routes the scan result in updateScannedCode to this
                        // serial field; the scan result reaches the host activity.
                        isModelNo = false;
                        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                        // Started through getActivity(), so the scan result is
                        // delivered to the host activity's onActivityResult, not to this
                        // fragment's.
                        getActivity().startActivityForResult(intent, IssueDigitalKitActivity.SCAN_SERIAL_NUMBER);
                        return true;
                    }
                }
                return false;
            }
        });

        product_serial_no_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the serial keyboard opens the date picker instead of moving focus.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    launchDatePicker();
                    return true;
                }
                return false;
            }
        });

        purchase_date_et.setLongClickable(false);
        // Long press is off and a click opens the picker, so the date is taken from the picker.
        purchase_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatePicker();
            }
        });

        purchase_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatePicker();
            }
        });

        // Clearing the date lets the text watcher below swap the clear icon back to the calendar
        // icon.
        clear_purchase_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase_date_et.setText("");
            }
        });

        // Shows the calendar icon while the date is empty and the clear icon once a date is set.
        purchase_date_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (EditTextUtils.getText(purchase_date_et).length() == 0) {
                    purchase_date_iv.setVisibility(View.VISIBLE);
                    clear_purchase_date_iv.setVisibility(View.GONE);
                } else if (EditTextUtils.getText(purchase_date_et).length() > 0) {
                    purchase_date_iv.setVisibility(View.GONE);
                    clear_purchase_date_iv.setVisibility(View.VISIBLE);
                }
            }
        });

        // Fixes up typed purchase amounts: a field holding only the currency symbol counts as
        // empty, and a leading dot is rewritten with a zero in front.
        purchase_amount_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 && !EditTextUtils.isEmpty(purchase_amount_edittext)) {
                    String str = EditTextUtils.getText(purchase_amount_edittext);
                    // The length that counts as symbol-only depends on the app's dial code: three
                    // characters when it is "971", one otherwise.
                    if (Application.getInstance().getIsdCode().equals("971")) {
                        if (str.length() == 3) {
                            if (str.contains(Util.getCurrencySymbol())) {
                                str = str.replace(Util.getCurrencySymbol(), "");
                            }
                        }
                    } else if (str.length() == 1) {
                        if (str.contains(Util.getCurrencySymbol())) {
                            str = str.replace(Util.getCurrencySymbol(), "");
                        }
                    }//end else condition

                    // Symbol text is converted only to test for a leading dot; the field keeps its
                    // text unless the rewrite below happens.
                    if (str.length() > 0) {
                        if (str.contains(Util.getCurrencySymbol())) {
                            str = Util.getDoubleFromCurrencyString(str).toString();
                        }
                        // Writing back runs this watcher again, but the new text no longer starts
                        // with a dot, so it stops after one pass; e.g. "." becomes "0." with the
                        // cursor at the end.
                        if (str.startsWith(".")) {
                            str = str.replace(".", "0.");

                            purchase_amount_edittext.setText(str);
                            purchase_amount_edittext.setSelection(str.length());
                        }
                    }
                }
            }
        });

        // Same fix-up for the paid amount field.
        amount_paid_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 && !EditTextUtils.isEmpty(amount_paid_edittext)) {
                    String str = EditTextUtils.getText(amount_paid_edittext);
                    if (Application.getInstance().getIsdCode().equals("971")) {
                        if (str.length() == 3) {
                            if (str.contains(Util.getCurrencySymbol())) {
                                str = str.replace(Util.getCurrencySymbol(), "");
                            }
                        }
                    } else if (str.length() == 1) {
                        if (str.contains(Util.getCurrencySymbol())) {
                            str = str.replace(Util.getCurrencySymbol(), "");
                        }
                    }//end else condition

                    if (str.length() > 0) {
                        if (str.contains(Util.getCurrencySymbol())) {
                            str = Util.getDoubleFromCurrencyString(str).toString();
                        }
                        if (str.startsWith(".")) {
                            str = str.replace(".", "0.");

                            amount_paid_edittext.setText(str);
                            amount_paid_edittext.setSelection(str.length());
                        }
                    }
                }
            }
        });

        // Touching the attach row opens the invoice sheet; edit_attached_invoice_iv gets the same
        // listener once a file is attached.
        attach_invoice_rl.setOnTouchListener(attachInvoiceOnClickListener);
    }

    private void launchDatePicker() {
        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
        ((BaseFragmentActivity) getActivity()).setDateResultTo(purchase_date_et, null, false);
        // setDateResultTo has already told the activity to deliver the picked date into
        // purchase_date_et; this asks it to show its dialog 1111.
        getActivity().showDialog(1111);
    }//end method


    /**
     * Show the attached invoice full screen, downloading it first when it is remote
     */
    private void viewAttachedDocument() {
        // The preview model starts empty and is named Invoice when it has no name; a preference of
        // 4 gives it a jpg extension.
        final DocumentModel documentModel = new DocumentModel();
        if (selectedPreference == 4) {
            documentModel.setDocumentExtention("jpg");
        }
        if (documentModel.getDocumentName() == null || documentModel.getDocumentName().length() < 1) {
            documentModel.setDocumentName("Invoice");
        }

        // Remote paths are downloaded first, and only when the kit has documents and a server
        // index is known; otherwise nothing is shown. Local paths open at once below.
        if ((attachedDocumentPath != null && (attachedDocumentPath.contains("http") || attachedDocumentPath.contains("https")))
                || Util.isValid(attachedDocumentPath)) {
            if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0) {
                if (serverInvoiceDocumentIndex >= 0) {
                    documentModel.setDocumentExtention(digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex).getDocumentExtention());
                    documentModel.setDocumentPath(attachedDocumentPath);

                    showProgressDialog(getActivity(), "Downloading File..");

                    // The file is saved under the per-kit folder from filePathToStoreFile; both
                    // callbacks switch to the UI thread before touching views.
                    new DownloadFile().DownloadAsync(documentModel.getDocumentPath(), filePathToStoreFile(digitalKitModel, documentModel), new DownloadFile.DownloadFileListener() {

                        public void onDownloadCompleted(final Response response, final String filePath) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    //stop loader
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    }, 50);

                                    // An unsuccessful HTTP response counts as a failure even
                                    // though the download callback completed.
                                    if (!response.isSuccessful()) {
                                        AlertUtil.showAlert(getActivity(), title, "Unable to download document.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    } else {
                                        // After a good download the screen points at the local
                                        // copy, and the viewer opens 150 ms later, after the
                                        // loader's 50 ms dismiss.
                                        attachedDocumentPath = filePathToStoreFile(digitalKitModel, documentModel);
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
            // A local file is shown as it is, with its path as the file path.
            documentModel.setFilePath(attachedDocumentPath);
            ((BaseFragmentActivity) getActivity()).showFullScreen(documentModel);
        }
    }

    /**
     * Builds the local path for a downloaded kit document: a base folder from preferences keyed by
     * the user's mobile number, a folder named mobile, "_" and kit code, then name and extension.
     * E.g. mobile "5550100" and kit "DK1" give folder "5550100_DK1", and name Invoice with pdf
     * gives "Invoice.pdf".
     */
    private String filePathToStoreFile(DigitalKitModel digitalKitModel, DocumentModel document) {
        String PHOTOS_STORAGE_BASE_PATH = AccessPreferences.get(DorbevioApplication.getContext(),
                Application.getInstance().getMobileNumber(), DorbevioApplication.getDefaultApplicationUserFolderPath(Application.getInstance().getMobileNumber()));

        String FOLDER_NAME = Application.getInstance().getMobileNumber() + "_" + digitalKitModel.getDigitalKitCode();
        String PHOTOS_STORAGE_PATH = DorbevioApplication.getApplication().getUserDKStoragePath(PHOTOS_STORAGE_BASE_PATH, FOLDER_NAME);
        PHOTOS_STORAGE_PATH = PHOTOS_STORAGE_PATH + File.separator + document.getDocumentName() + "." + document.getDocumentExtention();
        return PHOTOS_STORAGE_PATH;

    }


    /**
     * Camera flow: selectContent 4 and the TempIssueDK folder, started on the host activity.
     */
    private void capturePhoto() {
        String LOCAL_CAPTURE_IMAGES_FOLDER_PATH = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempIssueDK");
        Intent callBrowseAttachment = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle data = new Bundle();
        data.putInt("selectContent", 4);
        data.putString("CapturedPhotoResultOrFilePathTag", LOCAL_CAPTURE_IMAGES_FOLDER_PATH);
        callBrowseAttachment.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", data);
        // Capture and browse share one request code, so the result cannot be told apart by code.
        // The bundle's selectContent value (4 or 5) is the only difference. The request is started
        // from the activity, so the activity's onActivityResult receives it, not this fragment's.
        getActivity().startActivityForResult(callBrowseAttachment, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);

    }

    /**
     * Browse flow: selectContent 5 plus DOCUMENT_BROWSE_REQUIRED, with the same folder and request
     * code as capturePhoto.
     */
    private void browseFile() {
        String LOCAL_CAPTURE_IMAGES_FOLDER_PATH = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempIssueDK");
        Intent callBrowseAttachment = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle data = new Bundle();
        data.putInt("selectContent", 5);
        data.putBoolean("DOCUMENT_BROWSE_REQUIRED", true);
        data.putString("CapturedPhotoResultOrFilePathTag", LOCAL_CAPTURE_IMAGES_FOLDER_PATH);
        callBrowseAttachment.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", data);
        getActivity().startActivityForResult(callBrowseAttachment, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);

    }

    /**
     * After selecting document, do update image with selected file
     */
    public void updateImage(Bitmap bitmap, String _resultFilePath) {
        // Labels the row for the current documentType and rewires its delete icon to the picked
        // file, then stores a NEW FILEUPLOAD document carrying the file as base64 under that type.
        // A non-null bitmap marks an image, a null one a PDF.
        String fileExtension;
        String fileName;

        switch (documentType) {
            case 2: // invoice
                fileName = DocumentTypeEnum.INVOICE.getText();

                // The extension comes from the file name, e.g. "/tmp/scan.png" gives "png"; a name
                // without one falls back to "jpg" for the label.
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

                // The delete handler keeps this exact path so it can delete the local file later.
                invoice_copy_delete_iv.setOnClickListener(new DeleteAttachedInvoice(_resultFilePath, false, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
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
            // An unknown type fills no row and gives the document an empty name, but the document
            // is still stored.
            default:
                fileName = "";
                break;
        }

        // Set for every type, so the invoice view and delete sheet act on the latest picked file
        // whichever row it went to.
        this.attachedDocumentPath = _resultFilePath;

        List<Integer> types = new ArrayList<Integer>();
        types.add(documentType);


        DocumentModel documentModel = new DocumentModel();
        documentModel.setDocumentTypes(types);
        documentModel.setDocumentName(fileName);
        documentModel.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
        documentModel.setDocumentStatus(Status.NEW.getCode());
        documentModel.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
        // A read failure is only printed, leaving the document without data.
        try {
            documentModel.setDocumentData(FileUtil.encodeFileToBase64BinaryString(new File(attachedDocumentPath)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With a bitmap the file's own extension is kept, defaulting to the JPEG text; preference
        // 4 and an image preview follow.
        if (bitmap != null && bitmap instanceof Bitmap) {
            fileExtension = FilenameUtils.getExtension(FilenameUtils.getName(_resultFilePath));
            if (fileExtension == null || fileExtension.isEmpty()) {
                fileExtension = DocumentSupportTypeEnum.JPEG.getText();
            }

            if (fileExtension != null && fileExtension.length() > 0) {
                documentModel.setDocumentExtention(fileExtension);
            }

            // viewAttachedDocument reads 4 to force a "jpg" extension on the preview. 5 leaves the
            // extension to the server document or the local file.
            selectedPreference = 4;
            loadAttachedInvoiceAsImage();

        } else {
            // Without a bitmap the document is labelled PDF whatever its file extension, and the
            // preview shows the document icon.
            documentModel.setDocumentExtention(DocumentSupportTypeEnum.PDF.getText());

            selectedPreference = 5;
            loadAttachedInvoiceAsDocument();
        }

        if (dkInvoiceDocumentsList == null) {
            dkInvoiceDocumentsList = new HashMap<>();
        }
        // One document per type: picking the same type again replaces the earlier entry.
        dkInvoiceDocumentsList.put(documentType, documentModel);
    }

    /**
     * Swap your issue DK UI bottom generate invoice section to actual attached existing invoice UI section so as to show the
     * generated attached invoice PDF display UI section. This is for special category of operation for PDF generation
     */
    public void capturedGenerateInvoice() {
        // Runs after an invoice is generated: shows the preview row with the document icon, points
        // its edit icon at the generate flow so tapping it generates again, and wires the delete
        // icon for a generated invoice.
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
        invoice_copy_delete_iv.setOnClickListener(new DeleteAttachedInvoice(null, true, ((IssueDigitalKitActivity) getActivity()).isEditDkCalled()));
        invoice_document_card_view.setOnClickListener(null); //no action

        //also we required to pick additional amount from the issue
        //only if product details chosen or dk invoice items
        try {
            MessageModel messageModel = null;
            // The generated amounts are read from the kit currently held in DorbevioApplication
            // rather than from the digitalKitModel field.
            messageModel = DorbevioApplication.getModelToTakeActions();
            if (messageModel != null &&
                    messageModel instanceof DigitalKitModel) {

                DigitalKitModel model = (DigitalKitModel) messageModel;

                // The key is built like the picker label, e.g. model "M1" and manufacturer "Maker"
                // give "M1 - Maker"; with no model it is just the manufacturer.
                String key = null;
                if (selectedProductModel != null) {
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

                if (key != null && key.length() > 0) {
                    if (model != null && model.getDigitalKitInvoiceModel() != null &&
                            model.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems() != null &&
                            model.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems().size() > 0) {
                        // The item whose name equals the key, ignoring case, sets and locks the
                        // purchase amount; the total then fills and locks the paid amount whether
                        // or not an item matched.
                        for (DigitalKitInvoiceItemModel kitInvoiceItemModel : model.getDigitalKitInvoiceModel().getDigitalKitInvoiceItems()) {
                            if (kitInvoiceItemModel != null && kitInvoiceItemModel instanceof DigitalKitInvoiceItemModel) {
                                if (kitInvoiceItemModel.getItem() != null && kitInvoiceItemModel.getItem().length() > 0) {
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
        // Shows the picked image in the preview; the time-based signature and skipped memory cache
        // make Glide load the file again even when the path is reused.
        attach_invoice_add_edit_rl.setVisibility(View.VISIBLE);
        attach_invoice_rl.setVisibility(View.GONE);

        generate_invoice_cv.setVisibility(View.GONE);

        attach_invoice_add_edit_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getActivity()).asBitmap()
                .load(attachedDocumentPath).apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)).into(attach_invoice_add_edit_iv);
        edit_attached_invoice_iv.setOnTouchListener(attachInvoiceOnClickListener);

    }

    /**
     * Document Attachment PDF
     */
    private void loadAttachedInvoiceAsDocument() {
        // Documents get a fixed icon instead of a rendered preview.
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
        // Takes the product returned by AddProductActivity, starts a master sync whose SyncModel
        // result finishes the flow, and fills the model label and warranty.
        if (_newlyAddedModel != null &&
                _newlyAddedModel instanceof ProductModel) {
            this.selectedProductModel = _newlyAddedModel;

            //do the selection of product so we now fetch the right category types supported for it
            try {
                // This fragment is the sync's listener, so its outcome comes back through
                // onActionResult.
                new MasterDataAction().performSyncMaster(this);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }

            //add to the model edit text
            if (selectModelEt != null &&
                    _newlyAddedModel.getModel() != null &&
                    _newlyAddedModel.getModel().length() > 0) {
                // Label in the picker's "model - manufacturer" form; the details section is hidden
                // until product details load.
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

        // Loads one product with a GET on backend/product/<guid>; success parses
        // ProductModelReponse and hands its product to handleGetProductDetails on the UI thread,
        // and every failure goes to showProductError.
        new DigitalKitOperationAction().reloadApplicationContextDetails();

        //load
        ProductModel loadProductByModelOrGuidModel = new ProductModel();
        // The GUID is what ends up in the URL path; request type 18 and the common parameters are
        // set on this model.
        loadProductByModelOrGuidModel.setGuid(_model);
        loadProductByModelOrGuidModel.setRequestType(18);

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {

            @Override
            public void onFailure(Call call, final IOException ex) {
                ex.printStackTrace();

                // Both the fragment's and the activity's progress dialogs are closed.
                dismissProgressDialog();
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                //show error
                showProductError(ex.getLocalizedMessage());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    // A failed result is expected to carry at least one error message, whose
                    // description is shown.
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
                        // The product is the message field of the parsed response.
                        ProductModel product = JSONAdaptor.fromJSON(response, ProductModelReponse.class).getMessage();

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
            new UserManagementAction().addCommonRequestParameters(loadProductByModelOrGuidModel);
            // The common request parameters are added before the GET starts; any exception here
            // closes the loaders and shows the product error.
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

     /**
      * Makes the given product the selection and fills the details section: image, name label,
      * events list in edit mode, and warranty. A null product clears the selection and changes
      * nothing else.
      */
     private void handleGetProductDetails(ProductModel  selectedProductModel) {
        this.selectedProductModel = null;
        this.selectedProductModel = selectedProductModel;
        if (this.selectedProductModel != null ) {
            // refreshLayoutAndData resets icon and label; on the UI thread runOnUiThread runs it
            // at once, so the values set below win.
            refreshLayoutAndData(View.VISIBLE);
            if (this.selectedProductModel.getDocuments() != null && this.selectedProductModel.getDocuments().size() > 0) {
                // Each PRODUCT document with a path is loaded into the same icon, so the last one
                // wins.
                for (DocumentModel documentModel : this.selectedProductModel.getDocuments()) {
                    if (documentModel != null) {
                        if (documentModel.getDocumentTypes().get(0) ==  DocumentType.PRODUCT.getCode()) {
                            if (documentModel.getDocumentPath() != null) {
                                Glide.with(getActivity()).asBitmap()
                                        .load(documentModel.getDocumentPath())
                                        .apply(RequestOptions.noTransformation().
                                                signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).
                                                skipMemoryCache(true)).into(product_icon_doc);
                            }

                        }
                    }

                }
            }


            // In edit mode the events list shows only when the product has schedule configs;
            // outside edit mode it is hidden.
            if (((IssueDigitalKitActivity) getActivity()).isEditDkCalled()) {
                if (this.selectedProductModel != null && this.selectedProductModel.getScheduleConfigs() != null && this.selectedProductModel.getScheduleConfigs().size() > 0) {
                    eventLL.setVisibility(View.VISIBLE);
                    eventRunsTv.setText(this.selectedProductModel.getScheduleNotifyRunsAt());
                    eventTitleTv.setText(this.selectedProductModel.getScheduleNotifyTitle());
                    ProductEventViewAdapter productEventViewAdapter = new ProductEventViewAdapter(getActivity(), this.selectedProductModel.getScheduleConfigs());
                    eventsRv.setAdapter(productEventViewAdapter);
                    eventsRv.setVisibility(View.VISIBLE);
                }
            } else {
                eventLL.setVisibility(View.GONE);
            }

            StringBuilder sbuild = new StringBuilder();
            if (this.selectedProductModel.getModel() != null) {
                sbuild.append(this.selectedProductModel.getModel()) ;
                if(this.selectedProductModel.getManufacturerName() != null) {
                    sbuild.append(" - "  + this.selectedProductModel.getManufacturerName());
                }
            } else {
                if(this.selectedProductModel.getManufacturerName() != null) {
                    sbuild.append(this.selectedProductModel.getManufacturerName()) ;
                }
            }
            product_name_model_tv.setText(sbuild.toString());

            // The product's warranty fills the field only when the kit has none, e.g. product 12
            // with a null kit warranty shows 12; a kit value prefilled earlier is left alone.
            if (this.selectedProductModel.getWarrantyPeriod() != null && this.selectedProductModel.getWarrantyPeriod() >  -1 ) {
                if (digitalKitModel == null || digitalKitModel.getWarrantyPeriod() == null)
                warranty_till_date_et.setText(String.valueOf(this.selectedProductModel.getWarrantyPeriod()));
            }

            if (isEditPrefillPending) {
             if (digitalKitModel != null && digitalKitModel.getWarrantyPeriod() != null  && digitalKitModel.getWarrantyPeriod() > -1)  {
                 isEditPrefillPending = false;
                 warranty_till_date_et.setText(Integer.toString(digitalKitModel.getWarrantyPeriod()));
             }
            }


        }
    }

    /**
     * Clears the selection, hides the details and resets the new-model flag. When the shared model
     * is a ProductModel it leaves for the dashboard; otherwise it alerts with the given text or
     * the issue or update failure text.
     */
    private void showProductError (String message) {
        selectedProductModel = null;
        refreshLayoutAndData(View.GONE);
        if (isNewModelAdded) {
            isNewModelAdded = false;
        }
        if (getActivity() != null) {
            try {
                MessageModel messageModel =    DorbevioApplication.getModelToTakeActions();
                if (messageModel != null && messageModel instanceof ProductModel) {
                    moveToDashboard();
                } else {
                    String defaultMsg = getResources().getString(R.string.digital_kit_issue_failed);
                    if (((IssueDigitalKitActivity) getActivity()).isEditDkCalled()) {
                        defaultMsg = getResources().getString(R.string.digital_kit_update_failed);
                    }
                    AlertUtil.showAlert(getActivity(), title,
                            message == null ? defaultMsg : message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
       } catch (DorbevioException e) {
           e.printStackTrace();
        }
    }
    }

    private void showModelNumbersMasterData() {
        // With no search results yet the picker opens with an empty list.
        if (modelsArray == null) {
            modelsArray = new String [0];
        }
        // Picker over the labels sorted case-insensitively: choosing one maps it back to a
        // product, dismissing clears the chosen label, and adding a custom value opens
        // AddProductActivity with the typed text.
        selectProductModelDialog = new CommonSearchFilterWithKeyValueDialog((BaseFragmentActivity) getActivity(), new CommonSearchFilterWithKeyValueDialog.CommonKeyValueSelectListener() {
            @Override
            public void onCommonSearchKeyValueSelected(String selectedValue) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                try {
                    // A value is accepted when empty or not starting with a special character,
                    // e.g. "M1 - Maker"; one starting with a special character clears the field
                    // with an alert.
                    if (selectedValue == null || selectedValue.length() <= 0 || !Util.isStartsWithSpecialChar(selectedValue)) {
                        selectedModel = null;
                        selectProductModelDialog = null;
                        selectModelEt.setText(selectedValue);
                        selectedModel = selectedValue;
                        // The chosen label is matched back to a product from the last search
                        // results.
                        selectedProductModel = getProductByModelName(queryModels, selectedModel);
                        if (selectedProductModel.getWarrantyPeriod() != null && selectedProductModel.getWarrantyPeriod() >  -1 ) {
                            warranty_till_date_et.setText(String.valueOf(selectedProductModel.getWarrantyPeriod()));
                        }
                    } else {
                        selectedModel = null;
                        selectProductModelDialog = null;
                        selectModelEt.setText("");
                        AlertUtil.showAlert(getActivity(), title,
                                "Model number should not start with special character.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }  catch (Exception ex) {
                    ex.printStackTrace();
                    AlertUtil.showAlert(getActivity(), title,
                            ex.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }

            @Override
            public void onCommonSearchKeyValueDismissed(String dismissedMsg) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                // Dismissing forgets the chosen label but keeps any product already selected.
                selectedModel = null;
                selectProductModelDialog = null;
            }

            @Override
            public void onAddCustomValueSelected(boolean addCusotmerValue,String customerValue) {
                //Show add product screen and pass the typed model number.
                Intent addProductIntent = new  Intent(getActivity(), AddProductActivity.class);
                // The typed model goes to the add screen, and the flag tells the later SyncModel
                // result to load the new product.
                addProductIntent.putExtra("isAddNewModel", true);
                addProductIntent.putExtra("selectedModel", EditTextUtils.getText(selectModelEt));
                isNewModelAdded = true;
                // The request is started on the activity, so the result arrives in the
                // activity's result handler, not in this fragment.
                getActivity().startActivityForResult(addProductIntent, IssueDigitalKitActivity.ADD_NEW_MODEL);
            }
        }, CollectionsUtil.sortCaseInsensitive(modelsArray), "Select Model", true, true);
        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
        selectProductModelDialog.show();
    }

    public void updateScannedCode(String scannedCode, String scannedCodeWithFormat) {
        if (scannedCode != null && scannedCode.length() > 0) {
            // isModelNo picks the target field; the model case resets it so later scans go to the
            // serial field.
            if (!isModelNo) {
                product_serial_no_edittext.setText(scannedCode);
            } else  {
                isModelNo = false;
                selectModelEt.setText(scannedCode);
            }
        }
    }

    /**
     * Finds the views and sets their fixed behaviour; each attachment wiring call comes after the
     * views it uses are found.
     */
    private View initView(View view) {
        customer_name_edittext = (MaterialEditText) view.findViewById(R.id.customer_name_edittext);
        customer_name_edittext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        customer_name_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus and capitalizes any non-empty name.
                if (customer_name_edittext.getText().toString().length() > 0) {
                    customer_name_edittext.setText(EditTextUtils.capitalize(customer_name_edittext.getText().toString()));
                }
            }
        });
        customer_mobile_number_country_code_edittext = (MaterialEditText) view.findViewById(R.id.customer_mobile_number_country_code_edittext);
        customer_mobile_number_edittext = (MaterialEditText) view.findViewById(R.id.customer_mobile_number_edittext);
        selectModelEt = (MaterialEditText) view.findViewById(R.id.select_model_edittext);
        validated_data_result_rl = (RelativeLayout) view.findViewById(R.id.validated_data_result_rl);
        product_details = (LinearLayout) view.findViewById(R.id.product_details);
        validated_data_result_rl = (RelativeLayout) view.findViewById(R.id.validated_data_result_rl);
        product_icon_doc = (AppCompatImageView) view.findViewById(R.id.product_icon_doc);
        product_name_model_tv = (AppCompatTextView) view.findViewById(R.id.product_name_model_tv);
        product_serial_no_edittext = (MaterialEditText) view.findViewById(R.id.product_serial_no_edittext);
        purchase_date_et = (MaterialEditText) view.findViewById(R.id.purchase_date_et);
        // The purchase date starts as today in dd-MM-yyyy.
        purchase_date_et.setText(DateUtil.convertTimeInMillisToDateStr(Calendar.getInstance().getTimeInMillis(), "dd-MM-yyyy"));
        purchase_date_iv = (AppCompatImageView) view.findViewById(R.id.purchase_date_iv);
        clear_purchase_date_iv = (AppCompatImageView) view.findViewById(R.id.clear_purchase_date_iv);
        purchase_amount_edittext = (MaterialEditText) view.findViewById(R.id.purchase_amount_edittext);
        amount_paid_edittext = (MaterialEditText) view.findViewById(R.id.amount_paid_edittext);

        generate_invoice_iv = (View) view.findViewById(R.id.generate_invoice_iv_1);
        warranty_till_date_et = (MaterialEditText) view.findViewById(R.id.warranty_till_date_et);
        generate_invoice_rl = (RelativeLayout) view.findViewById(R.id.generate_invoice_rl);
        attach_invoice_cv = (CardView) view.findViewById(R.id.attach_invoice_cv);
        attach_invoice_rl = (RelativeLayout) view.findViewById(R.id.attach_invoice_rl);
        dkIssueType = (RadioGroup) view.findViewById(R.id.dk_issue_rg);
        // Edit mode hides the mode switch, so an edited kit stays in manual mode.
        if (((IssueDigitalKitActivity) getActivity()).isEditDkCalled()) {
            dkIssueType.setVisibility(View.GONE);
    }
        attach_invoice_add_edit_rl = (RelativeLayout) view.findViewById(R.id.attach_invoice_add_edit_rl);
        attach_invoice_add_edit_iv = (AppCompatImageView) view.findViewById(R.id.attach_invoice_add_edit_iv);
        edit_attached_invoice_iv = (AppCompatImageView) view.findViewById(R.id.edit_attached_invoice_iv);
        generate_invoice_cv = (CardView) view.findViewById(R.id.generate_invoice_cv);
        save_button = (TypefaceButton) view.findViewById(R.id.save_button);
        document_main_ll = (LinearLayout) view.findViewById(R.id.document_main_ll);
        document_pending_tv = (AppCompatTextView) view.findViewById(R.id.document_pending_tv);
        invoice_document_card_view = (CardView) view.findViewById(R.id.invoice_document_card_view);
        upload_invoice_cardview = (CardView) view.findViewById(R.id.upload_invoice_cardview);
        uplaod_invoice_ll = (LinearLayout) view.findViewById(R.id.uplaod_invoice_ll);
        uploadInvoiceDkIssue = (RadioButton) view.findViewById(R.id.upload_invoice_rb);
        upload_invoice_success_iv = (AppCompatImageView) view.findViewById(R.id.upload_invoice_success_iv);
        upload_invoice_copy_iv =  (AppCompatImageView) view.findViewById(R.id.upload_invoice_copy_iv);
        upload_invoice_add_iv =  (AppCompatImageView) view.findViewById(R.id.upload_invoice_add_iv);
        upload_invoice_copy_delete_iv =  (AppCompatImageView) view.findViewById(R.id.upload_invoice_copy_delete_iv);
        warranty_document_card_view = (CardView) view.findViewById(R.id.warranty_document_card_view);
        invoice_add_iv = (AppCompatImageView) view.findViewById(R.id.invoice_add_iv);
        warranty_add_iv = (AppCompatImageView) view.findViewById(R.id.warranty_add_iv);
        invoice_copy_iv = (AppCompatImageView) view.findViewById(R.id.invoice_copy_iv);
        invoice_copy_tv = (AppCompatTextView) view.findViewById(R.id.invoice_copy_tv);
        upload_invoice_copy_tv= (AppCompatTextView) view.findViewById(R.id.upload_invoice_copy_tv);
        invoice_copy_delete_iv = (AppCompatImageView) view.findViewById(R.id.invoice_copy_delete_iv);
        // Needs invoice_add_iv and generate_invoice_iv, both found above.
        handleCaptureOrBrowseAndAttachInvoiceCopy();
        warranty_copy_iv = (AppCompatImageView) view.findViewById(R.id.warranty_copy_iv);
        warranty_copy_tv = (AppCompatTextView) view.findViewById(R.id.warranty_copy_tv);
        warranty_copy_delete_iv = (AppCompatImageView) view.findViewById(R.id.warranty_copy_delete_iv);
        warranty_success_iv = (AppCompatImageView) view.findViewById(R.id.warranty_success_iv);
        invoice_success_iv = (AppCompatImageView) view.findViewById(R.id.invoice_success_iv);
        warranty_success_iv.setVisibility(View.GONE);
        invoice_success_iv.setVisibility(View.GONE);
        dkIssueMaunal = (RadioButton) view.findViewById(R.id.create_invoice_rb);
        handleCaptureAndAttachWarrantyCopy();
        // This also sets generate_invoice_iv's click listener, replacing the earlier one with the
        // same action.
        handleDKIssueInvoiceCopy();
        ((BaseFragmentActivity)getActivity()).removeEditTextError(product_serial_no_edittext);

        // Events list
        eventsRv = (RecyclerView) view.findViewById(R.id.events_rv);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        eventsRv.setLayoutManager(layoutManager);
        eventsRv.setHasFixedSize(false);
        eventsRv.setNestedScrollingEnabled(true);
        // Gap passed to VerticalSpaceItemDecoration between event rows.
        int verticalSpaceHeight = 13;
        eventsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(verticalSpaceHeight));
        eventLL = (ViewGroup) view.findViewById(R.id.event_ll);
        eventTitleTv = (AppCompatTextView) view.findViewById(R.id.event_title_tv);
        eventRunsTv = (AppCompatTextView) view.findViewById(R.id.event_runs_at_tv);
        return view;
    }

    // Attaching warranty copies
    private void handleCaptureAndAttachWarrantyCopy() {
        // Also called after a warranty delete to restore the card's add action.
        warranty_document_card_view.setOnClickListener(attach_warranty_onclick_listener);
    }


    private void handleCaptureOrBrowseAndAttachInvoiceCopy() {
        // Also run again after an invoice delete to restore the add and generate actions.
        invoice_add_iv.setOnClickListener(attach_invoice_onclick_listener);

        generate_invoice_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setonGenerateInvoiceListener();
            }
        });
    }

    private void handleDKIssueInvoiceCopy() {
        upload_invoice_add_iv.setOnClickListener(upload_dk_issue_invoice_onclick_listener);

        generate_invoice_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setonGenerateInvoiceListener();
            }
        });
    }

    ///// Start generate Invoice////////Start  capture and attach invoice copy///////////////


    public void captureOrBrowseDocument(int documentType, String documentTypeStr) {
        // Stores the type for updateImage, then offers only library and camera, which is why the
        // view and delete callbacks stay empty.
        this.documentType = documentType;
        this.documentTypeString = documentTypeStr;
        DialogPlusCommon dialogPlusCommon = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {
            @Override
            public void proceedWithPhotoCapture() {
                capturePhoto();
            }

            @Override
            public void proceedWithBrowse() {
                browseFile();
            }

            @Override
            public void deleteCapturedDocument() {

            }

            @Override
            public void viewPhotoClicked() {

            }
        });

        dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
        dialogPlusCommon.show();
    }


    public void showInvoiceDocsOptions() {
        // Sets the invoice type and opens the same picker as the other rows.
        documentType = DocumentType.INVOICE.getCode();
        documentTypeString = DocumentType.INVOICE.getText();
        captureOrBrowseDocument(documentType, documentTypeString);
    }

    /**
     * Drops the document stored under documentTypeCode; a null map or unknown code does nothing. When
     * isInserted is set and an equal document is already in the kit, that entry is kept but marked
     * DELETED. A failed database delete is only logged, and the map entry is removed anyway.
     */
    public void removeDocument(int documentTypeCode, boolean isInserted) {
        if (dkInvoiceDocumentsList != null && dkInvoiceDocumentsList.containsKey(documentTypeCode)) {
            // isInserted needs digitalKitModel; the kit's copy is found through equals and marked
            // DELETED rather than removed.
            if(isInserted && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().contains(dkInvoiceDocumentsList.get(documentTypeCode))) {
                digitalKitModel.getDocumentModel().get(digitalKitModel.getDocumentModel().indexOf(dkInvoiceDocumentsList.get(documentTypeCode))).setDocumentStatus(Status.DELETED.getCode());
            }
            // Only documents with a GUID are also deleted from the local database, by document id.
            if(dkInvoiceDocumentsList.get(documentTypeCode).getGuid()!=null && dkInvoiceDocumentsList.get(documentTypeCode).getGuid().length() > 0){
                try {
                    DocumentManagementAction documentManagementAction = new DocumentManagementAction();
                    documentManagementAction.deleteDocumentFromDB(dkInvoiceDocumentsList.get(documentTypeCode).getDocumentId());
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
            }
            dkInvoiceDocumentsList.remove(documentTypeCode);
        }
    }

    /**
     * Posts the invoice scan copy to digitalKit/uploadInvoiceScanCopy. Success records the
     * analytics event and shows the success alert; a network or server failure shows the
     * issue-failed alert.
     */
    private void initiateIssueTemporaryDk(){
        ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(), "Issue Digital Experience Card is in progress...");
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                e.printStackTrace();
                String errorMessage = getResources().getString(R.string.digital_kit_issue_failed);
                AlertUtil.showAlert(getActivity(), title, errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseJson, List<ErrorMessage> errors, String message) {
                dismissProgressDialog();
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                if(result==RestCall.Result.FAILED || result==RestCall.Result.EXCEPTION){
                    String errorMessage = getResources().getString(R.string.digital_kit_issue_failed);
                    AlertUtil.showAlert(getActivity(), title, errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    try {
                        LOG.d(TAG, "" + responseJson);
                        // A parse failure is only printed; no alert is shown and the loaders are
                        // already closed.
                        InvoiceScanCopyModelResponse response = JSONAdaptor.fromJSON(responseJson, InvoiceScanCopyModelResponse.class);
                        response.getMessage();
                        new MixPanelUtils().issueDECSuccessful();
                        showSuccessAlert("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try{
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(invoiceScanCopyModel);
            // A serialization or parameter error here is only printed.
            restCall.post(getActivity(), false, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/digitalKit/uploadInvoiceScanCopy", JSONAdaptor.toJSON(invoiceScanCopyModel));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the currency code, then starts updateDigitalKit in edit mode or issueDigitalKit
     * otherwise, with this fragment as the listener.
     */
    public void initiateDigitalKitIssue() {
        try {
            // The currency code comes from the business profile table for the current user; a null
            // result uses the literal default.
            String currencyCode = BusinessProfileTable.getStringColumnValue(BusinessProfileTable.COLUMN_CURRENCY_CODE, BusinessProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            digitalKitModel.setCurrencyCode(currencyCode == null ?"20b9": currencyCode);
            if((((IssueDigitalKitActivity) getActivity()).isEditDkCalled())) {
                 digitalKitModel.setUserGuid(Application.getInstance().getUserProfileUserIdOrGuid());
                 // The kit is placed in DorbevioApplication before either action starts. The action
                 // is handed only this listener, and its result comes back through onActionResult.
                 DorbevioApplication.setModelToTakeAction(digitalKitModel);
                 new DigitalKitOperationAction().updateDigitalKit(this);
             } else {
                 DorbevioApplication.setModelToTakeAction(digitalKitModel);
                 new DigitalKitOperationAction().issueDigitalKit(this);
             }
        } catch (DorbevioException e) {
            e.printStackTrace();
            // A DorbevioException from either step is shown as an alert.
            AlertUtil.showAlert(getActivity(), title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

     /* ---------------------------------------------------------------
	 * Validates the details entered before issuing the digital kit
	 * ---------------------------------------------------------------*/
    private String validateDigitalKitDetails() {
        // Returns the first failing rule's message, or null when all rules pass.
        String customerName = EditTextUtils.getText(customer_name_edittext);
        String errorMessage = null;

        // Order of checks: name, name rules, mobile present, length limit, no whitespace, phone
        // pattern without dots, model, warranty, serial rules, matched product. E.g. "98 76" fails
        // on whitespace before the pattern check.
        if (customerName.length() == 0) {
            errorMessage = getResources().getString(R.string.please_enter_name);
        } else if (!Validator.isBusinessNameValid(customerName)) {
            errorMessage = getResources().getString(R.string.name_validation_hint);
        } else if (EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
            errorMessage = getResources().getString(R.string.please_enter_mobile_number);
        } else if (EditTextUtils.getText(customer_mobile_number_edittext).length() > getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
            errorMessage = getResources().getString(R.string.mobile_number_max_count);
        } else if(!EditTextUtils.isEmpty(customer_mobile_number_edittext) && !EditTextUtils.getText(customer_mobile_number_edittext).matches("\\S+")){
            errorMessage = getResources().getString(R.string.whitespace_not_allowed);
        } else if ((!EditTextUtils.isEmpty(customer_mobile_number_edittext) && !Patterns.PHONE.matcher(EditTextUtils.getText(customer_mobile_number_edittext)).matches()) || EditTextUtils.getText(customer_mobile_number_edittext).contains(".")) {
            errorMessage = getResources().getString(R.string.invalid_mobile_number);
        } else if (EditTextUtils.isEmpty(selectModelEt)) {
            errorMessage = getResources().getString(R.string.please_select_model_number);
        } else if (EditTextUtils.isEmpty(warranty_till_date_et)) {
            errorMessage = getResources().getString(R.string.please_select_warranty_period);
        } else if (!EditTextUtils.isEmpty(product_serial_no_edittext) && EditTextUtils.isStartsWithSpecialChar(EditTextUtils.getText(product_serial_no_edittext))) {
            errorMessage = getResources().getString(R.string.product_serial_number_should_not_start_with_special_character);
        } else if (!EditTextUtils.isEmpty(product_serial_no_edittext) && !EditTextUtils.isAlphaNumericExists(EditTextUtils.getText(product_serial_no_edittext))) {
            errorMessage = getResources().getString(R.string.product_serial_number_should_not_contain_only_special_character);
        } else if (!EditTextUtils.isEmpty(selectModelEt) && selectedProductModel==null) {
            // Model text alone is not enough; it must map to a searched or added product.
            errorMessage = getResources().getString(R.string.please_select_valid_Model_Number);
        }
        return errorMessage;
    }

    /**
     * Upload-mode check: the same customer rules but with person-name validation, and at least one
     * attachment instead of product fields.
     */
    private String validateDKUploadInvoice(){
        String customerName = EditTextUtils.getText(customer_name_edittext);
        String errorMessage = null;

        if (customerName.length() == 0) {
            errorMessage = getResources().getString(R.string.please_enter_name);
        } else if (!Validator.isPersonNameValid(customerName)) {
            errorMessage = getResources().getString(R.string.name_validation_hint);
        } else if (EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
            errorMessage = getResources().getString(R.string.please_enter_mobile_number);
        } else if (EditTextUtils.getText(customer_mobile_number_edittext).length() > getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
            errorMessage = getResources().getString(R.string.mobile_number_max_count);
        } else if(!EditTextUtils.isEmpty(customer_mobile_number_edittext) && !EditTextUtils.getText(customer_mobile_number_edittext).matches("\\S+")){
            errorMessage = getResources().getString(R.string.whitespace_not_allowed);
        } else if ((!EditTextUtils.isEmpty(customer_mobile_number_edittext) && !Patterns.PHONE.matcher(EditTextUtils.getText(customer_mobile_number_edittext)).matches()) || EditTextUtils.getText(customer_mobile_number_edittext).contains(".")) {
            errorMessage = getResources().getString(R.string.invalid_mobile_number);
        } else if(dkInvoiceDocumentsList==null || dkInvoiceDocumentsList.size() == 0){
            errorMessage = getString(R.string.please_upload_invoice);
        }
        return errorMessage;
    }

    /* ---------------------------------------------------------------
	 * Get Action results from Backend to perform operation
	 * ---------------------------------------------------------------*/
    @Override
    public void onActionResult(final ActionResult result, final String message) {
        // The outcome is decided by the type of the model currently held in DorbevioApplication, not
        // by the message. ProductModel means product details were loaded. SyncModel means the
        // master sync finished. DigitalKitModel, any other type or null means the kit was issued
        // or updated. Nothing happens once the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both progress dialogs close before any outcome is handled.
                    dismissProgressDialog();
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    if (result == ActionResult.SUCCESS) {
                        try {
                            MessageModel messageModel = DorbevioApplication.getModelToTakeActions();
                            // ProductModel: product details arrived. The details section is filled
                            // as in handleGetProductDetails, except that the product's warranty is
                            // written whenever it has one.
                            if(messageModel!= null && messageModel instanceof ProductModel) {
                                selectedProductModel = null;
                                selectedProductModel = (ProductModel)messageModel;
                                if(selectedProductModel!=null){
                                    refreshLayoutAndData(View.VISIBLE);
                                    if (selectedProductModel.getDocuments()!= null && selectedProductModel.getDocuments().size() > 0) {
                                        List<DocumentModel> documentsActiveList = selectedProductModel.getDocuments();
                                        for (DocumentModel documentModel : documentsActiveList) {
                                            if (documentModel != null && documentModel.getDocumentTypes().get(0) == DocumentType.PRODUCT.getCode() && documentModel.getDocumentPath() != null) {
                                                Glide.with(getActivity()).asBitmap().load(documentModel.getDocumentPath()).apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)).into(product_icon_doc);
                                            }
                                        }
                                    }
                                    StringBuilder builder = new StringBuilder();
                                    if (selectedProductModel.getModel() != null) {
                                        builder.append(selectedProductModel.getModel());
                                        if (selectedProductModel.getManufacturerName() != null) {
                                            builder.append(" - " + selectedProductModel.getManufacturerName());
                                        }
                                    } else if (selectedProductModel.getManufacturerName() != null) {
                                        builder.append(selectedProductModel.getManufacturerName());
                                    }
                                    product_name_model_tv.setText(builder.toString());

                                    // A warranty of 0 or more is prefilled and a negative one is
                                    // ignored. The edited kit's value below then overrides it once.
                                    if (selectedProductModel.getWarrantyPeriod() != null && selectedProductModel.getWarrantyPeriod() > -1) {
                                        warranty_till_date_et.setText(String.valueOf(selectedProductModel.getWarrantyPeriod()));
                                    }
                                    // Prefill the warranty period from the edited kit's data
                                    if(isEditPrefillPending && digitalKitModel != null && digitalKitModel.getWarrantyPeriod()!= null && digitalKitModel.getWarrantyPeriod()>-1){
                                        // Cleared first so the kit's warranty is applied to one
                                        // product result only.
                                        isEditPrefillPending = false;
                                        warranty_till_date_et.setText(Integer.toString(digitalKitModel.getWarrantyPeriod()));
                                    }
                                }
                            } else if(messageModel!= null && messageModel instanceof DigitalKitModel) {
                                // DigitalKitModel: the issue or update finished.
                                isDigitalKitIssued = true;
                                showSuccessAlert(message);
                            } else if(messageModel!=null && messageModel instanceof SyncModel){
                                // SyncModel after adding a model: the label is looked up in
                                // queryModels and its details shown, and a label absent from
                                // queryModels yields null. Without a new model the sync ends the
                                // flow at the dashboard.
                                if(isNewModelAdded){
                                    isNewModelAdded = false;
                                    ProductModel productModel = getProductByModelName(queryModels, selectedModel);
                                    handleGetProductDetails(productModel);
                                } else{
                                    moveToDashboard();
                                }
                            } else {
                                // Any other or null shared model, or an error reading it, counts
                                // as a finished issue.
                                isDigitalKitIssued = true;
                                showSuccessAlert(message);
                            }
                        } catch (DorbevioException e) {
                            e.printStackTrace();
                            isDigitalKitIssued = true;
                            showSuccessAlert(message);
                        }
                    } else if (result == ActionResult.FAILED) {
                        // FAILED hides the details and clears the new-model flag; other results
                        // such as EXCEPTION only close the loaders.
                        refreshLayoutAndData(View.GONE);
                        if(isNewModelAdded){
                            isNewModelAdded = false;
                        }
                        if (getActivity() != null) {
                            try {
                                MessageModel messageModel = DorbevioApplication.getModelToTakeActions();
                                if(messageModel == null || !(messageModel instanceof ProductModel)) {
                                    String errorMessage = getResources().getString(R.string.digital_kit_issue_failed);

                                    if(((IssueDigitalKitActivity) getActivity()).isEditDkCalled())
                                        errorMessage = getResources().getString(R.string.digital_kit_update_failed);

                                    // The action's message is preferred over the default failure
                                    // text.
                                    AlertUtil.showAlert(getActivity(), title, message != null ? message : errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                                } else {
                                    moveToDashboard();
                                }
                            } catch (DorbevioException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Pressing OK replaces the shared model with a plain MessageModel before starting the master
     * sync. Without that, the sync result would still find the previous ProductModel or
     * DigitalKitModel in DorbevioApplication and be routed as that kind of result. The SyncModel
     * result then leads to the dashboard, or to the new model's details when isNewModelAdded is
     * set. If the sync cannot be started, it goes straight to the dashboard.
     */
    private void showSuccessAlert(final String message){
        // Only the positive button acts: it swaps the shared model and starts the master sync.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    // Reset the model to take action and synchronize master data
                    DorbevioApplication.setModelToTakeAction(new MessageModel());
                    try{
                        ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.gethering_info));
                        MasterDataAction masterDataAction = new MasterDataAction();
                        masterDataAction.performSyncMaster(IssueDigitalKitFragment.this);
                    } catch (DorbevioException e){
                        e.printStackTrace();
                        // If the sync cannot start, the flow goes straight to the dashboard.
                        moveToDashboard();
                    }
                }
            }
        };
        // The alert text is the fixed issued label, or the updated label in edit mode.
        String successAlertMessage = getResources().getString(R.string.digital_kit_issued);

        if(((IssueDigitalKitActivity) getActivity()).isEditDkCalled())
            successAlertMessage = getResources().getString(R.string.digital_kit_updated);
        AlertUtil.showAlert(getActivity(), title, successAlertMessage, getString(R.string.ok), clickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
    }

    /**
     * Opens the dashboard with CLEAR_TOP, so an existing dashboard on the back stack is brought
     * forward with the activities above it cleared, then finishes the host.
     */
    private void moveToDashboard(){
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Sets the details section visibility and resets the icon and name label, on the UI thread and
     * only while attached.
     */
    private void refreshLayoutAndData(final int visibility){
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    validated_data_result_rl.setVisibility(visibility);
                    Glide.with(getActivity()).asBitmap().load(R.drawable.ic_documents).apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true)).into(product_icon_doc);
                    product_name_model_tv.setText("");
                }
            });
        }
    }

    /**
     * Only FAILED and EXCEPTION show alerts. A DorbevioException of type NO_DETAILS_AVAILABLE is
     * silent, and a null exception gets a generic server-error alert. An error while showing an
     * alert is itself shown as an alert.
     */
    @Override
    public void onActionResult(final ActionResult actionResult, final Exception exception) {
        // Only while attached; both loaders close before an alert is chosen.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    try{
                        if(actionResult== ActionResult.FAILED || actionResult==ActionResult.EXCEPTION) {
                            if (exception == null) {
                                AlertUtil.showAlert(getActivity(), title, getResources().getString(R.string.failed_to_fetch_or_update_details), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                            } else {
                                if (exception instanceof DorbevioException) {
                                    if (((DorbevioException) exception).getErrorType() != DorbevioException.NO_DETAILS_AVAILABLE) {
                                        AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                                    }
                                } else {
                                    AlertUtil.showAlert(getActivity(), title, exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                }
                            }
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                        AlertUtil.showAlert(getActivity(), title, ex.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            });

        }
    }

    /**
     * Object-result variant: routed by the shared model's type like the message variant, but the
     * response itself is not read. After a new model's sync it shows the current
     * selectedProductModel instead of searching queryModels, and failures use only the default
     * texts.
     */
    @Override
    public void onActionResult(final ActionResult result, Object response) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dismissProgressDialog();
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    if (result == ActionResult.SUCCESS) {

                        try {
                            MessageModel requestModel = DorbevioApplication.getModelToTakeActions();

                            // ProductModel: same filling as the message variant, with the
                            // product's warranty written whenever it has one.
                            if (requestModel != null && requestModel instanceof ProductModel) {

                                selectedProductModel = null;
                                selectedProductModel = (ProductModel) requestModel;

                                if (selectedProductModel != null) {

                                    refreshLayoutAndData(View.VISIBLE);

                                    if (selectedProductModel.getDocuments() != null && selectedProductModel.getDocuments().size() > 0) {
                                        for (DocumentModel model : selectedProductModel.getDocuments()) {
                                            if (model != null && model.getDocumentTypes().get(0) == DocumentType.PRODUCT.getCode() && model.getDocumentPath() != null) {
                                                Glide.with(getActivity()).asBitmap().load(model.getDocumentPath())
                                                        .apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true))
                                                        .into(product_icon_doc);

                                            }
                                        }
                                    }

                                    StringBuilder builder = new StringBuilder();

                                    if (selectedProductModel.getModel() != null) {
                                        builder.append(selectedProductModel.getModel());
                                        if (selectedProductModel.getManufacturerName() != null) {
                                            builder.append(" - " + selectedProductModel.getManufacturerName());
                                        }
                                    } else if (selectedProductModel.getManufacturerName() != null) {
                                        builder.append(selectedProductModel.getManufacturerName());
                                    }
                                    product_name_model_tv.setText(builder.toString());

                                    if (selectedProductModel.getWarrantyPeriod() != null && selectedProductModel.getWarrantyPeriod() > -1) {
                                        warranty_till_date_et.setText(String.valueOf( selectedProductModel.getWarrantyPeriod()));
                                    }

                                    // A warranty value from the edited kit overrides the product's
                                    // value once. Clearing the flag means later refreshes show the
                                    // product's own period again.
                                    if (isEditPrefillPending && digitalKitModel != null && digitalKitModel.getWarrantyPeriod() != null && digitalKitModel.getWarrantyPeriod() > -1) {
                                        isEditPrefillPending = false;
                                        warranty_till_date_et.setText(Integer.toString(digitalKitModel.getWarrantyPeriod()));
                                    }
                                }
                            } else if (requestModel != null && requestModel instanceof DigitalKitModel) {
                                isDigitalKitIssued = true;
                                showSuccessAlert("");
                            } else if (requestModel != null && requestModel instanceof SyncModel) {
                                if (isNewModelAdded) {
                                    isNewModelAdded = false;
                                    // Here selectedProductModel is the product setNewAddedModel
                                    // stored.
                                    if (selectedProductModel != null) {
                                        handleGetProductDetails(selectedProductModel);
                                    }
                                } else {
                                    moveToDashboard();
                                }
                            } else {
                                // Any other or null shared model, or an error reading it, counts
                                // as a finished issue.
                                isDigitalKitIssued = true;
                                showSuccessAlert("");
                            }

                        } catch (DorbevioException e) {
                            e.printStackTrace();
                            isDigitalKitIssued = true;
                            showSuccessAlert("");
                        }

                    } else if (result == ActionResult.FAILED) {

                        refreshLayoutAndData(View.GONE);

                        if (isNewModelAdded) {
                            isNewModelAdded = false;
                        }

                        if (getActivity() != null) {
                            try {
                                // check whether error comes from product details
                                MessageModel modelToBeTreated = DorbevioApplication.getModelToTakeActions();
                                // A failure while loading a product leaves for the dashboard
                                // instead of alerting.
                                if (modelToBeTreated != null && modelToBeTreated instanceof ProductModel) {
                                    moveToDashboard();
                                } else {
                                    String messageToDisplay = getResources().getString(R.string.digital_kit_issue_failed);
                                    if (((IssueDigitalKitActivity) getActivity()).isEditDkCalled()) {
                                        messageToDisplay = getResources().getString(R.string.digital_kit_update_failed);
                                    }
                                    AlertUtil.showAlert(getActivity(), title, messageToDisplay, DialogIconCodes.DIALOG_FAILED.getIconCode());
                                }
                            } catch (DorbevioException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the host to show fragment 2; callers here publish the kit to DorbevioApplication first.
     */
    private void moveToInvoiceGenerateScreen() {
        ((IssueDigitalKitActivity) getActivity()).loadDesiredFragment(2);
    }

    /**
     * Looks an existing consumer up by dial code and mobile through user/findConsumer. A match
     * fills the kit's user, keeping the typed name when the match has none, and goes on to
     * syncAddress; every other outcome carries the typed name forward and opens the invoice
     * screen.
     */
    private void fetchConsumerDetails() {

        ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), "Fetching consumer details if exists..");
        final UserModel apiCallModel = new UserModel();
        // Request type 31 and skipUserId are sent as given.
        apiCallModel.setRequestType(31);
        apiCallModel.setSkipUserId(true);

        // The ISO code must be numeric. parseInt throws NumberFormatException otherwise, and only
        // IOException and DorbevioException are caught below.
        if (selectedCountryIsdCode != null && selectedCountryIsdCode.length() > 0) {
            apiCallModel.setIsdCode(Integer.parseInt(selectedCountryIsdCode));
        }

        if (!EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
            apiCallModel.setMobile(EditTextUtils.getText(customer_mobile_number_edittext));
        }

        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                // A network failure still opens the invoice screen with the typed details.
                carryForwardEnteredNameToIGS();
                moveToInvoiceGenerateScreen();
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> responseErrors, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    carryForwardEnteredNameToIGS();
                    moveToInvoiceGenerateScreen();
                    return;
                }
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                try {
                    LOG.d(TAG, "" + response);
                    UserModelFindResponse findResponse = JSONAdaptor.fromJSON(response, UserModelFindResponse.class);
                    // Only the first result is used when the count is above zero.
                    if (findResponse != null && findResponse.getCount() != null && findResponse.getCount() > 0) {
                        UserModel userModel = findResponse.getResults().get(0);
                        if (userModel != null) {

                            // keep the entered name when the found user has none
                            if (!EditTextUtils.isEmpty(customer_name_edittext)) {
                                // The typed name, capitalized, fills a missing or empty first
                                // name.
                                if (userModel.getFirstName() == null || (userModel.getFirstName() != null && userModel.getFirstName().length() == 0)) {
                                    userModel.setFirstName(EditTextUtils.capitalize(EditTextUtils.getText(customer_name_edittext)));
                                }
                            }

                            // The found user replaces any user on the kit, and the kit is
                            // published again before the address lookup.
                            digitalKitModel.setUserModelWithDetails(userModel);
                            DorbevioApplication.setModelToTakeAction(digitalKitModel);

                            // sync addresses for that users
                            syncAddress(digitalKitModel);

                        } else {
                            carryForwardEnteredNameToIGS();
                            moveToInvoiceGenerateScreen();
                        }
                    } else {
                        carryForwardEnteredNameToIGS();
                        moveToInvoiceGenerateScreen();
                    }

                } catch (Exception e) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    e.printStackTrace();
                    carryForwardEnteredNameToIGS();
                    moveToInvoiceGenerateScreen();
                }
            }
        });

        try {
            Application application = Application.getInstance();
            int applicationType = getResources().getInteger(R.integer.application_type);
            // The stored application type is brought in line with the resource value before it is
            // sent.
            if (application.getApplicationType() != applicationType) {
                application.setApplicationType(applicationType);
            }
            apiCallModel.setApplicationType(application.getApplicationType());
            apiCallModel.setDefaultLocale("en_US");
            apiCallModel.setTenantId(application.getTenantId());
            apiCallModel.setApplicationVersion(Application.getInstance().getVersionNumber());
            // A device id from MobileDeviceInfo.getMacAddr is added only when present.
            if (apiCallModel.getDeviceId() == null) {
                String deviceId = MobileDeviceInfo.getMacAddr();
                if (deviceId != null && deviceId.length() > 0) {
                    apiCallModel.setDeviceId(deviceId);
                }
            }
            restCall.post(getActivity(), false, "updating..", DorbevioApplication.getApplication().getBackendUrl() + "/user/findConsumer", JSONAdaptor.toJSON(apiCallModel));
        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            carryForwardEnteredNameToIGS();
            moveToInvoiceGenerateScreen();
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            carryForwardEnteredNameToIGS();
            moveToInvoiceGenerateScreen();
        }
    }

    /**
     * Puts a user built from the typed name, dial code and mobile on the kit and publishes it
     * again; with no typed name nothing changes.
     */
    private void carryForwardEnteredNameToIGS() {
        // carry forward the entered customer name
        if (!EditTextUtils.isEmpty(customer_name_edittext)) {
            if (digitalKitModel == null) {
                digitalKitModel = new DigitalKitModel();
            }
            UserModel tempUserModel = new UserModel();
            tempUserModel.setFirstName(EditTextUtils.capitalize(EditTextUtils.getText(customer_name_edittext)));
            // Needs a numeric dial code; Integer.valueOf throws otherwise.
            tempUserModel.setIsdCode(Integer.valueOf(selectedCountryIsdCode));
            tempUserModel.setMobile(customer_mobile_number_edittext.getText().toString());
            digitalKitModel.setUserModelWithDetails(tempUserModel);
            DorbevioApplication.setModelToTakeAction(digitalKitModel);
        }
    }

    /**
     * The address request built below replaces the shared model to take action. Every exit path
     * therefore sets the kit back as the model to take action before opening the invoice screen.
     */
    public void syncAddress(final DigitalKitModel digitalKitModel) {

        // Every callback publishes the kit again and opens the invoice screen, with or without
        // addresses.
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                DorbevioApplication.setModelToTakeAction(digitalKitModel);
                moveToInvoiceGenerateScreen();
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> responseErrors, String message) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);
                    moveToInvoiceGenerateScreen();
                    return;
                }

                try {

                    AddressModelFindResponse addressModelResponse = JSONAdaptor.fromJSON(response, AddressModelFindResponse.class);
                    List<AddressModel> addressList = addressModelResponse.getResults();

                    // An empty or missing address list leaves the user without addresses.
                    if (addressList != null && addressList.size() > 0) {
                        digitalKitModel.getUserModelWithDetails().setAddress(addressList);
                        // set default address of user
                        if (addressList != null && addressList.size() > 0) {
                            AddressModel defaultAddress = null;
                            // Default address: the first USER_PROFILE_DEFAULT entry, else the
                            // first in the list; e.g. [other, default, default] picks the second.
                            for (AddressModel addressModel : addressList) {
                                if (addressModel.getAddressType() != null && addressModel.getAddressType().intValue() == AddressType.USER_PROFILE_DEFAULT.getCode().intValue()) {
                                    defaultAddress = addressModel;
                                    break;
                                }
                            }
                            if (defaultAddress == null) {
                                defaultAddress = addressList.get(0);
                            }
                            if (defaultAddress != null) {
                                digitalKitModel.getUserModelWithDetails().setDefaultAddress(defaultAddress);
                            }
                        }

                        DorbevioApplication.setModelToTakeAction(digitalKitModel);
                        moveToInvoiceGenerateScreen();
                    } else {
                        DorbevioApplication.setModelToTakeAction(digitalKitModel);
                        moveToInvoiceGenerateScreen();
                    }

                } catch (DorbevioException e) {
                    e.printStackTrace();
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);
                    moveToInvoiceGenerateScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);
                    moveToInvoiceGenerateScreen();
                }
            }
        });

        try {

            // prepare request
            AddressModel addressModel = new AddressModel();
            DorbevioApplication.setModelToTakeAction(addressModel);

            UserManagementAction mAction = new UserManagementAction();
            mAction.addCommonRequestParameters(addressModel);

            // Addresses are requested for the consumer found by fetchConsumerDetails, by its GUID.
            String guid = digitalKitModel.getUserModelWithDetails().getGuid();
            addressModel.setUserId(guid);

            restCall.post(getActivity(), true, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/user/findUserAddress", JSONAdaptor.toJSON(addressModel));
        } catch (IOException e) {
            e.printStackTrace();
            DorbevioApplication.setModelToTakeAction(digitalKitModel);
            moveToInvoiceGenerateScreen();
        } catch (DorbevioException e) {
            e.printStackTrace();
            DorbevioApplication.setModelToTakeAction(digitalKitModel);
            moveToInvoiceGenerateScreen();
        }
    }

    /**
     * Delayed generate flow for the generate icon: after DELAY_TIME it validates, copies date and
     * amounts into the kit, publishes it and opens the invoice screen, looking up the consumer
     * first when online with a mobile.
     */
    void setonGenerateInvoiceListener() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String errorMessage = validateDigitalKitDetails();

                if (errorMessage != null) {
                    AlertUtil.showAlert(getActivity(), title, errorMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return;
                }

                if (selectedProductModel == null) {
                    AlertUtil.showAlert(getActivity(), title, "Product details required to fill and generate invoice.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return;
                }

                if (digitalKitModel == null) {
                    digitalKitModel = new DigitalKitModel();
                }

                // parse purchase date
                if (!EditTextUtils.isEmpty(purchase_date_et)) {
                    digitalKitModel.setPurchaseDate(DateUtil.getDateTimeInMillis(EditTextUtils.getText(purchase_date_et), "dd-MM-yyyy"));
                }

                // As in the touch listener: symbol text is converted, a lone symbol is skipped,
                // and plain text is parsed.
                if (!EditTextUtils.isEmpty(purchase_amount_edittext)) {
                    String amountPurchased = EditTextUtils.getText(purchase_amount_edittext);

                    if (amountPurchased.contains(Util.getCurrencySymbol())) {
                        if (amountPurchased.length() > 1) {
                            digitalKitModel.setAmount(Util.getDoubleFromCurrencyString(amountPurchased));
                        }
                    } else {
                        digitalKitModel.setAmount(Double.parseDouble(amountPurchased));
                    }
                }

                if (!EditTextUtils.isEmpty(amount_paid_edittext)) {
                    String amountPaid = EditTextUtils.getText(amount_paid_edittext);

                    if (amountPaid.contains(Util.getCurrencySymbol())) {
                        if (amountPaid.length() > 1) {
                            if (digitalKitModel.getDigitalKitInvoiceModel() == null) {
                                digitalKitModel.setDigitalKitInvoiceModel(new DigitalKitInvoiceModel());
                            }
                            digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(Util.getDoubleFromCurrencyString(amountPaid));
                        }
                    } else {
                        if (digitalKitModel.getDigitalKitInvoiceModel() == null) {
                            digitalKitModel.setDigitalKitInvoiceModel(new DigitalKitInvoiceModel());
                        }
                        digitalKitModel.getDigitalKitInvoiceModel().setTotalAmount(Double.parseDouble(amountPaid));
                    }

                }

                digitalKitModel.setSelectedProductModel(selectedProductModel);
                DorbevioApplication.setModelToTakeAction(digitalKitModel);

                NetworkInfo activeNetworkInfo = ((BaseFragmentActivity) getActivity()).mSystemService.getActiveNetworkInfo();
                if (activeNetworkInfo == null) {
                    carryForwardEnteredNameToIGS();
                    moveToInvoiceGenerateScreen();
                } else {
                    if (!EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
                        fetchConsumerDetails();
                    } else {
                        carryForwardEnteredNameToIGS();
                        moveToInvoiceGenerateScreen();
                    }
                }
            }
        }, DELAY_TIME);
    }

    /**
     * @param modelNumber model number with which product needs to be searched
     * @param isContinue  whether a progress dialog is shown while searching
     */
    private void getProductModels(final String modelNumber, boolean isContinue) {
        // Searches products whose model matches the text, first page of 10. Results go to
        // updateUIWithProductModels; an empty or missing result offers to add a product; errors
        // show alerts.
        if (isContinue) {
            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), "Fetching products. Please wait...");
        }

        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setPropertyName("model");
        searchCriteria.setPropertyValue(modelNumber);
        List<SearchCriteria> searchCriterias = new ArrayList<>();
        searchCriterias.add(searchCriteria);
        entitySearchRequest.setSearchCriteriaList(searchCriterias);
        entitySearchRequest.setPageNumber(1);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSkipPagination(false);

        RestCall productModelsRestCall = new RestCall();
        productModelsRestCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result code, String response,
                                   List<ErrorMessage> errorMessages,
                                   String errorMessage) {
                // A failed result is expected to carry at least one error message.
                if (code == RestCall.Result.FAILED || code == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), title, errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    try {
                        LOG.d(TAG, "" + response);
                        ProductModelFindResponse productModelFindResponse = JSONAdaptor.fromJSON(response, ProductModelFindResponse.class);
                        if (productModelFindResponse != null) {
                            List<ProductModel> productModels = productModelFindResponse.getResults();
                            if (productModels != null && productModels.size() > 0) {
                                updateUIWithProductModels(productModels);
                            } else {
                                showAddProductDialog();
                            }
                        } else {
                            showAddProductDialog();
                        }
                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            }
        });

        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(entitySearchRequest);
            productModelsRestCall.post(getActivity(), false, "Fetching products. Please wait...", DorbevioApplication.getApplication().getBackendUrl() + "/product/searchModelNo", JSONAdaptor.toJSON(entitySearchRequest));
        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Updates list of models in UI
     *
     * @param productModels models found by the search
     */
    private void updateUIWithProductModels(final List<ProductModel> productModels) {
        // Replaces queryModels and modelsArray with the new results on the UI thread and opens the
        // picker.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (productModels != null && productModels.size() > 0) {
                    queryModels = new ArrayList<>();
                    queryModels.addAll(productModels);
                    // Labels are "model - manufacturer", so product M1 from Maker is listed as "M1
                    // - Maker".
                    modelsArray = new String[queryModels.size()];
                    for (int index = 0; index < queryModels.size(); index++) {
                        ProductModel productModel = queryModels.get(index);
                        modelsArray[index] = productModel.getModel() + " - " + productModel.getManufacturerName();
                    }

                    if (modelsArray != null && modelsArray.length > 0) {
                        showModelNumbersMasterData();
                    } else {
                        OnClickListener addProductOnClickListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialogPlus, View v) {
                                switch (v.getId()) {
                                    case R.id.negative_btn:
                                        dialogPlus.dismiss();
                                        break;
                                    case R.id.positive_btn:
                                        dialogPlus.dismiss();
                                        Intent addProductIntent = new Intent(getActivity(), AddProductActivity.class);
                                        addProductIntent.putExtra("isAddNewModel", true);
                                        isNewModelAdded = true;
                                        getActivity().startActivityForResult(addProductIntent, IssueDigitalKitActivity.ADD_NEW_MODEL);
                                        break;
                                }

                            }
                        };


                        AlertUtil.showAlert(getActivity(), title, getActivity().getResources().getString(R.string.add_model_msg), getActivity().getResources().getString(R.string.add_label),
                                getActivity().getResources().getString(R.string.cancel), addProductOnClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());


                    }
                } else {
                    showAddProductDialog();

                }
            }
        });
    }

    /**
     * returns ProductModel from passed list of products and on the basis of selectedModel name
     *
     * @param productModels  passed list of models
     * @param selectedModel name on the basis of which product should be returned
     * @return the matching model, or null if none matches
     */
    private ProductModel getProductByModelName(List<ProductModel> productModels, final String selectedModel) {
        // Splits the label on " - ": part 0 must equal the model and part 1 the manufacturer. The
        // label must contain the separator, and the first match wins.
        ProductModel productModel = null;
        if (productModels != null) {
            Optional<ProductModel> productModelOptional = FluentIterable.from(productModels).firstMatch(new Predicate<ProductModel>() {
                @Override
                public boolean apply(ProductModel modal) {
                    return (modal.getModel().equals(selectedModel.split(" - ")[0])) && (modal.getManufacturerName().equals(selectedModel.split(" - ")[1]));
                }
            });
            if (productModelOptional.isPresent()) {
                productModel = productModelOptional.get();
            }
        }
        return productModel;
    }

    /**
     * Offers to add a product when no model matched; confirming opens AddProductActivity with the
     * typed model and sets isNewModelAdded.
     */
    void showAddProductDialog() {
        OnClickListener addProductOnClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialogPlus, View v) {
                switch (v.getId()) {
                    case R.id.negative_btn:
                        dialogPlus.dismiss();
                        break;
                    case R.id.positive_btn:
                        dialogPlus.dismiss();
                        Intent addProductIntent = new Intent(getActivity(), AddProductActivity.class);

                        addProductIntent.putExtra("isAddNewModel", true);
                        isNewModelAdded = true;
                        addProductIntent.putExtra("selectedModel", EditTextUtils.getText(selectModelEt));
                        // The activity's startActivityForResult is called, not the fragment's, so
                        // the result comes to the activity's
                        // onActivityResult.
                        getActivity().startActivityForResult(addProductIntent, IssueDigitalKitActivity.ADD_NEW_MODEL);
                        break;
                }

            }
        };

        AlertUtil.showAlert(getActivity(), title, getActivity().getResources().getString(R.string.add_model_msg), getActivity().getResources().getString(R.string.add_label),
                getActivity().getResources().getString(R.string.cancel), addProductOnClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
    }

    /**
     * Bundle results are ignored.
     */
    @Override
    public void onActionResult(DorbevioActionListener.ActionResult result, Bundle bundle) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {
    }

    /**
     * Returns true with no checks.
     */
    @Override
    boolean setDataToModelAndProceed() {
        return true;
    }

    @Override
    public void updateProgressMesage(String message) {
    }

    /**
     * Delete action for the invoice row. The constructor fixes the file path, whether the invoice
     * was generated, and the edit flag when the handler is created; the work runs only on the
     * confirm dialog's positive button.
     */
    class DeleteAttachedInvoice implements View.OnClickListener {

        private String mFilePath;
        private boolean isGeneratedInvoice, isEditDk;

        DeleteAttachedInvoice(final String mFilePath, final boolean isGeneratedInvoice, final boolean isEditDk) {
            this.mFilePath = mFilePath;
            this.isGeneratedInvoice = isGeneratedInvoice;
            this.isEditDk = isEditDk;

        }

        @Override
        public void onClick(View v) {
            // Deleting attached files
            OnClickListener deleteAttachmentListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialogPlus, View v) {
                    switch (v.getId()) {
                        case R.id.negative_btn:
                            dialogPlus.dismiss();
                            break;
                        case R.id.positive_btn:
                            dialogPlus.dismiss();

                            // A generated invoice has no file: unlock the amounts and drop the
                            // invoice model, so the next save adds no generated document.
                            if (isGeneratedInvoice) {
                                amount_paid_edittext.setFocusable(true);
                                purchase_amount_edittext.setEnabled(true);
                                purchase_amount_edittext.setFocusable(true);
                                amount_paid_edittext.setEnabled(true);
                                digitalKitModel.setDigitalKitInvoiceModel(null);

                            } else {
                                // A picked file is deleted and its map entry removed; with no
                                // file, edit mode still removes the registered server copy.
                                if (mFilePath != null && new File(mFilePath).exists()) {
                                    FileUtil.deleteFile(new File(mFilePath));

                                    removeDocument(DocumentType.INVOICE.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                                } else if (isEditDk) {
                                    removeDocument(DocumentType.INVOICE.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                                }

                            }

                            // Reinitializing UI
                            invoice_copy_tv.setText(getActivity().getResources().getString(R.string.invoice_copy_call_caps));
                            // The row returns to its empty state and its add and generate actions
                            // are rewired.
                            invoice_copy_delete_iv.setVisibility(View.INVISIBLE);
                            invoice_success_iv.setVisibility(View.GONE);
                            invoice_add_iv.setVisibility(View.VISIBLE);
                            generate_invoice_iv.setVisibility(View.VISIBLE);
                            handleCaptureOrBrowseAndAttachInvoiceCopy();
                            break;
                    }

                }
            };
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte),
                    getResources().getString(R.string.delete_attachment_message),
                   getResources().getString(R.string.delete), getResources().getString(R.string.cancel), deleteAttachmentListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
        }
    }

    /**
     * Delete action for the upload-mode invoice: only an existing local file leads to deletion and
     * map removal, and the row is reset either way.
     */
    class DeleteDKIssueInvoice implements View.OnClickListener {
        private String mFilePath;
        private boolean isGeneratedInvoice, isEditDk;

        DeleteDKIssueInvoice(final String mFilePath, final boolean isGeneratedInvoice, final boolean isEditDk) {
            this.mFilePath = mFilePath;
            this.isGeneratedInvoice = isGeneratedInvoice;
            this.isEditDk = isEditDk;

        }

        @Override
        public void onClick(View v) {
            // Deleting attached files
            OnClickListener deleteAttachmentListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialogPlus, View v) {
                    switch (v.getId()) {
                        case R.id.negative_btn:
                            dialogPlus.dismiss();
                            break;
                        case R.id.positive_btn:
                            dialogPlus.dismiss();

                            if (mFilePath != null && new File(mFilePath).exists()) {
                                FileUtil.deleteFile(new File(mFilePath));
                                removeDocument(DocumentType.DK_TEMP_INVOICE.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                            }
                            // Reinitializing UI
                            upload_invoice_copy_tv.setText(getActivity().getResources().getString(R.string.invoice_copy_call_caps));
                            upload_invoice_copy_delete_iv.setVisibility(View.INVISIBLE);
                            upload_invoice_success_iv.setVisibility(View.GONE);
                            upload_invoice_add_iv.setVisibility(View.VISIBLE);
                            // This rewires the invoice row's actions; the upload add icon keeps
                            // the listener set in initView.
                            handleCaptureOrBrowseAndAttachInvoiceCopy();
                            break;
                    }

                }
            };
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte),
                   getResources().getString(R.string.delete_attachment_message),
                    getResources().getString(R.string.delete), getResources().getString(R.string.cancel), deleteAttachmentListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
        }
    }

     /**
      * Delete action for the warranty row; in edit mode with no local file it removes the server
      * copy and unlocks both amount fields.
      */
     class DeleteAttachedDocument implements View.OnClickListener {
        private String mFilePath;
        private boolean isEditDk;

         DeleteAttachedDocument(final String mFilePath, final boolean isEditDk) {
            this.mFilePath = mFilePath;
            this.isEditDk = isEditDk;
        }

        @Override
        public void onClick(View v) {
            // Deleting attached files
            OnClickListener deleteAttachmentListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialogPlus, View v) {
                    switch (v.getId()) {
                        case R.id.negative_btn:
                            dialogPlus.dismiss();
                            break;
                        case R.id.positive_btn:
                            dialogPlus.dismiss();

                            if (mFilePath != null && new File(mFilePath).exists()) {
                                FileUtil.deleteFile(new File(mFilePath));
                                removeDocument(DocumentType.DOCUMENTS.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                            } else if (isEditDk) {
                                removeDocument(DocumentType.DOCUMENTS.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                                amount_paid_edittext.setEnabled(true);
                                purchase_amount_edittext.setEnabled(true);

                            }

                            // Reinitializing UI
                            warranty_copy_tv.setText(getActivity().getResources().getString(R.string.warranty_copy_call_caps));
                            warranty_copy_delete_iv.setVisibility(View.INVISIBLE);
                            warranty_success_iv.setVisibility(View.GONE);
                            warranty_add_iv.setVisibility(View.VISIBLE);

                            // Restores the card's add action after the reset.
                            handleCaptureAndAttachWarrantyCopy();
                            break;
                    }
                }
            };
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte),
                  getResources().getString(R.string.delete_attachment_message),
                    getResources().getString(R.string.delete), getResources().getString(R.string.cancel), deleteAttachmentListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
        }
    }
}//end class
