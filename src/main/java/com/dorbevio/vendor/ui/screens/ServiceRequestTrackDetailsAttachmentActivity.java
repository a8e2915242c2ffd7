/*
 * Lets the user attach a camera photo, an image or a PDF to a reply for the service request taken
 * from the shared model slot. onCreate reads the options, prepares the storage path and shows the
 * preview fragment. captureOrBrowse starts the camera or the picker; it is public, and the
 * oversize retry also calls it. The result comes back to onActivityResult, which sends a capture
 * to onImageCaptured and a browsed file to onFileBrowsed. Images then go through
 * CapturePhotoAndPrepareForCrop and PDFs through savePdfFile, and both finish by having the
 * preview fragment load the file. selectedPreference, filePath, fileUri and mCropImageUri are
 * shared by every step and by the fragments through the getters, so each step relies on what the
 * previous one left there.
 */
package com.dorbevio.vendor.ui.screens;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.document.capture.CropImage;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.ui.fragments.SRTDAttachmentCropFragment;
import com.dorbevio.vendor.ui.fragments.SRTDAttachmentPreviewFragment;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.FileUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Picks the attachment of a reply to a service request and sends the reply. It works as
 * ScanCropBrowseAttachmentActivity does (capture with the camera, 4, or browse for an image or
 * PDF, 5; crop; 2 MiB cap), with the reply's preview and crop screens: SRTDAttachmentPreviewFragment
 * sends the reply and closes this screen with RESULT_OK. The request to answer comes in
 * DorbevioApplication's shared model slot, the options in the SR_REPLY_WITH_ATTACHMENT_DATA_DEPENDENCY
 * bundle.
 */
public class ServiceRequestTrackDetailsAttachmentActivity extends BaseFragmentActivity {

    public static final String TAG = ServiceRequestTrackDetailsAttachmentActivity.class.getSimpleName();
    /**
     * Key of the options bundle in the starting intent; showMaxFileSizeAlert reads it again to
     * restore the original path on a retry.
     */
    public static final String SR_REPLY_WITH_ATTACHMENT_DATA_DEPENDENCY = "SR_REPLY_WITH_ATTACHMENT_DATA_DEPENDENCY";
    /**
     * 2097152 bytes is 2 × 1024 × 1024, or 2 MiB. In this class only savePdfFile compares a copied
     * file's length against it.
     */
    private static final long MAX_FILE_SIZE = 2097152L;

    /**
     * 4 or 5, as captureOrBrowse reads them. onActivityResult sets it to -1.
     */
    private int selectedPreference = 4;
    /**
     * The option as first read from the bundle, kept so a retry can restore it after
     * selectedPreference has become -1.
     */
    private int selectedPreferenceToReDo = 4;
    private boolean includeDocuments;
    private boolean isReopen;
    /**
     * Target file of the attachment; onImageCaptured and onFileBrowsed may append an extension to
     * it.
     */
    private String filePath;
    /**
     * File Uri of filePath. When it is non-null, onActivityResult uses it instead of the returned
     * intent's data.
     */
    private Uri fileUri;
    /**
     * The attachment being worked on: first the Uri the camera or picker returned, then the local
     * copy made from it.
     */
    private Uri mCropImageUri;
    private Uri displayImageForCropUri;
    /**
     * True while the crop fragment is on screen, so the crop icon stays hidden over it.
     */
    private boolean cropScreenLoaded;
    private boolean showCropIcon;
    private boolean loadCroppedImage;
    private ServiceRequestModel selectedServiceRequestModel;
    /**
     * Kept so that the result handlers can tell the preview to load and show the file.
     */
    private SRTDAttachmentPreviewFragment previewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_without_drawer_layout);
        setUpNavigationDrawer(getString(R.string.service_request_reply), null, null, false);
        // Without the bundle the defaults stay: camera capture, no documents, and no path, so
        // prepareFilePathToStore creates one.
        Bundle extras = getIntent().getBundleExtra(SR_REPLY_WITH_ATTACHMENT_DATA_DEPENDENCY);
        if (extras != null) {
            selectedPreference = extras.getInt("selectContent", 4);
            selectedPreferenceToReDo = selectedPreference;
            includeDocuments = extras.getBoolean("DOCUMENT_BROWSE_REQUIRED", false);
            filePath = extras.getString("CapturedPhotoResultOrFilePathTag");
            isReopen = extras.getBoolean("is_reopen", false);
        }
        // The slot can throw or hold another model type. In both cases selectedServiceRequestModel
        // stays null.
        try {
            MessageModel model = DorbevioApplication.getModelToTakeActions();
            if (model instanceof ServiceRequestModel) {
                selectedServiceRequestModel = (ServiceRequestModel) model;
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        // Runs before any result comes back, so that filePath, and fileUri for a capture, are
        // ready when the later steps read them.
        prepareFilePathToStore();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, previewFragment = new SRTDAttachmentPreviewFragment(), SRTDAttachmentPreviewFragment.TAG).commit();
    }

    /**
     * A capture is written to a fresh, empty file at the given path.
     */
    private void prepareFilePathToStore() {
        // A null path, either absent from the extras or restored as null by a retry, is replaced
        // with one from the application's storage.
        if (filePath == null) {
            filePath = DorbevioApplication.getApplication().createStorageForSerReqFiles();
        }
        // For a browse (5) only the path is set here; the file itself is created later, when the
        // copy is made.
        if (selectedPreference == 4 && filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            try {
                // A failed create is only printed, and fileUri is still set to the path.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileUri = Uri.fromFile(file);
        }
    }

    public ServiceRequestModel getSelectedServiceRequestModel() {
        return selectedServiceRequestModel;
    }

    public boolean isReopen() {
        return isReopen;
    }

    public int getSelectedPreference() {
        return selectedPreference;
    }

    public boolean isLoadCroppedImageAvailable() {
        return loadCroppedImage;
    }

    public void setLoadCroppedImage(boolean loadCroppedImage) {
        this.loadCroppedImage = loadCroppedImage;
    }

    public Uri getmCropImageUri() {
        return mCropImageUri;
    }

    public void setmCropImageUri(Uri mCropImageUri) {
        this.mCropImageUri = mCropImageUri;
    }

    public Uri getDisplayImageForCropUri() {
        return displayImageForCropUri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void showCropIconAfterCropScreenDismiss() {
        // Both flags are cleared, so the crop icon stays hidden after the crop screen closes.
        cropScreenLoaded = false;
        showCropIcon = false;
        invalidateOptionsMenu();
    }

    /**
     * 4 captures with the camera, 5 browses once storage may be read; any other value (the -1 set
     * once a result came back) does nothing.
     */
    public void captureOrBrowse() {
        if (selectedPreference == 4) {
            CropImage.startBrowseOrPickImage(this, selectedPreference, includeDocuments, filePath);
        } else if (selectedPreference == 5) {
            // Browsing first asks for READ_EXTERNAL_STORAGE; the picker opens only once the
            // permission is granted.
            new TedPermission(this).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, includeDocuments ? new String[]{"application/pdf", "image/*"} : new String[]{"image/*"});
                    // Request code 200 marks a browse in onActivityResult.
                    startActivityForResult(intent, 200);
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    // Refusing the permission cancels the whole reply and not just the browse.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }).setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).check();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_crop_browse_attachment_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only cropping is offered here, once per picked image and never for a PDF; the reply is sent
     * from the preview.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.done_menu).setVisible(false);
        menu.findItem(R.id.crop_menu).setVisible(showCropIcon && !cropScreenLoaded
                && mCropImageUri != null && !mCropImageUri.getPath().contains(".pdf"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.crop_menu) {
            // Set before invalidateOptionsMenu so the crop icon hides while the crop screen shows.
            // The back-stack entry lets onBackPressed pop the crop screen first.
            cropScreenLoaded = true;
            invalidateOptionsMenu();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SRTDAttachmentCropFragment()).addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only 199, which leads to onImageCaptured, and 200, which leads to onFileBrowsed, are
        // handled here.
        if (requestCode != 199 && requestCode != 200) {
            return;
        }
        // Cleared so that captureOrBrowse does nothing until a retry restores it.
        selectedPreference = -1;
        // A cancelled or failed pick ends the screen with RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A capture was written to the prepared fileUri, so that Uri is used. Otherwise the Uri
        // comes from the returned intent.
        mCropImageUri = fileUri != null ? fileUri : CropImage.getPickImageResultUri(this, intent);
        // Once the permission is granted, BaseFragmentActivity hands this result in again.
        if (CropImage.isReadExternalStoragePermissionsRequired(this, mCropImageUri)) {
            // 199 maps to 201 and 200 to 202, so the permission result tells which of the two
            // paths to resume.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode == 199 ? 201 : 202);
        } else if (requestCode == 199) {
            onImageCaptured();
        } else {
            onFileBrowsed();
        }
    }

    private void onImageCaptured() {
        // The extension is derived from the MIME type of the captured file.
        String extension = FileUtil.getFileExtension(FileUtil.getMimeType(this, mCropImageUri));
        String capturedPath = filePath;
        // With filePath "/x/abc" and an extension of "jpg", the first branch gives "/x/abc.jpg"
        // and the second adds nothing. Without documents, "/x/abc" becomes "/x/abc.jpg" through
        // the second branch alone.
        if (includeDocuments && !filePath.contains(".jpg")) {
            filePath += "." + extension;
        }
        if (!filePath.contains(".jpg")) {
            filePath += ".jpg";
        }
        // The rename happens only when the name changed. If the rename fails, fileUri and
        // mCropImageUri keep pointing at the captured file.
        if (!filePath.equals(capturedPath) && new File(capturedPath).renameTo(new File(filePath))) {
            fileUri = Uri.fromFile(new File(filePath));
            mCropImageUri = fileUri;
        }
        // true skips the copy, because the capture already lives at the local path.
        new CapturePhotoAndPrepareForCrop(true).execute();
    }

    /**
     * An image is copied for cropping, a PDF (when documents are allowed) is copied as it is, any
     * other file is refused.
     */
    private void onFileBrowsed() {
        String extension = FileUtil.getFileExtension(FileUtil.getMimeType(this, mCropImageUri));
        // Fallback to the Uri's text: "…/scan.pdf" gives "pdf", and a Uri with no dot gives "".
        if (extension == null) {
            int dot = mCropImageUri.toString().lastIndexOf(".");
            extension = dot < 0 ? "" : mCropImageUri.toString().substring(dot).replace(".", "");
        }
        // With documents allowed the extension is appended, so "/x/abc" becomes "/x/abc.pdf".
        // Without documents, filePath is left as it is.
        if (includeDocuments && !filePath.contains(".jpg")) {
            filePath += "." + extension;
        }
        String path = FileUtil.getPath(this, mCropImageUri);
        // A path that is known but has no local file, seen while there is no active network,
        // cancels the reply.
        if (path != null && !new File(path).exists() && mSystemService.getActiveNetworkInfo() == null) {
            // The file has to be downloaded first, which needs a network.
            AlertUtil.showCustomToast(this, getString(R.string.no_network_message), ContextCompat.getColor(this, R.color.transparent_black));
            setResult(RESULT_CANCELED);
            finish();
        } else if (extension.contains("pdf") && includeDocuments) {
            savePdfFile();
        } else if (extension.contains("jpg") || extension.contains("png") || extension.contains("jpeg")) {
            new CapturePhotoAndPrepareForCrop(false).execute();
            // The crop icon is offered only for browsed images, and it is offered while the copy
            // is still running.
            showCropIcon = true;
            invalidateOptionsMenu();
        } else {
            unsupportedFileFormat();
        }
    }

    private void unsupportedFileFormat() {
        AlertUtil.showCustomToast(this, getString(R.string.unsupportted_file_format_msg), ContextCompat.getColor(this, R.color.transparent_black));
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Copies the picked PDF to filePath and previews it; one over 2 MiB can be exchanged.
     */
    private void savePdfFile() {
        try {
            File saveFile = new File(filePath);
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            InputStream input = getContentResolver().openInputStream(mCropImageUri);
            // A Uri that yields no stream cancels the reply.
            if (input == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            FileUtil.savefile(input, saveFile.getAbsolutePath());
            // The size is checked after the copy, so the oversized copy stays at filePath. For
            // example, 2097153 bytes is over the 2097152 limit and brings up the alert.
            if (saveFile.length() > MAX_FILE_SIZE) {
                showMaxFileSizeAlert();
                return;
            }
            showCropIcon = false;
            invalidateOptionsMenu();
            // The preview reads the local copy rather than the picked Uri.
            mCropImageUri = Uri.fromFile(saveFile);
            previewFragment.initAndLoadDoc();
            previewFragment.showingUpDocument();
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showMaxFileSizeAlert() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
                // The retry restores the first option and the bundle's original path; a null path
                // gets a fresh one in prepareFilePathToStore. It then reopens the camera or the
                // picker.
                if (view.getId() == R.id.positive_btn) {
                    selectedPreference = selectedPreferenceToReDo;
                    filePath = getIntent().getBundleExtra(SR_REPLY_WITH_ATTACHMENT_DATA_DEPENDENCY).getString("CapturedPhotoResultOrFilePathTag");
                    prepareFilePathToStore();
                    captureOrBrowse();
                } else if (view.getId() == R.id.negative_btn) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };
        AlertUtil.showAlert(this, getString(R.string.preview), getString(R.string.max_file_length_warning_msg) + ". Would you like to browse again ?",
                getString(R.string.browse), getString(R.string.cancel), listener, DialogIconCodes.DIALOG_FAILED.getIconCode());
    }

    @Override
    public void onBackPressed() {
        // Back first closes the crop screen, then cancels the reply.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * A browsed image is copied into filePath, so that the crop screen always works on a local
     * file; a captured photo is already there. Then the image is previewed.
     */
    class CapturePhotoAndPrepareForCrop extends AsyncTask<Void, Void, Exception> {

        /**
         * true means the photo is already at filePath and no copy is made.
         */
        private final boolean isPhotoCaptured;

        CapturePhotoAndPrepareForCrop(boolean isPhotoCaptured) {
            this.isPhotoCaptured = isPhotoCaptured;
        }

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute, on success and on failure alike.
            showProgressDialog(ServiceRequestTrackDetailsAttachmentActivity.this, getString(R.string.please_wait));
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // The copy starts from an emptied file at filePath, so no bytes of an earlier
                // attempt remain.
                if (!isPhotoCaptured) {
                    File target = new File(filePath);
                    if (target.exists()) {
                        target.delete();
                    }
                    target.createNewFile();
                    InputStream input = getContentResolver().openInputStream(mCropImageUri);
                    // A null stream becomes an IOException, whose message onPostExecute shows.
                    if (input == null) {
                        throw new IOException(getString(R.string.unable_to_process_request));
                    }
                    FileUtil.savefile(input, target.getAbsolutePath());
                    // From here on, both Uris point at the local copy that the crop screen uses.
                    fileUri = Uri.fromFile(target);
                    mCropImageUri = fileUri;
                }
                // Set on both paths; the crop screen reads it through getDisplayImageForCropUri.
                displayImageForCropUri = mCropImageUri;
            } catch (Exception e) {
                // The exception is returned rather than thrown, so that onPostExecute, on the main
                // thread, can report it.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            dismissProgressDialog();
            if (exception == null) {
                previewFragment.initAndLoadDoc();
                previewFragment.showingUpImage();
            } else {
                LOG.d(TAG, "attachment not prepared: " + exception.getLocalizedMessage());
                AlertUtil.showAlert(ServiceRequestTrackDetailsAttachmentActivity.this, getString(R.string.preview),
                        exception.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }
    }
}
