/*
 * The camera opens only once both the preview surface exists and camera permission is granted,
 * whichever comes last. onResume asks for the permission each time, while onPause and
 * surfaceDestroyed release the camera. Each preview frame is rotated into a reusable buffer and
 * run through one shared MultiFormatReader with TRY_HARDER. A decoded code stops the camera and
 * finishes the activity with its text and format. A denied permission finishes it with
 * RESULT_CANCELED. Picking another camera in the selector dialog restarts the camera with that id.
 */
package com.dorbevio.vendor.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.ui.screens.ScanBarOrQRCodeActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a bar or QR code with the camera: the preview frames are decoded with ZXing, and the
 * first code read goes back to the caller (SCANNED_BAR_QR_CODE_RESULT_TAG, and its format under
 * SCANNED_BAR_QR_CODE_RESULT_FORMAT_TAG) with RESULT_OK. The camera can be changed with
 * CameraSelectorDialogFragment.
 */
public class ScanBarOrQRCodeActivityFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback,
        CameraSelectorDialogFragment.CameraSelectorDialogListener {

    public static final String TAG = ScanBarOrQRCodeActivityFragment.class.getName();

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Camera index passed to Camera.open. It starts at 0, is changed only by onCameraSelected, and
     * is handed to the selector dialog.
     */
    private int cameraId = 0;
    /**
     * Together with permissionGranted, this gates startCamera, because the surface callback and
     * the permission grant can arrive in either order.
     */
    private boolean surfaceReady;
    private boolean permissionGranted;
    private final MultiFormatReader reader = new MultiFormatReader();
    // Read once a camera is opened; each frame is turned into the same buffer.
    private Camera.Size previewSize;
    /**
     * Holds width × height bytes, so only the first plane of each frame, its luminance, is copied;
     * the colour bytes after it are ignored.
     */
    private byte[] rotated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_bar_or_qr_code, container, false);
        SurfaceView previewSv = v.findViewById(R.id.scan_preview_sv);
        surfaceHolder = previewSv.getHolder();
        surfaceHolder.addCallback(this);
        v.findViewById(R.id.select_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraSelectorDialogFragment.newInstance(ScanBarOrQRCodeActivityFragment.this, cameraId)
                        .show(getActivity().getSupportFragmentManager(), "camera_selector");
            }
        });
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked on every resume, so a camera released in onPause is reopened once the permission
        // is confirmed again.
        new TedPermission(getActivity()).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                permissionGranted = true;
                startCamera();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // Denial ends the screen with RESULT_CANCELED and no data.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }).setPermissions(Manifest.permission.CAMERA).check();
    }

    @Override
    public void onPause() {
        stopCamera();
        super.onPause();
    }

    private void startCamera() {
        // Because both surfaceCreated and the permission grant call this method, whichever comes
        // second opens the camera, and any repeat call while a camera is open does nothing.
        if (!surfaceReady || !permissionGranted || camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            // The size and buffer are set before the preview callback is attached, so
            // onPreviewFrame always sees values matching the open camera.
            previewSize = camera.getParameters().getPreviewSize();
            rotated = new byte[previewSize.width * previewSize.height];
            // The display rotation only changes what is shown; the frame bytes keep the sensor's
            // orientation, which is why onPreviewFrame turns them by hand.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LOG.d(TAG, "camera not available: " + e.getLocalizedMessage());
            // stopCamera releases a camera that opened before the failing step, so a later attempt
            // can open it again.
            stopCamera();
            AlertUtil.showAlert(getActivity(), getString(R.string.scan_code_button_label), getString(R.string.camera_not_available), DialogIconCodes.DIALOG_NOT_AVAILABLE.getIconCode());
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The preview is shown upright, so the frame is turned a quarter before decoding; a bar code
     * held across the screen then lies across the decoded image too.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int width = previewSize.width;
        int height = previewSize.height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) of the width-wide frame goes to row x, column height−1−y of a
                // height-wide image, a clockwise quarter turn. For a 640×480 frame, pixel (0,0)
                // lands at index 479, the top-right corner of the turned image.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false))));
            onCodeScanned(result);
        } catch (ReaderException e) {
            // No code in this frame; the next one is tried.
        } finally {
            // Resetting in finally clears the reader's state after every frame, whether or not a
            // code was found.
            reader.reset();
        }
    }

    private void onCodeScanned(Result result) {
        // The camera stops before the result is set, so no further frame calls back into the
        // decoder.
        stopCamera();
        Intent data = new Intent();
        data.putExtra(ScanBarOrQRCodeActivity.SCANNED_BAR_QR_CODE_RESULT_TAG, result.getText());
        data.putExtra(ScanBarOrQRCodeActivity.SCANNED_BAR_QR_CODE_RESULT_FORMAT_TAG, result.getBarcodeFormat().toString());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onCameraSelected(int which) {
        // The new id is stored first; stopCamera then startCamera reopens the camera with it,
        // subject to the same surface and permission checks.
        cameraId = which;
        stopCamera();
        startCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag keeps startCamera from opening a camera without a surface until
        // surfaceCreated runs again.
        surfaceReady = false;
        stopCamera();
    }
}
