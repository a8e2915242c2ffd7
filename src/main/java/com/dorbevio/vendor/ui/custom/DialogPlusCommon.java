/*
 * Builds a bottom-anchored DialogPlus sheet with up to four rows: pick from the gallery, take a
 * photo, view the document and delete it. Each constructor stores one kind of listener.
 * setDialogViewRequired chooses the rows and must come before show. show inflates the layout, sets
 * row visibility and wires a single click handler. With a PreferenceSelectedListener, the gallery
 * and camera rows start ScanCropBrowseAttachmentActivity themselves. With either callback
 * interface, the choice is handed back to the caller instead, and every handled tap dismisses the
 * dialog.
 */
package com.dorbevio.vendor.ui.custom;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * Dialog showing various useful options to be executed upon clicking on same
 *
 */

public class DialogPlusCommon {

    private static final String FRAGMENT_TAG = DialogPlusCommon.class.getSimpleName();
    /**
     * Inflates the layout, builds the intents and starts the activity, so results come back to
     * this activity's onActivityResult.
     */
    private Activity mActivity;
    private CallBackRequired mCallBackRequired;
    private ProductRegistrationCallBackRequired mProductRegistrationCallBackRequired;
    /**
     * Base file name for the stored capture, read only on the PreferenceSelectedListener path.
     */
    private String mDocumentName;
    private PreferenceSelectedListener preferenceSelectedListener;
    private boolean includeDocuments;
    /**
     * The rows to show; null or empty means all four.
     */
    private DialogPlusCommonViewEnum[] mDialogPlusCommonViewEnums;

    /**
     * Show Options For Choosing one of the mentioned four options
     *
     * @param activity                   context to create dialog
     * @param documentNomenclator        text for set name of camera file (in case of "Take A Photo" choosen)
     * @param preferenceSelectedListener receives the selected option
     * @param includeDocuments           flag for including documents when browsing
     */
    public DialogPlusCommon(Activity activity, String documentNomenclator, PreferenceSelectedListener preferenceSelectedListener, boolean includeDocuments) {
        this.mActivity = activity;
        this.mDocumentName = documentNomenclator;
        this.preferenceSelectedListener = preferenceSelectedListener;
        this.includeDocuments = includeDocuments;
    }

    /**
     * The callback gets separate browse and capture calls, and the other listener fields stay
     * null.
     */
    public DialogPlusCommon(Activity activity, CallBackRequired callBackRequired) {
        this.mActivity = activity;
        this.mCallBackRequired = callBackRequired;
    }

    /**
     * Gallery and camera both go to proceedWithPhotoCaptureOrBrowse, with 5 for gallery and 4 for
     * camera.
     */
    public DialogPlusCommon(Activity activity, ProductRegistrationCallBackRequired callBackRequired) {
        this.mActivity = activity;
        this.mProductRegistrationCallBackRequired = callBackRequired;
    }

    /**
     * Takes effect only on the next show(). Calling it with no arguments gives an empty array,
     * which shows all rows.
     */
    public void setDialogViewRequired(DialogPlusCommonViewEnum... dialogPlusCommonViewEnums) {
        this.mDialogPlusCommonViewEnums = dialogPlusCommonViewEnums;

    }

    public void show() {
        // Every row starts hidden and is then revealed only by the requested options.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.custom_dialogplus_common, null);
        ((LinearLayout) view.findViewById(R.id.gallery_ll)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.camera_ll)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.view_photo_ll)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.delete_photo_ll)).setVisibility(View.GONE);
        // Rows are matched by each option's code, so a duplicate just shows the same row again,
        // and a null entry reveals all four rows.
        if (!(mDialogPlusCommonViewEnums == null || mDialogPlusCommonViewEnums.length <= 0)) {
            for (DialogPlusCommonViewEnum dialogPlusCommonViewEnum : mDialogPlusCommonViewEnums) {
                if (dialogPlusCommonViewEnum != null) {
                    if (dialogPlusCommonViewEnum.getCode() == DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY.getCode()) {
                        ((LinearLayout) view.findViewById(R.id.gallery_ll)).setVisibility(View.VISIBLE);
                    }
                    if (dialogPlusCommonViewEnum.getCode() == DialogPlusCommonViewEnum.TAKE_A_PHOTO.getCode()) {
                        ((LinearLayout) view.findViewById(R.id.camera_ll)).setVisibility(View.VISIBLE);
                    }
                    if (dialogPlusCommonViewEnum.getCode() == DialogPlusCommonViewEnum.VIEW_DOCUMENT.getCode()) {
                        ((LinearLayout) view.findViewById(R.id.view_photo_ll)).setVisibility(View.VISIBLE);
                    }
                    if (dialogPlusCommonViewEnum.getCode() == DialogPlusCommonViewEnum.DELETE_DOCUMENT.getCode()) {
                        ((LinearLayout) view.findViewById(R.id.delete_photo_ll)).setVisibility(View.VISIBLE);
                    }
                } else {
                    ((LinearLayout) view.findViewById(R.id.gallery_ll)).setVisibility(View.VISIBLE);
                    ((LinearLayout) view.findViewById(R.id.camera_ll)).setVisibility(View.VISIBLE);
                    ((LinearLayout) view.findViewById(R.id.view_photo_ll)).setVisibility(View.VISIBLE);
                    ((LinearLayout) view.findViewById(R.id.delete_photo_ll)).setVisibility(View.VISIBLE);
                }
            }

        } else {
            ((LinearLayout) view.findViewById(R.id.gallery_ll)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.camera_ll)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.view_photo_ll)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.delete_photo_ll)).setVisibility(View.VISIBLE);

        }


        // The row, its icon and its text ids all lead to the same action. Only the first matching
        // branch runs.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.gallery_ll
                        || view.getId() == R.id.gallery_iv
                        || view.getId() == R.id.gallery_tv) {
                    // In listener mode the selection is reported first, then the scanner activity
                    // opens for gallery content with selectContent 5.
                    if (preferenceSelectedListener != null) {
                        preferenceSelectedListener.setSelectedPreference(5);
                        Intent intent = new Intent(mActivity, ScanCropBrowseAttachmentActivity.class);
                        intent.putExtra("selectContent", 5);
                        intent.putExtra("DOCUMENT_BROWSE_REQUIRED", includeDocuments);
                        // For a name of "invoice", the path ends in "invoice" when documents are
                        // included and in "invoice.jpg" when they are not, resolved under the
                        // app's user storage path.
                        intent.putExtra("CapturedPhotoResultOrFilePathTag", DorbevioApplication.getApplication().getApplicationUserStoragePath(mDocumentName + (includeDocuments ? "" : ".jpg")));
                        // Copies the extras set so far into one bundle under the activity's data
                        // key, so that extra holds selectContent, the browse flag and the path.
                        intent.putExtra(ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY, intent.getExtras());
                        // Gallery and camera results both arrive under request code 5; only the
                        // earlier setSelectedPreference value tells them apart.
                        mActivity.startActivityForResult(intent, 5);
                    } else {
                        // In callback mode, whichever interface was given is told to browse. With
                        // no listener at all, the tap only dismisses the dialog.
                        if (mCallBackRequired != null)
                            mCallBackRequired.proceedWithBrowse();
                        if (mProductRegistrationCallBackRequired != null)
                            mProductRegistrationCallBackRequired.proceedWithPhotoCaptureOrBrowse(5);
                    }
                    dialog.dismiss();


                } else if (view.getId() == R.id.camera_ll
                        || view.getId() == R.id.camera_iv
                        || view.getId() == R.id.camera_tv) {
                    if (preferenceSelectedListener != null) {
                        preferenceSelectedListener.setSelectedPreference(4);
                        Intent intent = new Intent(mActivity, ScanCropBrowseAttachmentActivity.class);
                        intent.putExtra("selectContent", 4);
                        intent.putExtra("DOCUMENT_BROWSE_REQUIRED", includeDocuments);
                        // Camera always stores the capture as .jpg, whatever includeDocuments is.
                        intent.putExtra("CapturedPhotoResultOrFilePathTag", DorbevioApplication.getApplication().getApplicationUserStoragePath(mDocumentName + ".jpg"));
                        intent.putExtra(ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY, intent.getExtras());
                        mActivity.startActivityForResult(intent, 5);
                    } else {
                        if (mCallBackRequired != null)
                            mCallBackRequired.proceedWithPhotoCapture();
                        if (mProductRegistrationCallBackRequired != null)
                            mProductRegistrationCallBackRequired.proceedWithPhotoCaptureOrBrowse(4);
                    }
                    dialog.dismiss();


                } else if (view.getId() == R.id.view_photo_ll
                        || view.getId() == R.id.view_photo_iv
                        || view.getId() == R.id.view_photo_tv) {
                    // View is reported to whichever listener was set, in all three modes.
                    if (preferenceSelectedListener != null)
                        preferenceSelectedListener.viewPhotoClicked();
                    if (mCallBackRequired != null)
                        mCallBackRequired.viewPhotoClicked();
                    if (mProductRegistrationCallBackRequired != null)
                        mProductRegistrationCallBackRequired.viewPhotoClicked();
                    dialog.dismiss();


                } else if (view.getId() == R.id.delete_photo_ll
                        || view.getId() == R.id.delete_photo_iv
                        || view.getId() == R.id.delete_photo_tv) {
                    // PreferenceSelectedListener has no delete method, so in that mode the tap
                    // only dismisses the dialog.
                    if (mCallBackRequired != null)
                        mCallBackRequired.deleteCapturedDocument();
                    if (mProductRegistrationCallBackRequired != null)
                        mProductRegistrationCallBackRequired.deleteCapturedDocument();
                    dialog.dismiss();

                }


            }
        };

        // Cancelable, so the sheet can be closed without choosing a row, and then no listener is
        // called.
        DialogPlus dialogPlus = DialogPlus.newDialog(mActivity)
                .setContentHolder(new ViewHolder(view))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(onClickListener)
                .setExpanded(false)
                .create();
        dialogPlus.show();
    }

    public interface CallBackRequired {

        void proceedWithPhotoCapture();

        void proceedWithBrowse();

        void viewPhotoClicked();

        void deleteCapturedDocument();

    }

    /**
     * selectionMode is 5 for gallery and 4 for camera.
     */
    public interface ProductRegistrationCallBackRequired {

        void proceedWithPhotoCaptureOrBrowse(int selectionMode);

        void viewPhotoClicked();

        void deleteCapturedDocument();

    }

    public interface PreferenceSelectedListener {
        void viewPhotoClicked();

        /**
         * Called with 5 for gallery or 4 for camera, just before the activity is launched.
         */
        void setSelectedPreference(int selectionMode);
    }
}
