/*
 * The picked image's URI is read from the host activity in onCreate and loaded asynchronously into
 * a CropImageView in onCreateView. Three buttons cancel, crop asynchronously or rotate by 90. A
 * failed load, a cancel and a finished crop all end in close(), which flags the host and pops this
 * fragment off the back stack. The host must be a ScanCropBrowseAttachmentActivity, because every
 * call casts getActivity() to it.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.document.capture.CropImageView;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops or rotates the image picked on ScanCropBrowseAttachmentActivity, writes the crop over the
 * picked file and closes itself; the activity then shows and returns the cropped image. The
 * service-request reply has the same screen, SRTDAttachmentCropFragment, bound to its own host.
 */
public class CropScanBrowseAttachmentFragment extends BaseAbstractFragment implements View.OnClickListener,
        CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener {

    public static final String TAG = CropScanBrowseAttachmentFragment.class.getSimpleName();

    private CropImageView mCropImageView;
    private Uri mImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate because onCreateView needs it to start the load.
        mImageUri = getAttachmentActivity().getDisplayImageForCropUri();
    }

    private ScanCropBrowseAttachmentActivity getAttachmentActivity() {
        return (ScanCropBrowseAttachmentActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_request_tracking_details_crop_attachment, container, false);
        mCropImageView = v.findViewById(R.id.cropImageView);
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnGetCroppedImageCompleteListener(this);
        // Returns at once; success or failure arrives in onSetImageUriComplete.
        mCropImageView.setImageUriAsync(mImageUri);
        v.findViewById(R.id.cancel_media_action).setOnClickListener(this);
        v.findViewById(R.id.confirm_media_result).setOnClickListener(this);
        v.findViewById(R.id.rotate_image).setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroy() {
        if (mCropImageView != null) {
            // Detaches both callbacks so a load or crop that finishes after destroy no longer
            // calls this fragment, which would cast a missing activity.
            mCropImageView.setOnSetImageUriCompleteListener(null);
            mCropImageView.setOnGetCroppedImageCompleteListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_media_action:
                close();
                break;
            case R.id.confirm_media_result:
                // The crop runs in the background, and its result arrives in
                // onGetCroppedImageComplete.
                mCropImageView.getCroppedImageAsync();
                break;
            case R.id.rotate_image:
                // Each tap adds another 90 degrees.
                mCropImageView.rotateImage(90);
                break;
        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error != null) {
            LOG.d(TAG, "Failed to load image by URI: " + error.getLocalizedMessage());
            close();
        }
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        // On error or a null bitmap the file is left untouched; close() still runs and the host
        // loads the original image.
        if (error == null && bitmap != null) {
            saveBitmap(bitmap);
            // The crop was written over the picked file, so its URI is also the cropped image's
            // URI.
            getAttachmentActivity().setmCropImageUri(mImageUri);
        }
        close();
    }

    /**
     * Every outcome hands back to the activity the same way; the activity loads whatever the
     * picked file holds now.
     */
    private void close() {
        getAttachmentActivity().showCropIconAfterCropScreenDismiss();
        getAttachmentActivity().setLoadCroppedImage(true);
        // Pops synchronously, which requires this fragment to have been added to the back stack.
        getFragmentManager().popBackStackImmediate();
    }

    private void saveBitmap(Bitmap bitmap) {
        // Uses only the URI's path, so the picked image must be a local file; it is overwritten as
        // JPEG at quality 80.
        try (FileOutputStream out = new FileOutputStream(mImageUri.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            // A write failure is only printed; the caller still marks the URI as cropped and
            // closes.
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {
    }

    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }
}
