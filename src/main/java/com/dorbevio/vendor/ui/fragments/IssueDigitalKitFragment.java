package com.dorbevio.vendor.ui.fragments;

import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.model.InvoiceScanCopyModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DigitalKitInvoiceModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.custom.adapters.CountriesAdap;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterWithKeyValueDialog;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import java.util.HashMap;
import java.util.List;

public class IssueDigitalKitFragment extends BaseAbstractFragment implements View.OnClickListener, DorbevioActionListener {
    public static final String DIALOG_MODEL_TITLE = "Select Model";
    public static final String TAG = IssueDigitalKitFragment.class.getName();
    private CountriesAdap adapter;
    private MaterialEditText amount_paid_edittext;
    private AppCompatImageView attach_invoice_add_edit_iv;
    private RelativeLayout attach_invoice_add_edit_rl;
    private CardView attach_invoice_cv;
    private RelativeLayout attach_invoice_rl;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private HashMap<String, String> countriesCodesMap;
    private DialogPlus countriesDialog;
    private List<String> countryCodesList;
    private MaterialEditText customer_mobile_number_country_code_edittext;
    private MaterialEditText customer_mobile_number_edittext;
    private MaterialEditText customer_name_edittext;
    private DigitalKitModel digitalKitModel;
    private HashMap<Integer, DocumentModel> dkInvoiceDocumentsList;
    private RadioButton dkIssueMaunal;
    private RadioGroup dkIssueType;
    SyncModel businessProfileDetails;
    private RadioButton uploadInvoiceDkIssue;

    private LinearLayout uplaod_invoice_ll;
    private List<DocumentModel> documentModelList;
    private int documentType;
    private String documentTypeString;
    private LinearLayout document_main_ll;
    private AppCompatTextView document_pending_tv;
    private AppCompatImageView edit_attached_invoice_iv;
    private ViewGroup eventLL;
    private AppCompatTextView eventRunsTv;
    private AppCompatTextView eventTitleTv;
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
    private boolean isDigitalKitIssued;
    private boolean isModelNo;
    private boolean isPopupDataCalled;
    private String[] modelsArray;
    private LinearLayout product_details;
    private AppCompatImageView product_icon_doc;
    private AppCompatTextView product_name_model_tv;
    private MaterialEditText product_serial_no_edittext;
    private MaterialEditText purchase_amount_edittext;
    private MaterialEditText purchase_date_et;
    private AppCompatImageView purchase_date_iv;
    private List<ProductModel> queryModels;
    private TypefaceButton save_button;
    private MaterialEditText selectModelEt;
    private CommonSearchFilterWithKeyValueDialog selectProductModelDialog;
    private String selectedCountryISOCode;
    private String selectedModel;
    private ProductModel selectedProductModel;
    private String tempBusinessLogoFilePath;
    private RelativeLayout validated_data_result_rl;
    private AppCompatImageView warranty_add_iv;
    private AppCompatImageView warranty_copy_delete_iv;
    private AppCompatImageView warranty_copy_iv;
    private AppCompatTextView warranty_copy_tv;
    private CardView warranty_document_card_view;
    private AppCompatImageView warranty_success_iv;
    private MaterialEditText warranty_till_date_et;
    private String title = "";
    private AppCompatImageView clear_purchase_date_iv;

    private AppCompatImageView upload_invoice_add_iv;
    private CardView upload_invoice_cardview;
    private AppCompatImageView upload_invoice_copy_delete_iv;
    private AppCompatImageView upload_invoice_copy_iv;
    private AppCompatTextView upload_invoice_copy_tv;
    private AppCompatImageView upload_invoice_success_iv;
    private boolean serverInvoiceDocumentUpdatedAsDelete;
    private int serverInvoiceDocumentIndex = -1;

    /**
     * Validates the entered kit details, then fills the shared model and moves toward invoice
     * generation.
     */
    View.OnTouchListener generateInvoiceOnClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // All work runs only on ACTION_DOWN, so each press triggers one validation and
            // navigation attempt rather than one per move or up event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Field validation errors are shown before the missing-product check, so the user
                // sees input problems first.
                String errorMsg = isDigitalKitDetailsValid();
                if (errorMsg != null) {
                    AlertUtil.showAlert(getActivity(), title, errorMsg, DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else if (selectedProductModel == null) {
                    AlertUtil.showAlert(getActivity(), title, "Product details required to fill and generate invoice.", DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    // The model is reused across presses. Fields below are written only when their
                    // input is non-empty, so clearing an input does not reset a value stored by an
                    // earlier press.
                    if (digitalKitModel == null)
                        digitalKitModel = new DigitalKitModel();
                    if (!EditTextUtils.isEmpty(purchase_date_et)) {
                        String dateStr = EditTextUtils.getText(purchase_date_et);
                        // The purchase date is parsed with the day-month-year pattern used by the
                        // date field.
                        digitalKitModel.setPurchaseDate(DateUtil.getDateTimeInMillis(dateStr, "dd-MM-yyyy"));
                    }

                    if (!EditTextUtils.isEmpty(purchase_amount_edittext)) {
                        String purchaseAmount = EditTextUtils.getText(purchase_amount_edittext);
                        if (purchaseAmount.contains(Util.getCurrencySymbol())) {
                            // A value of one character that contains the currency symbol is
                            // treated as having no amount, and the model keeps whatever amount it
                            // already held.
                            if (purchaseAmount.length() > 1)
                                digitalKitModel.setAmount(Util.getDoubleFromCurrencyString(purchaseAmount));
                        } else {
                            // Text without the currency symbol must parse as a plain number;
                            // otherwise Double.parseDouble throws NumberFormatException out of
                            // this handler.
                            digitalKitModel.setAmount(Double.parseDouble(purchaseAmount));
                        }
                    }

                    if (!EditTextUtils.isEmpty(amount_paid_edittext)) {
                        String totalInvoiceAmount = EditTextUtils.getText(amount_paid_edittext);
                        if (totalInvoiceAmount.contains(Util.getCurrencySymbol())) {
                            if (totalInvoiceAmount.length() > 1) {
                                // The invoice sub-model is created only when a total amount is
                                // about to be stored, so it stays null when the amount field is
                                // empty.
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

                    digitalKitModel.setSelectedProductModel(selectedProductModel);
                    // The model is published before the network check so that every branch below,
                    // lookup or direct navigation, works from the same completed model.
                    DorbevioApplication.setModelToTakeAction(digitalKitModel);

                    // The cast requires the hosting activity to be a BaseFragmentActivity. A null
                    // NetworkInfo means no active connection, so the consumer lookup is skipped
                    // and the typed name is carried forward.
                    NetworkInfo ni = ((BaseFragmentActivity) getActivity()).mSystemService.getActiveNetworkInfo();
                    if (ni == null) {
                        carryForwardEnteredNameToIGS();
                        moveToInvoiceGenerateScreen();
                    } else {
                        // The consumer lookup needs a mobile number; without one the flow
                        // continues offline-style with the entered name.
                        if (!EditTextUtils.isEmpty(customer_mobile_number_edittext)) {
                            fetchConsumerDetails();
                        } else {
                            carryForwardEnteredNameToIGS();
                            moveToInvoiceGenerateScreen();
                        }
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the view and any click listener
            // still get this and the later events of the gesture.
            return false;
        }
    };
}
