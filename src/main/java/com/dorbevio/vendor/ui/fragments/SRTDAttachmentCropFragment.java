/*
 * Crops an image for ServiceRequestTrackDetailsAttachmentActivity, which supplies the image URI
 * and receives the result. onCreate uses the host's display URI as both source and destination, so
 * a confirmed crop overwrites that file. onCreateView loads it into CropImageView asynchronously
 * and wires the cancel, rotate and confirm buttons. Confirm requests the cropped bitmap, which is
 * saved as a JPEG, compressed and copied back, and the URI is passed to the host. Cancel, a load
 * failure, a crop failure and a successful crop all tell the host to show its crop icon and
 * reload, then pop this fragment.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.document.capture.CropImageView;
import com.dorbevio.vendor.ui.screens.ServiceRequestTrackDetailsAttachmentActivity;
import com.dorbevio.vendor.util.FileUtil;
import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SRTDAttachmentCropFragment extends BaseAbstractFragment implements View.OnClickListener,
        CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener {

    public static final String TAG = SRTDAttachmentCropFragment.class.getSimpleName();

    private CropImageView mCropImageView;

    private AppCompatTextView cancel_media_action, confirm_media_result;

    private AppCompatImageView rotate_image;

    /**
     * Destination of the crop; it starts equal to mImageUri, so saving replaces the source image.
     */
    private Uri mCropImageUri;

    private Uri mImageUri;

    public void setImageUri(Uri mImageUri) {
        this.mImageUri = mImageUri;
    }

    public void setCroppedImageUri(Uri mCropImageUri) {
        this.mCropImageUri = mCropImageUri;
    }

    @Override
    public void onDestroy() {
        // Detaches both callbacks so that a pending async load or crop cannot call back into a
        // destroyed fragment.
        if (mCropImageView != null) {
            mCropImageView.setOnSetImageUriCompleteListener(null);
            mCropImageView.setOnGetCroppedImageCompleteListener(null);
        }
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_request_tracking_details_crop_attachment, container, false);

        // Setting listeners to image view cropping completion events.
        mCropImageView = v.findViewById(R.id.cropImageView);
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnGetCroppedImageCompleteListener(this);

        // mImageUri must already be set; onCreate does this before the view is created.
        mCropImageView.setImageUriAsync(mImageUri);


        // Adding listeners to cancel, confirm and rotate actions of media manager.
        cancel_media_action = v.findViewById(R.id.cancel_media_action);
        cancel_media_action.setOnClickListener(this);

        confirm_media_result = v.findViewById(R.id.confirm_media_result);
        confirm_media_result.setOnClickListener(this);

        rotate_image = v.findViewById(R.id.rotate_image);
        rotate_image.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_media_action:
                ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).showCropIconAfterCropScreenDismiss();
                ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).setLoadCroppedImage(true);
                // popBackStackImmediate removes this fragment synchronously, so the host's view is
                // back before the click returns.
                this.getFragmentManager().popBackStackImmediate();
                break;

            case R.id.confirm_media_result:
                mCropImageView.getCroppedImageAsync();
                break;

            case R.id.rotate_image:
                // Each tap turns the image a quarter turn; four taps restore the original
                // orientation.
                mCropImageView.rotateImage(90);
                break;
        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            Log.i(TAG, "load image by URI success.");
        } else {
            // Handled like cancel: the host gets the same calls and the fragment closes.
            Log.e(TAG, "Failed to load image by URI", error);
            System.gc();
            ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).showCropIconAfterCropScreenDismiss();
            ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).setLoadCroppedImage(true);
            this.getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        // Passes a null uri, so the bitmap branch in handleCropResult is the one taken for crops
        // from this view.
        handleCropResult(null, bitmap, error);
    }

    private void handleCropResult(Uri uri, Bitmap bitmap, Exception error) {
        if (error == null) {
            if (uri != null) {
                // A URI result would replace the destination, while a bitmap is written to the
                // current destination.
                mCropImageUri = uri;
            } else if (bitmap != null) {
                saveBitmap(bitmap);
            }

            // Must follow saveBitmap, because compression reads the file at mCropImageUri; the
            // host receives the same URI, now holding the compressed data.
            compressImage(getActivity(), mCropImageUri);
            System.gc();
            ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).setmCropImageUri(mCropImageUri);
            ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).showCropIconAfterCropScreenDismiss();
            ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).setLoadCroppedImage(true);
            this.getFragmentManager().popBackStackImmediate();
        } else {
            Log.e(TAG, "Failed to crop image", error);
            System.gc();
            ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).showCropIconAfterCropScreenDismiss();
            ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).setLoadCroppedImage(true);
            this.getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Compresses the image at the given uri to a JPEG file in the cache folder, then copies that
     * file back over the image.
     */
    private File compressImage(Context context, Uri imageUri) {

        // Resolves the URI to a file path through FileUtil. The compressed copy (JPEG, quality 80)
        // goes to the cache directory and is copied over the source, so the URI keeps its
        // location. If compressToFile throws, the source file is left as it was and null is
        // returned.
        File actualImage = new File(FileUtil.getRealPathFromURI(context, imageUri));
        File compressedImageFile = null;
        try {
            compressedImageFile = new Compressor(context)
                    .setQuality(80)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(context.getCacheDir().getAbsolutePath())
                    .compressToFile(actualImage);
            FileUtil.copyFile(compressedImageFile, actualImage);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return compressedImageFile;
    }

    private void saveBitmap(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // Uses the URI's path directly as a file path, so mCropImageUri must refer to a local
            // file.
            out = new FileOutputStream(mCropImageUri.getPath());
            // Quality 50 here, before the further quality 80 pass in compressImage.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when compress throws.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both URIs come from the same host getter, which is why a crop replaces the displayed
        // image in place.
        setImageUri(((ServiceRequestTrackDetailsAttachmentActivity) this.getActivity()).getDisplayImageForCropUri());
        setCroppedImageUri(((ServiceRequestTrackDetailsAttachmentActivity) this.getActivity()).getDisplayImageForCropUri());
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {


    }

    @Override
    boolean setDataToModelAndProceed() {
        // Always false; the crop result reaches the host through handleCropResult instead.
        return false;
    }

}
