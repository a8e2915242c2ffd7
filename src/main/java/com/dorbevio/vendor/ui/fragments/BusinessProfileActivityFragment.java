/*
 * Runs a vendor's business profile form. onCreate starts a master sync, and when the sync reports
 * back, the stored profile and its documents are read and used to fill the name, address, contact,
 * tax, time zone and three image slots. Each slot's current document is kept in
 * documentModelHashMap, keyed by document type code. Server documents the user removes move to
 * deletedDocuments, so a save can still send them with DELETED status. A picked file is copied by
 * one background task and turned into a slot model by a second; both read the shared fields
 * documentType and businessLogoFilePath. Saving validates the form, copies it into the shared
 * SyncModel, posts it as JSON, and on success stores the reply and starts another sync.
 */
package com.dorbevio.vendor.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.ContactModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.SyncModelReponse;
import com.dorbevio.vendor.model.newapis.TaxConfigModel;
import com.dorbevio.vendor.model.newapis.TimeZoneModel;
import com.dorbevio.vendor.model.newapis.enums.AddressType;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.placepicker.LocationPickerActivity;
import com.dorbevio.vendor.ui.action.DocumentManagementAction;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.AddEditAddressDialog;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.CountriesAdap;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.BusinessProfileActivity;
import com.dorbevio.vendor.ui.screens.ChangeEmailIdActivity;
import com.dorbevio.vendor.ui.screens.ChangeMobileNumberActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.PermissionsUtils;
import com.dorbevio.vendor.ui.util.UserPermissionDeniedCallBack;
import com.dorbevio.vendor.ui.util.Validator;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;

/**
 * Business profile editor. It fills the form from the locally stored profile after a master sync,
 * edits the name, address, tax, time zone and three document slots (logo, sample invoice, shop
 * image), and posts the whole SyncModel to the server. Sync and store results come back through
 * the DorbevioActionListener callbacks.
 */
public class BusinessProfileActivityFragment extends BaseAbstractFragment implements DorbevioActionListener {

    /**
     * Log tag used when the server's reply to a profile update is logged; it is the fully
     * qualified class name.
     */
    public static final String TAG = BusinessProfileActivityFragment.class.getName();
    /**
     * Add and edit containers come in pairs, one pair per document slot plus one for the address.
     * As a slot fills or empties, the code shows one container of the pair and hides the other.
     */
    private RelativeLayout view_edit_address_rl, add_new_address_rl, edit_shop_image_rl,
            add_sample_invoice_rl, edit_sample_invoice_rl, add_business_logo_rl, edit_business_logo_rl,
            use_my_current_location_rl, add_or_use_my_current_location_rl, add_shop_image_logo_rl;

    private TypefaceButton save_button;
    /**
     * Open the separate change screens for mobile number and email, because initUI makes those two
     * text fields non-focusable and non-clickable.
     */
    private AppCompatImageView mobileNumberEditIv,email_id_edit_iv;
    private MaterialEditText business_name_edittext, mobile_number_country_code_edittext,
            email_id_edittext, tax_type_number_edittext, add_default_value_edittext;
    private TextInputEditText mobile_number_edittext;
    /**
     * Preview images for the logo, sample invoice and shop image slots, and the edit icons that
     * reopen each slot's chooser dialog. edit_address_img opens the permission-gated place picker.
     */
    private AppCompatImageView business_logo_iv, sample_invoicelogo_iv, edit_business_logo_iv,
            edit_sample_invoice_iv, image_shop_iv, edit_image_shop_iv, edit_address_img;
    /**
     * Tax type choice. The checked button's label string becomes the tax config name on save, and
     * the check handler uses it to pick the tax number hint.
     */
    private AppCompatRadioButton rb_vat, rb_gst;
    /**
     * Shows the formatted address. Validation treats empty text here as a missing address,
     * whatever selectedAddress holds.
     */
    private AppCompatTextView business_address;
    /**
     * File name label shown in place of a preview when the sample invoice is a PDF.
     */
    private TextView invoice_copy_tv;
    /**
     * Absolute path of the last file copied by UpdateImage for whichever slot was active, not only
     * the logo. ProcessUpdatedBusinessLogo reads it to set the model's file path and Base64 data.
     */
    private String businessLogoFilePath;
    /**
     * isBusinessLogoUpdated is set by a successful copy or a server-document removal, and cleared
     * once the slot model is built. serverDocumentMarkedDeleted turns true after the first removal
     * of a document that is not on disk but has a usable path; after that, deleting a local file
     * also sets isBusinessLogoUpdated.
     */
    private boolean isBusinessLogoUpdated, serverDocumentMarkedDeleted;

    /**
     * Maps the first comma-separated part of each CountryCodes entry to the second part. It is
     * used when a stored ISD code is loaded, to find the flag drawable named after the lowercased
     * second part.
     */
    private HashMap<String, String> countriesCodesMap;
    /**
     * Behavior of the view with id bottom_sheet, forced to the expanded state in onCreateView.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Raw CountryCodes entries from the resource array. They feed countriesCodesMap and are also
     * handed whole to the country picker adapter.
     */
    private List<String> countryCodesList;
    /**
     * Adapter for the country picker, recreated each time the picker opens.
     */
    private CountriesAdap adapter;

    /**
     * The profile being edited. The sync callback loads it from local storage, the save handler
     * creates an empty one if nothing was loaded, and the save handler then fills it in place
     * before it is posted.
     */
    private SyncModel businessProfileDetails;
    /**
     * Current document per slot, keyed by document type code. loadDataIfExists replaces this map
     * with the loaded profile's map, so the empty map made in onCreateView only lasts until data
     * arrives.
     */
    private HashMap<Integer, DocumentModel> documentModelHashMap;
    /**
     * Documents that were already on the server and were removed during this edit, stored with
     * DELETED status per type. A save sends them so the server can drop them. Documents still in
     * NEW status never land here.
     */
    private HashMap<Integer, DocumentModel> deletedDocuments;
    /**
     * The spinner lists every zone ID from TimeZone.getAvailableIDs. Selection is located with
     * indexOf on the same array, so the two must stay in step.
     */
    private MaterialSpinner timezoneSpinner;
    private ArrayAdapter<String> timezoneAdapter;
    private String[] timezonesArray;

    private RadioGroup tax_type_rg;

    /**
     * Model built for the active slot by ProcessUpdatedBusinessLogo or showSelectedBusinessLogo.
     * ProcessUpdatedBusinessLogo puts it into documentModelHashMap when it finishes without error.
     */
    private DocumentModel selectedDocument;
    /**
     * Slot chosen by the last click handled in addCaptureImageListner. The chooser callbacks, the
     * picker result, the copy task and the model task all read it later, so it must still name the
     * same slot when they run.
     */
    private int documentType;
    private String documentTypeString;
    /**
     * Address shown on screen and sent on save. It is set from the loaded profile or from the
     * add/edit address dialog.
     */
    private AddressModel selectedAddress;
    /**
     * Tax config that the save handler fills. When the profile already has a tax list, its first
     * entry is reused.
     */
    private TaxConfigModel selectedTaxConfigModel;
    private String selectedCountryIsdCode;

    /**
     * Starts as the device's default zone ID so the spinner preselects it. The spinner choice or
     * the loaded profile's zone replaces it later.
     */
    private String selectedTimezoneID = getUserTimezone().getID();
    /**
     * Returns the zone of Calendar.getInstance(), which is the device default. The offset
     * arithmetic does not change what is returned. For example, in a zone at UTC+5:30 without
     * daylight saving, the offset is 19,800,000 ms and the same zone object comes back.
     */
    private TimeZone getUserTimezone(){

        Calendar mCalendar = Calendar.getInstance();
        Long now = mCalendar.getTimeInMillis();

        TimeZone tz= mCalendar.getTimeZone();
        int offset = tz.getRawOffset();

        if (tz.inDaylightTime(new Date())) { // Satisfied only if daylight saving time is present
            offset = offset + tz.getDSTSavings();
        }
        // UTC compatible time, currently not used
        Long timeZoneCompatibleMills = now - offset;
        return tz;
    }

    /**
     * Click handler shared by the add containers and edit icons of all three slots. It records the
     * slot in documentType, then shows a chooser: library and camera when the slot has no path,
     * view and delete when it does. loadBusinessLogo also attaches it to the preview images.
     */
    View.OnClickListener addCaptureImageListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any view id not listed, including the preview images, returns without showing a
            // dialog, so documentType keeps its previous slot.
            switch (view.getId()) {
                case R.id.add_business_logo_rl:
                case R.id.edit_business_logo_iv:
                    documentType = DocumentType.CUSTOMER_LOGO.getCode();
                    documentTypeString = "TempBusinessLogo";
                    break;
                case R.id.add_sample_invoice_logo_rl:
                case R.id.edit_sample_invoice_logo_iv:
                    documentType = DocumentType.INVOICE_SAMPLE.getCode();
                    documentTypeString = "TempSampleInvoice";
                    break;
                case R.id.add_shop_image_logo_rl:
                case R.id.edit_shop_image_logo_iv:
                    documentType = DocumentType.ESTABLISHMENT_IMAGE.getCode();
                    documentTypeString = "TempShopImage";
                    break;
                default:
                    return;
            }


            // Callbacks from the chooser dialog. Which options appear is decided after
            // construction and before show().
            DialogPlusCommon dialogPlusCommon = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {

                @Override
                public void proceedWithBrowse() {
                    browseFile();
                }

                @Override
                public void proceedWithPhotoCapture() {
                    capturePhoto();
                }

                // With no model, or a model lacking both local and server paths, a second chooser
                // is shown instead of a viewer. Otherwise the document opens full screen, and
                // viewProfilePic downloads it first when only a remote path is known.
                @Override
                public void viewPhotoClicked() {
                    if (documentModelHashMap.get(documentType) == null
                            || (documentModelHashMap.get(documentType).getFilePath() == null && documentModelHashMap.get(documentType).getDocumentPath() == null))  {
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
                                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title),
                                        getResources().getString(R.string.profile_pic_not_available), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }

                            @Override
                            public void deleteCapturedDocument() {
                            }
                        });
                        // The fallback dialog uses the same rule as the outer one: a non-empty
                        // local file path offers view and delete, and anything else offers library
                        // and camera.
                        if (documentModelHashMap.get(documentType).getFilePath() != null && documentModelHashMap.get(documentType).getFilePath().length() > 0) {
                            dialogPlusCommon.setDialogViewRequired(DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT);
                        } else {
                            dialogPlusCommon.setDialogViewRequired(DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO);
                        }
                        dialogPlusCommon.show();
                    } else {
                        viewProfilePic(documentModelHashMap.get(documentType));
                    }
                }


                // Uses the local file path first and the server path otherwise. A file on disk is
                // deleted and the slot cleared. A path that is not on disk but contains "http" or
                // passes Util.isValid is treated as a server document. Any other case only shows a
                // toast.
                @Override
                public void deleteCapturedDocument() {
                    final DocumentModel documentModel = documentModelHashMap.get(documentType);
                    String filePath = null;
                    if (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0)
                        filePath = documentModel.getFilePath();
                    else
                        filePath = documentModel.getDocumentPath();
                    if (filePath != null) {
                        File imgFileDevice = new File(filePath);
                        if (imgFileDevice.exists()) {
                            FileUtil.deleteFile(imgFileDevice);
                            // Deleting a local file marks the profile as changed only if a server
                            // document was already removed earlier in this session.
                            if (serverDocumentMarkedDeleted) {
                                isBusinessLogoUpdated = true;
                            }
                            // Must come after the file deletion and before the views reset, so the
                            // slot map and deletedDocuments reflect the removal before the next
                            // save.
                            deleteDocumentFromList(documentType, documentModel);


                            if (documentType == DocumentType.CUSTOMER_LOGO.getCode()) {
                                business_logo_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                add_business_logo_rl.setVisibility(View.VISIBLE);
                                edit_business_logo_rl.setVisibility(View.GONE);
                            } else if (documentType == DocumentType.INVOICE_SAMPLE.getCode()) {
                                sample_invoicelogo_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                add_sample_invoice_rl.setVisibility(View.VISIBLE);
                                edit_sample_invoice_rl.setVisibility(View.GONE);
                            } else if (documentType == DocumentType.ESTABLISHMENT_IMAGE.getCode()) {
                                image_shop_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                add_shop_image_logo_rl.setVisibility(View.VISIBLE);
                                edit_shop_image_rl.setVisibility(View.GONE);
                            }
                        } else {
                            // Any path containing "https" also contains "http", so the first test
                            // alone decides URLs. Util.isValid extends the case to whatever other
                            // paths it accepts.
                            if ((filePath != null && (filePath.contains("http") || filePath.contains("https"))) || Util.isValid(filePath)) {

                                deleteDocumentFromList(documentType, documentModel);
                                // Records that a server-side document was dropped; this changes
                                // how later local deletions set isBusinessLogoUpdated.
                                serverDocumentMarkedDeleted = true;
                                isBusinessLogoUpdated = true;
                                if (documentType == DocumentType.CUSTOMER_LOGO.getCode()) {
                                    business_logo_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                    add_business_logo_rl.setVisibility(View.VISIBLE);
                                    edit_business_logo_rl.setVisibility(View.GONE);
                                } else if (documentType == DocumentType.INVOICE_SAMPLE.getCode()) {
                                    sample_invoicelogo_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                    add_sample_invoice_rl.setVisibility(View.VISIBLE);
                                    edit_sample_invoice_rl.setVisibility(View.GONE);
                                } else if (documentType == DocumentType.ESTABLISHMENT_IMAGE.getCode()) {
                                    image_shop_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                    add_shop_image_logo_rl.setVisibility(View.VISIBLE);
                                    edit_shop_image_rl.setVisibility(View.GONE);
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
            // Chooses the outer dialog's options. A missing model, or one whose preferred path is
            // null or empty, gets library and camera. For example, a loaded server document with
            // an empty file path but a non-empty document path gets view and delete.
            DocumentModel documentModel = documentModelHashMap.get(documentType);
            if (documentModel == null) {
                dialogPlusCommon.setDialogViewRequired(DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO);
            } else {
                String filePath = null;
                if (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0)
                    filePath = documentModel.getFilePath();
                else
                    filePath = documentModel.getDocumentPath();
                if (filePath != null && filePath.length() > 0) {
                    dialogPlusCommon.setDialogViewRequired(DialogPlusCommonViewEnum.VIEW_DOCUMENT, DialogPlusCommonViewEnum.DELETE_DOCUMENT);
                } else
                    dialogPlusCommon.setDialogViewRequired(DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO);
            }
            dialogPlusCommon.show();
        }
    };

    /**
     * Removes a slot's document. A model still in NEW status was never uploaded, so it is simply
     * dropped. Any other status is switched to DELETED and kept in deletedDocuments so the next
     * save reports it. The local database row is deleted by document id; a failure there is only
     * printed, and the in-memory change stays.
     */
    private void deleteDocumentFromList(int documentType, DocumentModel documentModel) {
        // equals compares status values, so getDocumentStatus must be non-null for every model
        // passed in.
        if (!documentModel.getDocumentStatus().equals(Status.NEW.getCode())) {
            documentModel.setDocumentStatus(Status.DELETED.getCode());
            deletedDocuments.put(documentType, documentModel);
        }
        documentModelHashMap.remove(documentType);
        try {
            new DocumentManagementAction().deleteDocumentFromDB(documentModel.getDocumentId());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save flow. A validation message, or no active network, stops with an alert. Otherwise it
     * shows progress, copies the form into businessProfileDetails, packs the documents and calls
     * UpdateBusinessProfileDetails to post.
     */
    View.OnClickListener saveBusinessProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String validateError = isBusinessProfileDetailsValid();
            if (validateError != null) {
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), validateError, DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else if(mSystemService.getActiveNetworkInfo() == null) {
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.no_network_title), getResources()
                        .getString(R.string.no_network_message), DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else {

                ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.updating_business_profile));

                /* set mandatory fields here */
                if (businessProfileDetails == null) {
                    // With no loaded profile, a new SyncModel is posted that carries only what the
                    // form provides.
                    businessProfileDetails = new SyncModel();
                }
                // Applies the same capitalization as the name field's focus handler, so the saved
                // name matches what the field shows after losing focus.
                businessProfileDetails.setBusinessName(EditTextUtils.capitalize(EditTextUtils.getText(business_name_edittext))); /* 1. business name */
                businessProfileDetails.setBusinessAddress(selectedAddress); /* 2. business address */

                ContactModel contactModel = new ContactModel();
                contactModel.setMobile(EditTextUtils.getText(mobile_number_edittext)); /* 3. mobile */
                // When set, selectedCountryIsdCode holds digits. It comes from the loaded profile's
                // ISD code or from the country picker; with neither, no ISD code is sent.
                if (selectedCountryIsdCode != null)
                    contactModel.setIsdCode(Integer.parseInt(selectedCountryIsdCode)); /* 4. country code*/
                contactModel.setEmail(EditTextUtils.getText(email_id_edittext)); /* 4. email */
                businessProfileDetails.setContact(contactModel);
                // Reuses the profile's existing first tax config, so the fields the form does not
                // edit go back unchanged. A new config is made only when none was loaded.
                if (businessProfileDetails.getTaxConfig() != null && businessProfileDetails.getTaxConfig().size() > 0) {
                    selectedTaxConfigModel = businessProfileDetails.getTaxConfig().get(0);
                }
                if (selectedTaxConfigModel == null) {
                    selectedTaxConfigModel = new TaxConfigModel();
                }
                // The name saved is the label string itself. loadDataIfExists compares against the
                // same strings, ignoring case, to re-check the right button.
                if (rb_gst.isChecked()) { /* 5. tax_type */
                    selectedTaxConfigModel.setName(getResources().getString(R.string.gst_lbl));
                } else if (rb_vat.isChecked()) {
                    selectedTaxConfigModel.setName(getResources().getString(R.string.vat_lbl));
                }

                businessProfileDetails.setTaxNumber(EditTextUtils.getText(tax_type_number_edittext)); /* 5. tax_type - number */

                // The rate goes through Double to normalize it: "5" is sent as "5.0" and "12.50"
                // as "12.5". An empty field sends "0.0", but validation already requires a rate.
                if (!EditTextUtils.isEmpty(add_default_value_edittext)) {
                    String value = EditTextUtils.getText(add_default_value_edittext);
                    // handle case of first point as ".25" by prepending a
                    // zero before double parsing
                    if (value.startsWith(".")) {
                        value = value.replace(".", "0.");
                    }
                    selectedTaxConfigModel.setRate(Double.toString(Double.parseDouble(value))); /* 5. tax_type - value */
                } else {
                    selectedTaxConfigModel.setRate("0.0"); /* 5. tax_type - value */

                }


                // Any tax list the profile had is replaced by this single config.
                List<TaxConfigModel> taxConfigModels = new ArrayList<>();
                taxConfigModels.add(selectedTaxConfigModel);
                businessProfileDetails.setTaxConfig(taxConfigModels);


                // Skipped when no zone ID is known; the profile's earlier time zone value then
                // stays as it was.
                if (selectedTimezoneID != null && selectedTimezoneID.length() > 0) {

                    TimeZoneModel timeZoneModel = new TimeZoneModel();
                    timeZoneModel.setName(selectedTimezoneID);
                    businessProfileDetails.setTimeZones(timeZoneModel); /* 6. time zone */
                }


                // Validation has already required the invoice and shop image slots, so this block
                // always runs on a valid save. The logo travels in its own field and not in the
                // list. A current logo wins, then a deleted one so the server learns of the
                // removal, then null. It is taken out of both maps so it is not listed twice.
                if (documentModelHashMap != null && documentModelHashMap.size() > 0) {
                    if (documentModelHashMap.get(DocumentType.CUSTOMER_LOGO.getCode()) != null) {
                        businessProfileDetails.setBusinessLogo(documentModelHashMap.get(DocumentType.CUSTOMER_LOGO.getCode())); /* 7. business Logo */
                        documentModelHashMap.remove(DocumentType.CUSTOMER_LOGO.getCode());
                    } else if (deletedDocuments.get(DocumentType.CUSTOMER_LOGO.getCode()) != null) {
                        businessProfileDetails.setBusinessLogo(deletedDocuments.get(DocumentType.CUSTOMER_LOGO.getCode())); /* 7. business Logo */
                        deletedDocuments.remove(DocumentType.CUSTOMER_LOGO.getCode());
                    } else {
                        businessProfileDetails.setBusinessLogo(null); /* 7. business Logo = null */

                    }

                    List<DocumentModel> documentModelList = new ArrayList<DocumentModel>();
                    if (deletedDocuments.size() > 0) {
                        for (Map.Entry<Integer, DocumentModel> entry : deletedDocuments.entrySet()) {
                            // Deleted documents other than the logo are added only to slots that
                            // are now empty, so a replacement in the same slot takes precedence
                            // over the deletion of its predecessor.
                            if (entry.getKey() != DocumentType.CUSTOMER_LOGO.getCode()) {
                                if (!documentModelHashMap.containsKey(entry.getKey()))
                                    documentModelHashMap.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }

                    // The list takes the HashMap's iteration order, which is not the slot order.
                    if (documentModelHashMap.size() > 0) {
                        for (Map.Entry<Integer, DocumentModel> entry : documentModelHashMap.entrySet()) {
                            documentModelList.add(entry.getValue());
                        }
                    }

                    businessProfileDetails.setDocModelList(documentModelList); /* 8. documents */
                }
                // Clears the model's per-type map; the documents travel in the list and logo
                // fields set above.
                businessProfileDetails.setDocumentModelHashMap(null);

                UpdateBusinessProfileDetails();
            }
        }
    };
    /**
     * Folder for downloaded documents. It is read from preferences under the user's mobile number,
     * with the application's default folder for that number as the fallback. It is computed once,
     * when the fragment is constructed.
     */
    private String applicationUserFolderPath = AccessPreferences.get(DorbevioApplication.getContext(), Application.getInstance().getMobileNumber(), DorbevioApplication.getDefaultApplicationUserFolderPath(Application.getInstance().getMobileNumber()));

    /**
     * Shows progress and starts the master sync with this fragment as listener. The form is filled
     * only when the Object result callback runs. An exception thrown while starting is shown in an
     * alert.
     */
    public void syncAndUpdate() {

        try {
            ((BaseFragmentActivity) getActivity())
                    .showProgressDialog(getActivity(), getResources().getString(R.string.gethering_info));
            new MasterDataAction().performSyncMaster(this);
        } catch (DorbevioException e) {
            e.printStackTrace();
            AlertUtil.showAlert(getContext(), getResources().getString(R.string.app_name), e.getLocalizedMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getFragmentActivityInstance() != null) {
            // Pan mode keeps the focused field visible above the keyboard by shifting the window,
            // not by resizing the layout.
            getFragmentActivityInstance().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Started before the views exist. The result handler writes into views bound in
        // onCreateView, so it relies on the result arriving after that.
        syncAndUpdate();
    }

    private FragmentActivity getFragmentActivityInstance() {
        return getActivity();
    }

    /**
     * Creates the lookup maps, inflates and binds views, then wires the tax, rate, document, save
     * and time zone listeners. The document listeners and the save read documentModelHashMap and
     * deletedDocuments without null checks, so both maps must exist before any click.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_business_profile, container, false);
        countryCodesList = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));
        countriesCodesMap = new HashMap<>();
        documentModelHashMap = new HashMap<>();
        deletedDocuments = new HashMap<>();

        // Splits each entry at commas. The first part becomes the key and the second the value. An
        // entry without a comma throws ArrayIndexOutOfBoundsException and stops view creation.
        for (String s : countryCodesList) {
            String s_array[] = s.split(",");
            countriesCodesMap.put(s_array[0], s_array[1]);
        }
        View view = initUI(root);
        // BottomSheetBehavior.from throws if the view's layout params do not carry a
        // BottomSheetBehavior, so the layout must provide one on bottom_sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Switching tax type swaps the tax number hint and floating label and recolors the two
        // button labels. Text already typed in the number field is kept.
        tax_type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_vat:
                        tax_type_number_edittext.setHint(R.string.vat_number_mandatory_hint);
                        tax_type_number_edittext.setFloatingLabelText(getResources().getString(R.string.vat_number_hint));
                        rb_vat.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        rb_gst.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        break;
                    case R.id.rb_gst:
                        tax_type_number_edittext.setHint(R.string.gst_number_mandatory_hint);
                        tax_type_number_edittext.setFloatingLabelText(getResources().getString(R.string.gst_number_hint));
                        rb_vat.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        rb_gst.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        break;
                }
            }
        });

        // Checks the rate as it is typed. Only afterTextChanged acts.
        add_default_value_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!EditTextUtils.isEmpty(add_default_value_edittext)) {
                    String value = s.toString();
                    // handle case of first point as ".25" by prepending a
                    // zero before double parsing
                    if (value.startsWith(".")) {
                        value = value.replace(".", "0.");
                        // setText runs afterTextChanged again. The second pass sees "0.25", which
                        // no longer starts with a dot, so it does not loop. The selection moves
                        // the cursor back to the end.
                        add_default_value_edittext.setText(value);
                        add_default_value_edittext.setSelection(value.length());
                    }

                    // A rate above 100 sets an error on the field, and validation refuses the save
                    // while that error is set. For example, 100 passes and 100.5 is flagged.
                    double rate = Double.parseDouble(value);
                    if (rate > 100) {
                        add_default_value_edittext.setError(getResources().getString(R.string.tax_error_hint));
                    }
                }
            }
        });

        // All six add and edit controls share one listener; the clicked view's id tells it which
        // slot to use.
        add_business_logo_rl.setOnClickListener(addCaptureImageListner);
        edit_business_logo_iv.setOnClickListener(addCaptureImageListner);
        add_sample_invoice_rl.setOnClickListener(addCaptureImageListner);
        edit_sample_invoice_iv.setOnClickListener(addCaptureImageListner);
        add_shop_image_logo_rl.setOnClickListener(addCaptureImageListner);
        edit_image_shop_iv.setOnClickListener(addCaptureImageListner);
        save_button.setOnClickListener(saveBusinessProfile);


        // getAvailableIDs returns every zone ID the runtime knows, so the list can be long and
        // depends on the device.
        timezonesArray = TimeZone.getAvailableIDs();
        timezoneAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,timezonesArray);
        timezoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timezoneSpinner.setAdapter(timezoneAdapter);
        // indexOf gives -1 when the default ID is not in the list.
        timezoneSpinner.setSelection(Arrays.asList(timezonesArray).indexOf(selectedTimezoneID));
        timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only selectedTimezoneID is kept from this. The minutes computed below feed
                // nothing. For example, an offset of 19,800,000 ms gives 330 minutes, which is 5
                // hours and 30 minutes.
                TimeZone tz = TimeZone.getTimeZone((String) parent.getItemAtPosition(position));
                selectedTimezoneID = tz.getID();
                int offsetMinutes = tz.getRawOffset() / (60 * 1000);
                int hours = offsetMinutes / 60;
                int minutes = offsetMinutes % 60;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the device zone and reselects it in the spinner.
                selectedTimezoneID = getUserTimezone().getID();
                timezoneSpinner.setSelection(Arrays.asList(timezonesArray).indexOf(selectedTimezoneID));
            }
        });
        return view;
    }

    /**
     * Returns the first failing rule's message, or null when every rule passes; only one message
     * is shown, so the order matters. The mobile number must be 4 to 12 characters, have no
     * whitespace, match Patterns.PHONE and contain no dot. The tax number must be alphanumeric and
     * the rate must carry no error. The sample invoice and shop image are required, but the logo
     * is not.
     */
    private String isBusinessProfileDetailsValid() {
        String validationErrorMessage = null;
        if (EditTextUtils.isEmpty(business_name_edittext)) {
            validationErrorMessage = getResources().getString(R.string.please_enter_business_name);
        } else if (business_address.getText().toString().length() == 0) {
            validationErrorMessage = getResources().getString(R.string.please_enter_business_address);
        } else if (EditTextUtils.isEmpty(mobile_number_edittext)) {
            validationErrorMessage = getResources().getString(R.string.please_enter_mobile_number);
        } else if(!EditTextUtils.isEmpty(mobile_number_edittext) && EditTextUtils.getText(mobile_number_edittext).length() < 4){
            validationErrorMessage = getResources().getString(R.string.mobile_number_min_count);
        } else if(!EditTextUtils.isEmpty(mobile_number_edittext) && EditTextUtils.getText(mobile_number_edittext).length() > 12){
            validationErrorMessage = getResources().getString(R.string.mobile_number_max_count);
        } else if (!EditTextUtils.isEmpty(mobile_number_edittext) && !EditTextUtils.getText(mobile_number_edittext).matches("\\S+")){
            validationErrorMessage = getResources().getString(R.string.whitespace_not_allowed);
        } else if ((!EditTextUtils.isEmpty(mobile_number_edittext) && !Patterns.PHONE.matcher(EditTextUtils.getText(mobile_number_edittext))
                .matches()) || EditTextUtils.getText(mobile_number_edittext).contains(".")){
            validationErrorMessage = getResources().getString(R.string.invalid_mobile_number);
        } else if (EditTextUtils.isEmpty(email_id_edittext)) {
            validationErrorMessage = getResources().getString(R.string.please_enter_email_id);
        } else if (!Validator.isValidEmail(EditTextUtils.getText(email_id_edittext))) {
            validationErrorMessage = getResources().getString(R.string.please_enter_valid_email_id);
        } else if (!(rb_gst.isChecked() || rb_vat.isChecked())) {
            validationErrorMessage = getResources().getString(R.string.please_select_tax_type);
        } else if (EditTextUtils.isEmpty(tax_type_number_edittext)) {
            validationErrorMessage = getResources().getString(R.string.please_enter_tax_number);
        } else if (EditTextUtils.isEmpty(add_default_value_edittext)) {
            validationErrorMessage = getResources().getString(R.string.please_enter_default_tax_value);
        } else if(!Validator.isAlphaNumeric(EditTextUtils.getText(tax_type_number_edittext))) {
            validationErrorMessage = getResources().getString(R.string.tax_number_validation_error);
        } else if(add_default_value_edittext.getError() != null) {
            validationErrorMessage = getResources().getString(R.string.tax_error_hint);
        } else if(timezoneSpinner.getSelectedItemPosition() <= 0){
            validationErrorMessage = getResources().getString(R.string.timezone_selection_error);
        } else if (documentModelHashMap == null || documentModelHashMap.get(DocumentType.INVOICE_SAMPLE.getCode()) == null) {
            validationErrorMessage = getResources().getString(R.string.invoice_sample_necesary);
        } else if (documentModelHashMap.get(DocumentType.ESTABLISHMENT_IMAGE.getCode()) == null) {
            validationErrorMessage = getResources().getString(R.string.shop_image_necessary);
        }

        return validationErrorMessage;
    }

    /**
     * Binds every view and sets fixed behavior: input types, the rate filter, radio tints, and
     * read-only mobile and email fields that are edited through their own screens. Returns the
     * root it was given.
     */
    private View initUI(View root) {
        business_name_edittext = (MaterialEditText) root.findViewById(R.id.business_name_edittext);

        business_name_edittext.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Gaining or losing focus both rewrite the name with EditTextUtils.capitalize, which also
        // moves the cursor because the text is reset.
        business_name_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                business_name_edittext.setText(EditTextUtils.capitalize(business_name_edittext.getText().toString()));
            }
        });

        mobile_number_edittext = (TextInputEditText) root.findViewById(R.id.mobile_number_edittext);
        mobile_number_country_code_edittext = (MaterialEditText) root.findViewById(R.id.mobile_number_country_code_edittext);
        mobile_number_country_code_edittext.setOnTouchListener(selectedCountryCodeOnTouchListener);
        email_id_edittext = (MaterialEditText) root.findViewById(R.id.email_id_edittext);
        tax_type_number_edittext = (MaterialEditText) root.findViewById(R.id.tax_type_number_edittext);
        add_default_value_edittext = (MaterialEditText) root.findViewById(R.id.add_default_value_edittext);

        // The rate field's typing is constrained by the base activity's DecimalDigitsInputFilter,
        // in addition to the watcher's limit of 100.
        add_default_value_edittext.setFilters(new InputFilter[]{new BaseFragmentActivity.DecimalDigitsInputFilter()});
        view_edit_address_rl = (RelativeLayout) root.findViewById(R.id.view_edit_address_rl);
        add_or_use_my_current_location_rl = (RelativeLayout) root.findViewById(R.id.add_or_use_my_current_location_rl);
        edit_address_img = (AppCompatImageView) root.findViewById(R.id.edit_address_img);

        add_business_logo_rl = (RelativeLayout) root.findViewById(R.id.add_business_logo_rl);
        edit_business_logo_rl = (RelativeLayout) root.findViewById(R.id.edit_business_logo_rl);
        edit_business_logo_iv = (AppCompatImageView) root.findViewById(R.id.edit_business_logo_iv);
        business_logo_iv = (AppCompatImageView) root.findViewById(R.id.business_logo_iv);

        add_sample_invoice_rl = (RelativeLayout) root.findViewById(R.id.add_sample_invoice_logo_rl);
        edit_sample_invoice_rl = (RelativeLayout) root.findViewById(R.id.edit_sample_invoice_rl);
        edit_sample_invoice_iv = (AppCompatImageView) root.findViewById(R.id.edit_sample_invoice_logo_iv);
        sample_invoicelogo_iv = (AppCompatImageView) root.findViewById(R.id.sample_invoice_logo_iv);

        add_shop_image_logo_rl = (RelativeLayout) root.findViewById(R.id.add_shop_image_logo_rl);
        edit_shop_image_rl = (RelativeLayout) root.findViewById(R.id.edit_shop_image_rl);
        edit_image_shop_iv = (AppCompatImageView) root.findViewById(R.id.edit_shop_image_logo_iv);
        image_shop_iv = (AppCompatImageView) root.findViewById(R.id.shop_image_logo_iv);

        business_address = (AppCompatTextView) root.findViewById(R.id.business_address);

        use_my_current_location_rl = (RelativeLayout) root.findViewById(R.id.use_my_current_location_rl);
        add_new_address_rl = (RelativeLayout) root.findViewById(R.id.add_new_address_rl);

        tax_type_rg = (RadioGroup) root.findViewById(R.id.tax_type_rg);

        // Tint by checked state: the first row matches unchecked (the negated attribute) and the
        // second checked. Colors pair with the states by index.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };

        int[] colors = new int[]{
                getResources().getColor(R.color.radio_button_not_selected),
                getResources().getColor(R.color.radio_button_selected),
        };
        ColorStateList radioButtonTint = new ColorStateList(states, colors);
        rb_vat = (AppCompatRadioButton) root.findViewById(R.id.rb_vat);
        rb_vat.setSupportButtonTintList(radioButtonTint);
        rb_gst = (AppCompatRadioButton) root.findViewById(R.id.rb_gst);
        rb_gst.setSupportButtonTintList(radioButtonTint);

        invoice_copy_tv = (TextView) root.findViewById(R.id.invoice_copy_tv);
        save_button = (TypefaceButton) root.findViewById(R.id.save_button);
        // Mobile and email cannot be focused, clicked or long-clicked, so their text changes only
        // through loaded data. The edit icons below open the change screens.
        mobile_number_edittext.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return false;
            }
        });
        mobile_number_edittext.setClickable(false);
        mobile_number_edittext.setLongClickable(false);
        mobile_number_edittext.setFocusable(false);
        email_id_edittext.setClickable(false);
        email_id_edittext.setLongClickable(false);
        email_id_edittext.setFocusable(false);
        mobileNumberEditIv = (AppCompatImageView) root.findViewById(R.id.mobile_edit_iv);
        email_id_edit_iv = (AppCompatImageView) root.findViewById(R.id.email_id_edit_iv);
        email_id_edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ChangeEmailIdActivity.class);
                startActivity(intent);

            }
        });
        mobileNumberEditIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ChangeMobileNumberActivity.class);
                startActivity(intent);

            }
        });
        timezoneSpinner = (MaterialSpinner) root.findViewById(R.id.time_zone_spinner);
        return root;
    }

    /**
     * Adopts the address returned by the dialog and swaps the add-location container for the
     * address view. An address whose parts are all empty formats to "", which leaves the views as
     * they were, although selectedAddress is still replaced.
     */
    private void placeAddressInfoInView(AddressModel addressModel) {
        selectedAddress = addressModel;
        String formattedAddr = getFormattedAddress();
        if (formattedAddr != null && formattedAddr.length() > 0) {
            add_or_use_my_current_location_rl.setVisibility(View.GONE);
            view_edit_address_rl.setVisibility(View.VISIBLE);
            business_address.setText(formattedAddr);
            edit_address_img.setOnClickListener(editAddress);
        }
    }

    /**
     * Opens a document full screen. Null, status-less and DELETED models are ignored. A non-empty
     * local path opens at once. A remote path is first downloaded into applicationUserFolderPath
     * as name plus extension, then recorded as the file path so the next view opens from disk.
     */
    private void viewProfilePic(DocumentModel documentModel) {
        if (documentModel != null) {
            if (documentModel.getDocumentStatus() != null && documentModel.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue()) {
                if (documentModel.getFilePath() != null && documentModel.getFilePath().length() > 0) {
                    ((BaseFragmentActivity) getActivity()).showFullScreen(documentModel);
                } else if ((documentModel.getDocumentPath() != null && (documentModel.getDocumentPath().contains("http") || documentModel.getDocumentPath().contains("https"))) || Util.isValid(documentModel.getDocumentPath())) {
                    // Example: a document named "Shop Image" with extension "jpg" is saved as the
                    // folder path, a separator, then "Shop Image.jpg".
                    final String filePathToStore = applicationUserFolderPath
                            + File.separator + documentModel.getDocumentName() + "."
                            + documentModel.getDocumentExtention();
                    showProgressDialog(getActivity(), "Downloading File..");
                    new DownloadFile().DownloadAsync(documentModel.getDocumentPath(), filePathToStore, new DownloadFile.DownloadFileListener() {
                        @Override
                        public void onDownloadCompleted(final Response response, String url) {
                            // Download callbacks do not arrive on the UI thread, so the dialog and
                            // view work is posted to it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog is dismissed after 50 ms and the viewer
                                    // opened after 150 ms, so the dialog closes before the full
                                    // screen view appears.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    }, 50);
                                    // OkHttp counts only 2xx codes as successful; the downloaded
                                    // path is recorded only in that case.
                                    if (!response.isSuccessful()) {
                                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.document_view), getResources().getString(R.string.unable_to_download_doc), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    } else {
                                        documentModel.setFilePath(filePathToStore);
                                        // Keyed by the model's first document type, so a model
                                        // with an empty type list throws here.
                                        documentModelHashMap.put(documentModel.getDocumentTypes().get(0), documentModel);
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

                        @Override
                        public void onDownloadFailed(IOException e, String url) {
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
    }

    /**
     * Builds a NEW logo model around businessLogoFilePath and shows it full screen. With no path,
     * it only replaces selectedDocument.
     */
    private void showSelectedBusinessLogo() {
        selectedDocument = new DocumentModel();
        selectedDocument.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
        selectedDocument.setDocumentStatus(Status.NEW.getCode());
        selectedDocument.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
        selectedDocument.setDocumentType(DocumentType.CUSTOMER_LOGO.getCode());
        selectedDocument.setDocumentExtention("jpg");
        selectedDocument.setDocumentName("Business Logo");
        if (businessLogoFilePath != null && businessLogoFilePath.length() > 0) {
            selectedDocument.setFilePath(businessLogoFilePath);
            ((BaseFragmentActivity) getActivity()).showFullScreen(selectedDocument);
        }
    }

    /**
     * Opens the scan, crop and browse screen in capture mode with a temporary path taken from user
     * storage under the "TempBusinessLogo" name, whatever the slot. Because the activity starts
     * it, the result is delivered to the activity, not to this fragment.
     */
    private void capturePhoto() {
        String tempImagePath = DorbevioApplication.getApplication()
                .getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("selectContent", 4);
        bundle.putString("CapturedPhotoResultOrFilePathTag", tempImagePath);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", bundle);
        getActivity().startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Same as capturePhoto but in browse mode. Document browsing is switched on only for the
     * sample invoice slot, the one slot that may hold a PDF.
     */
    private void browseFile() {
        String tempImagePath = DorbevioApplication.getApplication()
                .getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(getActivity(), ScanCropBrowseAttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("selectContent", 5);
        bundle.putBoolean("DOCUMENT_BROWSE_REQUIRED", documentType == DocumentType.INVOICE_SAMPLE.getCode());
        bundle.putString("CapturedPhotoResultOrFilePathTag", tempImagePath);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", bundle);
        getActivity().startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Entry point for a picked file. It copies the file on a background task, then builds the
     * slot's model. A null result bitmap is treated as a non-image pick, which shows the invoice
     * as a PDF.
     */
    public void updateImage(Bitmap result, String capturedPhoto) {
        new UpdateImage(result).execute(capturedPhoto);
    }

    /**
     * Copies the picked file to a fixed per-slot file in user storage, then updates that slot's
     * views. Each slot always writes to the same name, so a new pick overwrites the previous copy.
     * loadBusinessLogo's timestamp signature makes the preview reload anyway.
     */
    class UpdateImage extends AsyncTask<String, Void, String> {
        private Bitmap bitmap;

        UpdateImage(Bitmap result) {
            this.bitmap = result;
        }

        protected void onPreExecute() {
            ((BusinessProfileActivity) getActivity()).showProgressDialog(getActivity(), "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String sourceFilePath = params[0];
                File sourceFile = new File(sourceFilePath);
                // When the source file is missing, nothing is copied, and the return value depends
                // on whatever isBusinessLogoUpdated held before.
                if (sourceFile.exists()) {

                    // Starts with the logo destination; the branches below choose by slot.
                    String destinationFilePath = DorbevioApplication.getApplication()
                            .getApplicationUserStoragePath("Business Logo");
                    if (documentType == DocumentType.CUSTOMER_LOGO.getCode()) {
                        destinationFilePath = DorbevioApplication.getApplication()
                                .getApplicationUserStoragePath("Business Logo");
                    } else if (documentType == DocumentType.INVOICE_SAMPLE.getCode()) {
                        destinationFilePath = DorbevioApplication.getApplication()
                                .getApplicationUserStoragePath("Sample Invoice");

                    } else if (documentType == DocumentType.ESTABLISHMENT_IMAGE.getCode()) {
                        destinationFilePath = DorbevioApplication.getApplication()
                                .getApplicationUserStoragePath("Shop Image");
                    }

                    File destinationFile = new File(destinationFilePath);
                    // An existing copy is deleted and recreated empty before the new content is
                    // copied over it.
                    if (destinationFile.exists()) {
                        destinationFile.delete();
                        destinationFile.createNewFile();
                    }

                    FileUtil.copyFile(sourceFile, destinationFile);
                    businessLogoFilePath = destinationFile.getAbsolutePath();
                    isBusinessLogoUpdated = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                isBusinessLogoUpdated = false;
            } catch (Exception e) {
                e.printStackTrace();
                isBusinessLogoUpdated = false;
            }
            // Returns the copied path only while the flag is set; any exception clears the flag,
            // so a failed copy returns null.
            return isBusinessLogoUpdated ? businessLogoFilePath : null;
        }


        protected void onPostExecute(String s) {
            ((BusinessProfileActivity) getActivity()).dismissProgressDialog();
            // The model task starts before the views update. It reads documentType and
            // businessLogoFilePath when it runs, not their values at this point.
            if (s != null) {
                new ProcessUpdatedBusinessLogo(bitmap).execute();
                if (documentType == DocumentType.CUSTOMER_LOGO.getCode()) {
                    edit_business_logo_rl.setVisibility(View.VISIBLE);
                    add_business_logo_rl.setVisibility(View.GONE);
                    loadBusinessLogo(business_logo_iv, s);
                } else if (documentType == DocumentType.INVOICE_SAMPLE.getCode()) {
                    edit_sample_invoice_rl.setVisibility(View.VISIBLE);
                    add_sample_invoice_rl.setVisibility(View.GONE);
                    // A null bitmap shows the invoice as a file. FilenameUtils.getName takes the
                    // last segment of the copied path, and ".pdf" is appended to it for the label.
                    if (bitmap == null) {
                        sample_invoicelogo_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                        invoice_copy_tv.setVisibility(View.VISIBLE);
                        invoice_copy_tv.setText(FilenameUtils.getName(s) + ".pdf");
                    } else {
                        invoice_copy_tv.setVisibility(View.GONE);
                        loadBusinessLogo(sample_invoicelogo_iv, s);
                    }
                } else if (documentType == DocumentType.ESTABLISHMENT_IMAGE.getCode()) {
                    edit_shop_image_rl.setVisibility(View.VISIBLE);
                    add_shop_image_logo_rl.setVisibility(View.GONE);
                    loadBusinessLogo(image_shop_iv, s);
                }
            } else {
                Toast.makeText(getActivity(), "Unable to copy the selected file.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds the model for the file just copied by UpdateImage. It starts as a NEW jpg. If the
     * loaded profile already holds a document of this type with an id, that id and guid are reused
     * and the status becomes UPDATED, so the server replaces rather than adds. With no loaded
     * profile the document stays NEW. It reads documentType and businessLogoFilePath as
     * they are when it runs.
     */
    class ProcessUpdatedBusinessLogo extends AsyncTask<Void, Void, Exception> {
        private Bitmap bitmap;

        ProcessUpdatedBusinessLogo(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        protected void onPreExecute() {
        }


        @Override
        protected Exception doInBackground(Void... params) {
            Exception error = null;
            try {
                selectedDocument = new DocumentModel();
                selectedDocument.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
                selectedDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
                selectedDocument.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
                selectedDocument.setDocumentExtention("jpg");

                if (documentType == DocumentType.CUSTOMER_LOGO.getCode()) {
                    selectedDocument.setDocumentType(DocumentType.CUSTOMER_LOGO.getCode());
                    selectedDocument.setDocumentName("Business Logo");
                    if (businessProfileDetails != null && businessProfileDetails.getBusinessLogo() != null) {
                        if (businessProfileDetails.getBusinessLogo().getGuid() != null && businessProfileDetails.getBusinessLogo().getGuid().length() > 0) {
                            selectedDocument.setGuid(businessProfileDetails.getBusinessLogo().getGuid());
                        }
                        if (businessProfileDetails.getBusinessLogo().getDocumentId() != null) {
                            selectedDocument.setDocumentId(businessProfileDetails.getBusinessLogo().getDocumentId());
                            selectedDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.UPDATED.getCode());
                        }

                    }
                } else if (documentType == DocumentType.INVOICE_SAMPLE.getCode()) {
                    selectedDocument.setDocumentType(DocumentType.INVOICE_SAMPLE.getCode());
                    selectedDocument.setDocumentName("Sample Invoice");
                    // A missing bitmap marks the invoice as a PDF, overriding the default jpg
                    // extension.
                    if (bitmap == null) {
                        selectedDocument.setDocumentExtention("pdf");
                    }
                    if (businessProfileDetails != null && businessProfileDetails.getDocModelList() != null && businessProfileDetails.getDocModelList().size() > 0) {
                        // When several list entries have this type, the last one's id and guid are
                        // the ones kept. Each entry's type list must be non-empty.
                        for (DocumentModel documentModel : businessProfileDetails.getDocModelList()) {
                            if (documentModel.getDocumentTypes().get(0) == DocumentType.INVOICE_SAMPLE.getCode()) {
                                if (documentModel.getGuid() != null && documentModel.getGuid().length() > 0) {
                                    selectedDocument.setGuid(documentModel.getGuid());
                                }
                                if (documentModel.getDocumentId() != null) {
                                    selectedDocument.setDocumentId(documentModel.getDocumentId());
                                    selectedDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.UPDATED.getCode());
                                }
                            }
                        }
                    }

                } else if (documentType == DocumentType.ESTABLISHMENT_IMAGE.getCode()) {
                    selectedDocument.setDocumentType(DocumentType.ESTABLISHMENT_IMAGE.getCode());
                    selectedDocument.setDocumentName("Shop Image");
                    if (businessProfileDetails != null && businessProfileDetails.getDocModelList() != null && businessProfileDetails.getDocModelList().size() > 0) {
                        for (DocumentModel documentModel : businessProfileDetails.getDocModelList()) {
                            if (documentModel.getDocumentTypes().get(0) == DocumentType.ESTABLISHMENT_IMAGE.getCode()) {
                                if (documentModel.getGuid() != null && documentModel.getGuid().length() > 0) {
                                    selectedDocument.setGuid(documentModel.getGuid());
                                }
                                if (documentModel.getDocumentId() != null) {
                                    selectedDocument.setDocumentId(documentModel.getDocumentId());
                                    selectedDocument.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.UPDATED.getCode());
                                }
                            }
                        }
                    }
                }

                // The copied file is read and Base64-encoded into the model, so the upload carries
                // the file's bytes inline with the profile JSON.
                if (businessLogoFilePath != null && businessLogoFilePath.length() > 0) {
                    selectedDocument.setFilePath(businessLogoFilePath);
                    selectedDocument.setDocumentData(FileUtil.encodeFileToBase64BinaryString(new File(businessLogoFilePath)));
                }
                // Clearing the flag makes UpdateImage return null
                // again until the next successful copy.
                isBusinessLogoUpdated = false;
            } catch (IOException e) {
                error = e;
                e.printStackTrace();
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            }
            return error;
        }


        @Override
        protected void onPostExecute(Exception error) {
            // Replaces whatever the slot held.
            if (error == null) {
                documentModelHashMap.put(documentType, selectedDocument);
            }
        }
    }

    @Override
    public void onActionResult(ActionResult result, Bundle data) {

    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }

    @Override
    public void updateProgressMesage(String message) {

    }


    /**
     * Handles results that carry a user message. On SUCCESS, the dialog's OK button finishes the
     * hosting activity. On FAILED, the message is shown. Any other result only dismisses the
     * progress dialog.
     */
    @Override
    public void onActionResult(ActionResult result, String userMessage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                if (result == ActionResult.SUCCESS) {
                    OnClickListener listener = new OnClickListener() {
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
                    AlertUtil.showAlert(getActivity(), R.string.business_profile_screen_title, userMessage, getResources().getString(R.string.ok), listener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                } else if (result == ActionResult.FAILED) {

                    AlertUtil.showAlert(getActivity(), R.string.business_profile_screen_title, userMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

    }

    /**
     * For FAILED and EXCEPTION: with no exception a generic failure text is shown, the no-details
     * error type shows nothing, and any other exception shows its message. An error while showing
     * the alert falls back to an alert with that error's message.
     */
    @Override
    public void onActionResult(ActionResult result, Exception e) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                try {
                    if (result == ActionResult.FAILED
                            || result == ActionResult.EXCEPTION) {
                        if (e == null) {
                            AlertUtil.showAlert(getContext(), R.string.business_profile_screen_title, getResources().getString(R.string.failed_to_fetch_or_update_details), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        } else if (e instanceof DorbevioException) {
                            // no dialog when there are simply no details
                            if (((DorbevioException) e).getErrorType() != DorbevioException.NO_DETAILS_AVAILABLE) {
                                AlertUtil.showAlert(getContext(), R.string.business_profile_screen_title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        } else {
                            AlertUtil.showAlert(getContext(), R.string.business_profile_screen_title, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    AlertUtil.showAlert(getContext(), R.string.business_profile_screen_title, e1.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Sync completion. It re-reads the stored profile with its documents for the current user,
     * takes the sync result's time zone when that zone has a non-empty name, fills the form and
     * closes both progress dialogs. The result code is not checked. A failed read leaves
     * businessProfileDetails null, and the form then shows as empty.
     */
    @Override
    public void onActionResult(ActionResult result, Object data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserManagementAction userManagementAction = new UserManagementAction();
                try {
                    businessProfileDetails = userManagementAction.getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
                // data must be a SyncModel or null; any other type makes the cast throw.
                SyncModel syncResult = (SyncModel) data;
                if (syncResult != null && businessProfileDetails != null && syncResult.getTimeZones() != null && syncResult.getTimeZones().getName() != null && syncResult.getTimeZones().getName().length() > 0) {
                    businessProfileDetails.setTimeZones(syncResult.getTimeZones());
                }
                loadDataIfExists();
                dismissProgressDialog();
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            }
        });
    }

    /**
     * Loads a path into the view with a new timestamp signature and no memory cache, so a file
     * overwritten at the same path shows its new content instead of a cached bitmap.
     */
    private void loadBusinessLogo(ImageView imageView, String businessLogoURL) {
        Glide.with(getActivity())
                .asBitmap()
                .load(businessLogoURL)
                .apply(RequestOptions.noTransformation()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_photo_frame)
                        .fallback(R.drawable.ic_photo_frame))
                .into(imageView);
        // Sends preview clicks to the shared slot listener, which reacts only to the known add and
        // edit ids.
        imageView.setOnClickListener(addCaptureImageListner);
    }

    /**
     * Fills the form from businessProfileDetails. With no profile, it shows the add-address
     * options and the empty logo slot. Otherwise it sets the name, address and contact, then
     * adopts the profile's document map. Tax number, tax config and time zone are filled only when
     * that map has at least one entry.
     */
    private void loadDataIfExists() {
        if (businessProfileDetails == null) {
            add_or_use_my_current_location_rl.setVisibility(View.VISIBLE);
            view_edit_address_rl.setVisibility(View.GONE);

            // Current location goes through the activity's GPS prompt. Add-new asks for location
            // permission, then opens the place picker.
            use_my_current_location_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BusinessProfileActivity) getActivity()).enableGPS();
                }
            });

            add_new_address_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkLocationPermission();
                }
            });
            add_business_logo_rl.setVisibility(View.VISIBLE);
            edit_business_logo_rl.setVisibility(View.GONE);
            add_business_logo_rl.setOnClickListener(addCaptureImageListner);
        } else {
            if (businessProfileDetails.getBusinessName() != null && businessProfileDetails.getBusinessName().length() > 0)
                business_name_edittext.setText(businessProfileDetails.getBusinessName());
            if (businessProfileDetails.getBusinessAddress() != null) {

                selectedAddress = businessProfileDetails.getBusinessAddress();
                String formattedAddr = getFormattedAddress();
                if (formattedAddr != null && formattedAddr.length() > 0) {
                    add_or_use_my_current_location_rl.setVisibility(View.GONE);
                    view_edit_address_rl.setVisibility(View.VISIBLE);
                    business_address.setText(formattedAddr);
                    edit_address_img.setOnClickListener(editAddress);
                } else {
                    use_my_current_location_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((BusinessProfileActivity) getActivity()).enableGPS();
                        }
                    });

                    add_new_address_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkLocationPermission();
                        }
                    });
                }


            } else {

                use_my_current_location_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BusinessProfileActivity) getActivity()).enableGPS();
                    }
                });

                add_new_address_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkLocationPermission();
                    }
                });
                add_business_logo_rl.setOnClickListener(addCaptureImageListner);
            }

            if (businessProfileDetails.getContact() != null) {
                if (businessProfileDetails.getContact().getMobile() != null && businessProfileDetails.getContact().getMobile().length() > 0) {
                    mobile_number_edittext.setText(businessProfileDetails.getContact().getMobile());
                }
                if (businessProfileDetails.getContact().getEmail() != null && businessProfileDetails.getContact().getEmail().length() > 0) {
                    email_id_edittext.setText(businessProfileDetails.getContact().getEmail());
                }
                if (businessProfileDetails.getContact().getIsdCode() != null) {
                    selectedCountryIsdCode = Integer.toString(businessProfileDetails.getContact().getIsdCode());
                    mobile_number_country_code_edittext.setText("+" + Integer.toString(businessProfileDetails.getContact().getIsdCode()));
                    // The stored ISD code must be a key in countriesCodesMap; an unknown code
                    // makes get return null and toLowerCase throw. getIdentifier returns 0 when no
                    // drawable has that name, and 0 sets no left drawable.
                    String country = countriesCodesMap.get(selectedCountryIsdCode).toLowerCase();
                    int drawableResourceId = getActivity().getResources().getIdentifier("drawable/" + country, null, getActivity().getPackageName());
                    mobile_number_country_code_edittext.setCompoundDrawablesWithIntrinsicBounds(drawableResourceId, 0, R.drawable.ic_dropdown_arrow_dummy, 0);
                }
            }

            // From here the slots reflect the stored profile. If the profile has no map,
            // documentModelHashMap becomes null and the whole block below is skipped.
            documentModelHashMap = businessProfileDetails.getDocumentModelHashMap();

            if (documentModelHashMap != null && documentModelHashMap.size() > 0) {
                for (Map.Entry<Integer, DocumentModel> documentModelEntry : documentModelHashMap.entrySet()) {
                    DocumentModel documentModel = documentModelEntry.getValue();
                    int key = documentModelEntry.getKey();
                    if (documentModel != null && documentModel.getDocumentStatus() != null && documentModel.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue()) {
                        if (key == DocumentType.CUSTOMER_LOGO.getCode()) {
                            add_business_logo_rl.setVisibility(View.GONE);
                            edit_business_logo_rl.setVisibility(View.VISIBLE);
                            loadImageView(documentModelEntry.getKey(), documentModel);

                        } else if (key == DocumentType.INVOICE_SAMPLE.getCode()) {
                            add_sample_invoice_rl.setVisibility(View.GONE);
                            edit_sample_invoice_rl.setVisibility(View.VISIBLE);
                            // Invoices need a non-null extension. One containing "pdf" shows the
                            // document icon and the stored name with ".pdf" appended, instead of
                            // loading an image.
                            if (documentModel.getDocumentExtention().contains("pdf")) {
                                sample_invoicelogo_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_documents));
                                invoice_copy_tv.setVisibility(View.VISIBLE);
                                invoice_copy_tv.setText(documentModel.getDocumentName() + ".pdf");
                            } else {
                                loadImageView(documentModelEntry.getKey(), documentModel);
                            }
                        } else if (key == DocumentType.ESTABLISHMENT_IMAGE.getCode()) {
                            add_shop_image_logo_rl.setVisibility(View.GONE);
                            edit_shop_image_rl.setVisibility(View.VISIBLE);
                            loadImageView(documentModelEntry.getKey(), documentModel);
                        }
                    } else {
                        // A null or DELETED entry leaves its slot's views as they are and re-wires
                        // only the logo's add container, whatever the entry's key.
                        add_business_logo_rl.setOnClickListener(addCaptureImageListner);
                    }
                }
                if (businessProfileDetails.getTaxNumber() != null && businessProfileDetails.getTaxNumber().length() > 0) {
                    tax_type_number_edittext.setText(businessProfileDetails.getTaxNumber());
                }

                if (businessProfileDetails.getTaxConfig() != null && businessProfileDetails.getTaxConfig().size() > 0) {
                    selectedTaxConfigModel = businessProfileDetails.getTaxConfig().get(0);
                    if (selectedTaxConfigModel != null) {
                        if (selectedTaxConfigModel.getName() != null && selectedTaxConfigModel.getName().length() > 0) {
                            // Matches the localized labels, ignoring case. A name matching neither
                            // leaves both buttons as they were.
                            if (getResources().getString(R.string.vat_lbl).equalsIgnoreCase(selectedTaxConfigModel.getName())) {
                                rb_vat.setChecked(true);
                            } else {
                                if (getResources().getString(R.string.gst_lbl).equalsIgnoreCase(selectedTaxConfigModel.getName())) {
                                    rb_gst.setChecked(true);
                                }
                            }
                        } else {
                            rb_vat.setChecked(false);
                            rb_gst.setChecked(false);
                        }
                        if (selectedTaxConfigModel.getRate() != null && selectedTaxConfigModel.getRate().length() > 0) {
                            add_default_value_edittext.setText(selectedTaxConfigModel.getRate());
                        }
                    }
                }
                if (businessProfileDetails.getTimeZones() != null && businessProfileDetails.getTimeZones().getName() != null && businessProfileDetails.getTimeZones().getName().length() > 0) {
                    selectedTimezoneID=businessProfileDetails.getTimeZones().getName();
                    // A stored zone ID that is missing from this device's list gives index -1.
                    timezoneSpinner.setSelection(Arrays.asList(timezonesArray).indexOf(selectedTimezoneID));
                }


            }

        }
    }


    /**
     * Chooses the view by slot key, defaulting to the logo. It loads the local path when
     * non-empty, otherwise the server path. The listener also sets the bitmap itself and returns
     * false, so Glide still delivers it to the target.
     */
    private void loadImageView(final Integer key, DocumentModel documentModel) {
        ImageView imageView = business_logo_iv;
        String imageUrlPath = documentModel.getFilePath() != null ? (documentModel.getFilePath().length() > 0 ? documentModel.getFilePath() : documentModel.getDocumentPath()) : documentModel.getDocumentPath();
        if (key.equals(DocumentType.CUSTOMER_LOGO.getCode())) {
            imageView = business_logo_iv;
        } else if (key.equals(DocumentType.INVOICE_SAMPLE.getCode())) {
            imageView = sample_invoicelogo_iv;
        } else if (key.equals(DocumentType.ESTABLISHMENT_IMAGE.getCode())) {
            imageView = image_shop_iv;
        }
        final ImageView finalImageView = imageView;
        Glide.with(getActivity())
                .asBitmap()
                .load(imageUrlPath)
                .apply(RequestOptions.noTransformation()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_photo_frame)
                        .fallback(R.drawable.ic_photo_frame))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        finalImageView.setImageBitmap(resource);
                        return false;
                    }

                })
                .into(imageView);
        // Replaces any earlier click listener on the preview with one that does nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }


    /**
     * Joins the non-empty parts, each followed by ", ", except the country, which is followed by a
     * space; the pin is appended as " - pin". Example: line one "1 Main St", city "Town", country
     * "Land", pin "12345" gives "1 Main St, Town, Land  - 12345", with two spaces before the dash.
     * Returns null for no address and "" when every part is empty.
     */
    private String getFormattedAddress() {
        String formattedAddress = null;
        if (selectedAddress != null) {
            StringBuilder addressBuilder = new StringBuilder();
            if (selectedAddress.getLineOne() != null && selectedAddress.getLineOne().length() > 0) {
                addressBuilder.append(selectedAddress.getLineOne() + ", ");
            }
            if (selectedAddress.getLineTwo() != null && selectedAddress.getLineTwo().length() > 0) {
                addressBuilder.append(selectedAddress.getLineTwo() + ", ");
            }
            if (selectedAddress.getCity() != null && selectedAddress.getCity().length() > 0) {
                addressBuilder.append(selectedAddress.getCity() + ", ");
            }
            if (selectedAddress.getState() != null && selectedAddress.getState().length() > 0) {
                addressBuilder.append(selectedAddress.getState() + ", ");
            }
            if (selectedAddress.getCountry() != null && selectedAddress.getCountry().length() > 0) {
                addressBuilder.append(selectedAddress.getCountry() + " ");
            }
            if (selectedAddress.getPinCode() != null && selectedAddress.getPinCode().length() > 0) {
                addressBuilder.append(" - " + selectedAddress.getPinCode());
            }
            formattedAddress = addressBuilder.toString();
        }
        return formattedAddress;
    }

    /**
     * Receives the address confirmed in the dialog and shows it through placeAddressInfoInView.
     */
    AddEditAddressDialog.AddressAddOrUpdateInputListener addressAddOrUpdateInputListener = new AddEditAddressDialog.AddressAddOrUpdateInputListener() {
        @Override
        public void onAddressAddOrUpdateInputCompleted(AddressModel address) {
            placeAddressInfoInView(address);
        }
    };

    /**
     * Reverse-geocodes the current location, then opens the address dialog prefilled with the
     * result.
     */
    public void addNewAddressWithCurrentLocation() {
        new GeoCoderTask().execute();
    }

    /**
     * Opens the address dialog on the given address; its result comes back through
     * addressAddOrUpdateInputListener.
     */
    public void addEditAddressDialog(AddressModel currentAddress) {
        AddEditAddressDialog addEditAddressDialog = new AddEditAddressDialog(getActivity(), addressAddOrUpdateInputListener, currentAddress);
        addEditAddressDialog.show();
    }

    /**
     * Wraps the post. An exception raised by updateBusinessProfile is shown in an alert with its
     * message.
     */
    private void UpdateBusinessProfileDetails() {
        try {
            updateBusinessProfile();
        } catch (DorbevioException e) {
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Acts only when an address is already set, and opens the same permission-gated place picker
     * used for adding. The current address is not passed to the picker.
     */
    View.OnClickListener editAddress = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectedAddress != null)
                checkLocationPermission();
        }
    };
    /**
     * A touch-down on the country code field opens a searchable country list in place of the
     * keyboard. Each touch-down builds a new dialog and adapter. Picking a country sets "+code",
     * the flag drawable and selectedCountryIsdCode. Returning false lets the field handle the
     * touch as well.
     */
    View.OnTouchListener selectedCountryCodeOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((BusinessProfileActivity) getActivity()).hideSoftKeyPad();
                    DialogPlus dialog = DialogPlus.newDialog(getActivity())
                            .setExpanded(false)
                            .setGravity(Gravity.CENTER)
                            .setContentHolder(new ViewHolder(R.layout.country_list_lay))
                            .setCancelable(true)
                            .setContentBackgroundResource(R.color.transparent)
                            .setOnBackPressListener(new OnBackPressListener() {
                                @Override
                                public void onBackPressed(DialogPlus dialogPlus) {
                                    dialogPlus.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                    AppCompatEditText searchEditText;
                    RecyclerView countryListView;
                    AppCompatTextView no_result_tv;
                    View view_country = dialog.getHolderView();
                    searchEditText = view_country.findViewById(R.id.searchable_et);
                    no_result_tv = view_country.findViewById(R.id.no_result_tv);
                    countryListView = view_country.findViewById(R.id.country_lv);
                    adapter = new CountriesAdap(getActivity(), countryCodesList, searchEditText,no_result_tv, dialog);
                    countryListView.setAdapter(adapter);
                    countryListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    adapter.setOnItemClickListener(new CountriesAdap.CountryClickListener() {
                        @Override
                        public void onCountryClick(View itemview, int position, String[] countryDetails) {
                            AppCompatTextView flagTv = itemview.findViewById(R.id.flag_tv);
                            AppCompatTextView countryNameTv = itemview.findViewById(R.id.country_name_tv);
                            // The flag text is written first and then replaced by "+code" below,
                            // so only the code is left in the field.
                            mobile_number_country_code_edittext.setText(flagTv.getText());
                            String country = countryDetails[1].trim().toLowerCase();
                            int drawableResourceId = getActivity().getResources().getIdentifier
                                    ("drawable/" + country, null, getActivity().getPackageName());
                            mobile_number_country_code_edittext.setCompoundDrawablesWithIntrinsicBounds(drawableResourceId, 0, R.drawable.ic_dropdown_arrow_dummy, 0);
                            Log.d("CountryISOCode", "" + countryDetails[0]);
                            String countryCode = countryDetails[0];
                            mobile_number_country_code_edittext.setText("");
                            mobile_number_country_code_edittext.setText("+" + countryCode);
                            // Kept as digits without the plus sign, ready for Integer.parseInt on
                            // save.
                            selectedCountryIsdCode = countryCode;
                            mobile_number_country_code_edittext.invalidate();
                            ((BusinessProfileActivity) getActivity()).hideSoftKeyPad();
                            dialog.dismiss();

                        }
                    });
            }
            return false;
        }
    };


    int PLACE_PICKER_REQUEST = 101;

    /**
     * Resolves the current location to an address off the UI thread. It asks the activity for an
     * accurate location, falls back to the last known GPS fix and then the network fix when
     * location permission is held, and reverse-geocodes a single result into a DEFAULT address
     * model.
     */
    private class GeoCoderTask extends AsyncTask<String, Void, AddressModel> {


        protected void onPreExecute() {
            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.fetching_service_locators));
        }

        @Override
        protected AddressModel doInBackground(String... location) {
            Location currentLocation = ((BusinessProfileActivity) getActivity()).getAccurateLocation();
            AddressModel addressModel = null;
            try {
                Geocoder geocoder = new Geocoder(getActivity());
                List<Address> addresses = null;
                Address address = null;
                if (currentLocation == null){
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        // Returns null when neither location permission is granted; onPostExecute
                        // reports that as a location that could not be found.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return null;
                        }
                        currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (currentLocation == null) {
                            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }

                    }
                }
                if (currentLocation != null) {
                    try {
                        // Will return only one address, the first will be our best estimate.
                        addresses = geocoder.getFromLocation(
                                currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                    } catch (IOException exception1) {
                        // Catch network or other I/O problems.
                        exception1.printStackTrace();
                    }
                }
                // getFromLocation can return an empty list. get(0) then throws, and the outer
                // catch returns null.
                if (addresses != null) {
                    address = addresses.get(0);
                }
                if (address != null) {
                    addressModel = new AddressModel();
                    addressModel.setAddressType(AddressType.DEFAULT.getCode());
                    addressModel.setPinCode(address.getPostalCode());
                    addressModel.setCountry(address.getCountryName());
                    addressModel.setState(address.getAdminArea());
                    addressModel.setCity(address.getLocality());
                    addressModel.setDistrict(address.getSubAdminArea());
                    addressModel.setLatitude(String.valueOf(address.getLatitude()));
                    addressModel.setLongitude(String.valueOf(address.getLongitude()));
                    // Line one uses the feature name, then the street, then the first address
                    // line. The first two get a trailing ", ", so a feature name "221" gives "221,
                    // ".
                    StringBuilder lineOne = new StringBuilder();
                    if (address.getFeatureName() != null) {
                        lineOne.append(address.getFeatureName() + ", ");
                    } else if (address.getThoroughfare() != null) {
                        lineOne.append(address.getThoroughfare() + ", ");
                    } else
                        lineOne.append(address.getAddressLine(0));
                    addressModel.setLineOne(lineOne.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return addressModel;
        }

        @Override
        protected void onPostExecute(AddressModel addressModel) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            if (addressModel != null) {
                AddEditAddressDialog addEditAddressDialog = new AddEditAddressDialog(getActivity(), addressAddOrUpdateInputListener, addressModel);
                addEditAddressDialog.show();
            } else {
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.add_address), getResources().getString(R.string.could_not_find_location), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }
    }

    /**
     * Posts the model as JSON to the profile update path. On success it parses the reply, removes
     * the locally stored shop image and logo rows, stores the returned profile with this fragment
     * as listener and starts a master sync with no listener. On FAILED or EXCEPTION it puts the
     * logo back in its slot and shows the first server error.
     */
    private void updateBusinessProfile() throws DorbevioException {

        businessProfileDetails.setRequestType(RequestTypes.UPDATE_BUSINESS_PROFILE_REQ);
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages,
                                   String jsonResponse) {


                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, response + "");
                        SyncModelReponse apiResponse = JSONAdaptor.fromJSON(response, SyncModelReponse.class);
                        // This local shadows the field. The returned model is stored, and the
                        // form's model is left as it was.
                        SyncModel businessProfileDetails = apiResponse.getMessage();
                        businessProfileDetails.setRequestType(RequestTypes.UPDATE_BUSINESS_PROFILE_REQ);
                        // Stored shop image and logo rows are removed before the returned profile
                        // is stored, so the reply's documents are the only ones of those types
                        // left.
                        DocumentTable.removeAllDocsByType(DocumentType.ESTABLISHMENT_IMAGE.getCode());
                        DocumentTable.removeAllDocsByType(DocumentType.CUSTOMER_LOGO.getCode());
                        UserManagementAction userManagementAction = new UserManagementAction(
                                BusinessProfileActivityFragment.this);
                        userManagementAction.storeOrUpdateBusinessProfileDetails(businessProfileDetails);
                        try {
                            new MasterDataAction().performSyncMaster(null);
                        } catch (DorbevioException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                } else {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    if (businessProfileDetails.getBusinessLogo() != null)
                        documentModelHashMap.put(DocumentType.CUSTOMER_LOGO.getCode(), businessProfileDetails.getBusinessLogo());
                    // The first error message is read without a size check, so this branch needs
                    // at least one.
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }
        });

        try {
            // The form's contact is kept and restored around addCommonRequestParameters, so the
            // posted contact is the one built from the screen.
            ContactModel screenContact = businessProfileDetails.getContact();
            new UserManagementAction().addCommonRequestParameters(businessProfileDetails);
            businessProfileDetails.setContact(screenContact);
            String apiUrl = DorbevioApplication.getApplication().getBackendUrl() + "/sync/outletManagerUpdateProfile/";
            restCall.post(getActivity(), false, "updating..", apiUrl, JSONAdaptor.toJSON(businessProfileDetails));
        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }


    /**
     * Starts the location picker with city and zip hidden and time zone lookup on. Its result goes
     * to the activity under MAP_BUTTON_REQUEST_CODE.
     */
    private void callPlacePicker() {
        Intent intent = new LocationPickerActivity.Builder()
                .withGeolocApiKey(getResources().getString(R.string.google_api_key))
                .withDefaultLocaleSearchZone()
                .withCityHidden()
                .withZipCodeHidden()
                .withGoogleTimeZoneEnabled()
                .build(getActivity().getApplicationContext());
        getActivity().startActivityForResult(intent, BusinessProfileActivity.MAP_BUTTON_REQUEST_CODE);
    }

    /**
     * Requests coarse and fine location, then opens the place picker once they are granted. On a
     * denial on API 23 or later, both denial paths show a dialog whose OK calls this method again
     * and whose Cancel only dismisses. Below API 23, a denial does nothing.
     */
    private void checkLocationPermission() {
        new TedPermission(getActivity())
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        callPlacePicker();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> arrayList) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            PermissionsUtils.onPermissionDenied(new UserPermissionDeniedCallBack() {
                                @Override
                                public void takeActionOnOnlyPermissionDenied() {

                                    OnClickListener onClickListener = new OnClickListener() {
                                        @Override
                                        public void onClick(DialogPlus dialog, View view) {
                                            switch (view.getId()) {
                                                case R.id.negative_btn:
                                                    dialog.dismiss();
                                                    break;
                                                case R.id.positive_btn:
                                                    dialog.dismiss();
                                                    checkLocationPermission();
                                                    break;
                                            }
                                        }
                                    };
                                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.sign_up_label), getResources().getString(R.string.location_permission), getResources().getString(R.string.ok), getResources().getString(R.string.cancel), onClickListener, DialogIconCodes.DIALOG_ALERT.getIconCode());
                                }

                                @Override
                                public void takeActionOnCheckedDontAskAndPermissionDenied() {

                                    OnClickListener onClickListener = new OnClickListener() {
                                        @Override
                                        public void onClick(DialogPlus dialog, View view) {
                                            switch (view.getId()) {
                                                case R.id.negative_btn:
                                                    dialog.dismiss();
                                                    break;
                                                case R.id.positive_btn:
                                                    dialog.dismiss();
                                                    checkLocationPermission();
                                                    break;
                                            }
                                        }
                                    };

                                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.business_profile_screen_title), getResources().getString(R.string.location_permission), getResources().getString(R.string.ok), getResources().getString(R.string.cancel), onClickListener, DialogIconCodes.DIALOG_ALERT.getIconCode());

                                }

                                @Override
                                public void noAction() {

                                }
                            }, getActivity(), arrayList, getResources().getString(R.string.unable_to_auto_fill_otp_set_manually));
                        }
                    }
                })
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

}
