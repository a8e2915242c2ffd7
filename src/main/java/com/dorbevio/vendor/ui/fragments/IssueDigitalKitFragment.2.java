package com.dorbevio.vendor.ui.fragments;

import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.CountriesAdap;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment issues a digital kit; it attaches or deletes an invoice document, picks a
 * customer's dial code, and tracks local files and server documents separately.
 */
public class IssueDigitalKitFragment extends BaseAbstractFragment implements View.OnClickListener,
        DorbevioActionListener {

    private DigitalKitModel digitalKitModel;

    private String title = "";


    /**
     * This is the path of the attached document; null or empty means none. It may be a local file
     * path or a server URL.
     */
    private String tempBusinessLogoFilePath;

    /**
     * This is an index into digitalKitModel's document list for the server document on screen; -1
     * means no server document is selected.
     */
    private int serverInvoiceDocumentIndex = -1;

    private int documentType;
    private String documentTypeString;

    /**
     * This is set once a server document has been marked DELETED in digitalKitModel's list.
     */
    private boolean serverInvoiceDocumentUpdatedAsDelete;

    private List<String> countryCodesList;

    private AppCompatImageView attach_invoice_add_edit_iv;
    private CardView generate_invoice_cv;

    private RelativeLayout attach_invoice_add_edit_rl, attach_invoice_rl;


    /**
     * This holds invoice documents keyed by Integer; local deletes remove only key 0.
     */
    private HashMap<Integer, DocumentModel> dkInvoiceDocumentsList;


    View.OnTouchListener attachInvoiceOnClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // The dialog opens only on ACTION_DOWN, so one tap opens it once rather than again on
            // move or up events.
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
                        // path goes on to viewProfilePic.
                        if (tempBusinessLogoFilePath == null || (tempBusinessLogoFilePath != null && tempBusinessLogoFilePath.length() == 0)) {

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

                                @Override
                                public void deleteCapturedDocument() {

                                    if (tempBusinessLogoFilePath != null) {
                                        File file = new File(tempBusinessLogoFilePath);
                                        if (file.exists()) {
                                            FileUtil.deleteFile(file);

                                            // Any path containing "http" or passing Util.isValid
                                            // takes the server-document branch, even after a local
                                            // file was deleted.
                                            if ((tempBusinessLogoFilePath != null && (tempBusinessLogoFilePath.contains("http") || tempBusinessLogoFilePath.contains("https")) || (Util.isValid(tempBusinessLogoFilePath)))) {

                                                // serverInvoiceDocumentIndex must be below the
                                                // document list size; this condition checks only
                                                // that the list is non-empty and the index is
                                                // non-negative.
                                                if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0 && serverInvoiceDocumentIndex >= 0) {
                                                    DocumentModel docModel = digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex);
                                                    // The server entry stays in the list with DELETED
                                                    // status rather than being removed, and the flag
                                                    // below records that this happened.
                                                    docModel.setDocumentStatus(Status.DELETED.getCode());
                                                    digitalKitModel.getDocumentModel().set(serverInvoiceDocumentIndex, docModel);
                                                    serverInvoiceDocumentUpdatedAsDelete = true;
                                                }
                                            }
                                            // These resets return to the "nothing attached" state:
                                            // the index goes to -1, the path to null, the
                                            // preference to -1, the icon to the default, and the
                                            // attach views are shown again.
                                            serverInvoiceDocumentIndex = -1;
                                            tempBusinessLogoFilePath = null;
                                            selectedPreference = -1;
                                            attach_invoice_add_edit_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                                            generate_invoice_cv.setVisibility(View.VISIBLE);
                                            attach_invoice_rl.setVisibility(View.VISIBLE);
                                            attach_invoice_add_edit_rl.setVisibility(View.GONE);
                                        } else {
                                            if ((tempBusinessLogoFilePath != null && (tempBusinessLogoFilePath.contains("http") || tempBusinessLogoFilePath.contains("https")) || (Util.isValid(tempBusinessLogoFilePath)))) {
                                                // With no server index held, nothing is reset and no
                                                // toast is shown, so the attached state and views
                                                // stay as they were.
                                                if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0 && serverInvoiceDocumentIndex >= 0) {
                                                    DocumentModel docModel = digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex);
                                                    docModel.setDocumentStatus(Status.DELETED.getCode());
                                                    digitalKitModel.getDocumentModel().set(serverInvoiceDocumentIndex, docModel);
                                                    serverInvoiceDocumentIndex = -1;
                                                    tempBusinessLogoFilePath = null;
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
                            // This runs only when no path is held, so this second dialog always
                            // offers library and camera options, never view or delete.
                            if (tempBusinessLogoFilePath != null && tempBusinessLogoFilePath.length() > 0) {
                                dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                            } else {
                                dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                            }
                            dialogPlusCommon.show();

                        } else {
                            viewProfilePic();
                        }
                    }

                    @Override
                    public void deleteCapturedDocument() {
                        if (tempBusinessLogoFilePath != null) {
                            File file = new File(tempBusinessLogoFilePath);
                            if (file.exists()) {
                                // Deleting the local file comes first; the server-document check
                                // that follows works only on the path string, which is still set
                                // here.
                                FileUtil.deleteFile(file);
                                if ((tempBusinessLogoFilePath != null && (tempBusinessLogoFilePath.contains("http") || tempBusinessLogoFilePath.contains("https")) || (Util.isValid(tempBusinessLogoFilePath)))) {
                                    if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0 && serverInvoiceDocumentIndex >= 0) {
                                        DocumentModel docModel = digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex);
                                        docModel.setDocumentStatus(Status.DELETED.getCode());
                                        digitalKitModel.getDocumentModel().set(serverInvoiceDocumentIndex, docModel);
                                        serverInvoiceDocumentUpdatedAsDelete = true;
                                    }
                                } else {
                                    // The map is keyed by Integer, so remove(0) drops the entry
                                    // under key 0, not the first entry in iteration order; other
                                    // keys stay.
                                    if (dkInvoiceDocumentsList != null && dkInvoiceDocumentsList.size() > 0) {
                                        dkInvoiceDocumentsList.remove(0);
                                    }
                                }
                                // These resets run whenever a file existed on disk, whether or not
                                // a server entry was marked.
                                serverInvoiceDocumentIndex = -1;
                                tempBusinessLogoFilePath = null;
                                selectedPreference = -1;
                                attach_invoice_add_edit_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));

                                generate_invoice_cv.setVisibility(View.VISIBLE);
                                attach_invoice_rl.setVisibility(View.VISIBLE);
                                attach_invoice_add_edit_rl.setVisibility(View.GONE);
                            } else {
                                // The path is not on disk, so only a server document can be
                                // removed, and only when an index is held.
                                if ((tempBusinessLogoFilePath != null && (tempBusinessLogoFilePath.contains("http") || tempBusinessLogoFilePath.contains("https")) || (Util.isValid(tempBusinessLogoFilePath)))) {
                                    if (digitalKitModel != null && digitalKitModel.getDocumentModel() != null && digitalKitModel.getDocumentModel().size() > 0 && serverInvoiceDocumentIndex >= 0) {
                                        DocumentModel docModel = digitalKitModel.getDocumentModel().get(serverInvoiceDocumentIndex);
                                        docModel.setDocumentStatus(Status.DELETED.getCode());
                                        digitalKitModel.getDocumentModel().set(serverInvoiceDocumentIndex, docModel);
                                        serverInvoiceDocumentIndex = -1;
                                        tempBusinessLogoFilePath = null;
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
                // The dialog options follow the held path: with a document, view and delete;
                // without one, choose from the library or take a photo.
                if (tempBusinessLogoFilePath != null && tempBusinessLogoFilePath.length() > 0) {
                    dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT});
                } else {
                    dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
                }
                dialogPlusCommon.show();
            }
            // Returning false leaves the touch unconsumed, so the view's own touch and click
            // handling still runs.
            return false;
        }
    };

    /**
     * A value of -1 means no preference is selected; every successful delete resets it to -1.
     */
    private int selectedPreference = -1;


    View.OnClickListener attach_warranty_onclick_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // documentType and documentTypeString are shared fields, so each button tap overwrites
            // them and they hold the type of the most recent tap.
            documentType = DocumentType.DOCUMENTS.getCode();
            documentTypeString = DocumentType.DOCUMENTS.getText();
            captureOrBrowseDocument(documentType, documentTypeString);
        }
    };


    View.OnClickListener attach_invoice_onclick_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            documentType = DocumentType.INVOICE.getCode();
            documentTypeString = DocumentType.INVOICE.getText();
            showInvoiceDocsOptions();
        }
    };

    View.OnClickListener upload_dk_issue_invoice_onclick_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            documentType = DocumentType.DK_TEMP_INVOICE.getCode();
            documentTypeString = DocumentType.DK_TEMP_INVOICE.getText();
            captureOrBrowseDocument(documentType, documentTypeString);
        }
    };


    private int DELAY_TIME = 500;


    private DialogPlus countriesDialog;

    View.OnTouchListener selectedCountryCodeOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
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
                View view = countriesDialog.getHolderView();
                final AppCompatEditText searchableET = (AppCompatEditText) view.findViewById(R.id.searchable_et);
                final AppCompatTextView noResultTV = (AppCompatTextView) view.findViewById(R.id.no_result_tv);
                final RecyclerView countryLV = (RecyclerView) view.findViewById(R.id.country_lv);

                // A new adapter is built on every tap and bound to this dialog's search field,
                // no-result view and the dialog itself, which it is given to dismiss.
                adapter = new CountriesAdap(getActivity(), countryCodesList, searchableET, noResultTV, countriesDialog);
                countryLV.setAdapter(adapter);
                countryLV.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter.setOnItemClickListener(new CountriesAdap.CountryClickListener() {
                    @Override
                    public void onCountryClick(View view, int position, String arr[]) {
                        AppCompatTextView flagTV = (AppCompatTextView) view.findViewById(R.id.flag_tv);
                        AppCompatTextView countryNameTV = (AppCompatTextView) view.findViewById(R.id.country_name_tv);
                        customer_mobile_number_country_code_edittext.setText(flagTV.getText());
                        // The flag drawable name is arr[1] trimmed and lower-cased, e.g. " Ab "
                        // gives "drawable/ab"; getIdentifier returns 0 if no such drawable exists,
                        // and 0 leaves the left side without an image.
                        String drawableName = arr[1].trim().toLowerCase();
                        int flagID = getActivity().getResources().getIdentifier("drawable/" + drawableName, null, getActivity().getPackageName());
                        customer_mobile_number_country_code_edittext.setCompoundDrawablesWithIntrinsicBounds(flagID, 0, R.drawable.ic_dropdown_arrow_dummy, 0);
                        Log.d("CountryISOCode", "" + arr[0]);
                        String dialCode = arr[0];
                        // This replaces the flag text set above, so the field ends up with only
                        // the dial code, e.g. arr[0] "91" gives "+91".
                        customer_mobile_number_country_code_edittext.setText("");
                        customer_mobile_number_country_code_edittext.setText("+" + dialCode);
                        // This holds the dial code from arr[0] without the "+", not the value in
                        // arr[1].
                        selectedCountryISOCode = dialCode;
                        customer_mobile_number_country_code_edittext.invalidate();
                        ((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
                        countriesDialog.dismiss();
                    }
                });

            }
            // Returning false leaves the touch unconsumed, as in the attach listener.
            return false;
        }
    };


    private CountriesAdap adapter;

    private MaterialEditText customer_mobile_number_country_code_edittext;

    private String selectedCountryISOCode;

}
