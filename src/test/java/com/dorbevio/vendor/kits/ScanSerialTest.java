/*
 * Fills the issue form's serial number from a scanned bar code without a real camera. Tapping the
 * serial field starts the scanner for a result. The test grants the camera, launches the scanner
 * with that intent and raises its preview surface. It then feeds the scanner's camera one
 * synthetic Code 128 frame and hands the scanner's result back to the form.
 */
package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.ScanBarOrQRCodeActivityFragment;
import com.dorbevio.vendor.ui.screens.BarcodeCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanSerialTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void barcodeInThePreviewFillsTheSerialNumber() throws Exception {
        Activity form = Kits.issueScreen(backend.dashboard("9811100051", "Scan Stores"));
        Backend.touch(form.findViewById(R.id.product_serial_no_edittext));
        ShadowActivity.IntentForResult scanning = Backend.await(() -> shadowOf(form).getNextStartedActivityForResult());

        // the phone's part: the user allows the camera, the camera opens, its preview surface appears
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a camera with id 0 so the scanner has one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BarcodeCaptureActivity scanner = Backend.launch(BarcodeCaptureActivity.class, scanning.intent);
        SurfaceView preview = scanner.findViewById(R.id.scan_preview_sv);
        // The fake surface holder keeps the scanner's callbacks, and calling surfaceCreated on
        // each stands for the surface appearing.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The fragment's private camera field is read by reflection to reach its preview callback.
        Camera camera = ReflectionHelpers.getField(scanner.getSupportFragmentManager()
                .findFragmentByTag(ScanBarOrQRCodeActivityFragment.TAG), "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), "SN-99887"));

        // Delivers the scanner's result code and intent to the form, as the returning activity
        // would.
        shadowOf(form).receiveResult(scanning.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("SN-99887", ((TextView) form.findViewById(R.id.product_serial_no_edittext)).getText().toString());
    }

    /**
     * A preview frame (NV21, luminance first) of the sensor, which lies across the upright screen:
     * a Code 128 bar code held across the screen, as zxing's own encoder draws it.
     */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // The code is the sensor height minus a 20-pixel margin at each end long and a third of
        // the sensor width tall; for a 640x480 preview that is 440 by 213 pixels.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, size.height - 40, size.width / 3);
        // NV21 holds width×height luminance bytes followed by half as many chroma bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int x = 0; x < size.width; x++) {
            for (int y = 0; y < size.height; y++) {
                // A quarter turn of the sensor puts screen x at height−1−y, shifted by the
                // 20-pixel margin; at 640x480, y=459 is code column 0 and y=20 is column 439,
                // while rows span x from 213 to 425.
                int column = size.height - 1 - y - 20;
                int row = x - size.width / 3;
                if (column >= 0 && column < code.getWidth() && row >= 0 && row < code.getHeight() && code.get(column, row)) {
                    frame[y * size.width + x] = 0;
                }
            }
        }
        return frame;
    }
}
