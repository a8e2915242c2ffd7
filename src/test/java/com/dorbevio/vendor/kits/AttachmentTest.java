/*
 * Robolectric tests of kit attachments. One test plays the camera and crop steps of the scan
 * screen, saves the kit, and compares the served document byte for byte with the cropped file.
 * Another stores a kit with a document and opens it full screen from the kit's details, comparing
 * the downloaded file with the stored bytes. The last test opens a document from a local socket
 * that never answers and checks that pressing back on the progress dialog closes the connection
 * and finishes the screen.
 */
package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.DocumentsFullViewActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void photoCapturedCroppedAndAttachedToTheKit() throws Exception {
        Activity form = Kits.issueScreen(backend.dashboard("9811100011", "Photo Point"));
        Kits.product(backend, "Z9", "Acme", 6);
        Kits.fill(form, "Asha Rao", "9822200012", "Z9");
        form.findViewById(R.id.warranty_document_card_view).performClick();
        Backend.click(form, "Take a photo");
        // The form starts the scan screen for a result. The test launches that screen itself with
        // the same intent, so both sides of the exchange are under its control.
        ShadowActivity.IntentForResult scanning = Backend.await(() -> shadowOf(form).getNextStartedActivityForResult());
        ScanCropBrowseAttachmentActivity scan = Backend.launch(ScanCropBrowseAttachmentActivity.class, scanning.intent);

        // the phone's camera: it writes the photo where it was asked to
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written at the file path the scan screen asked the camera to use, and the
        // result is delivered with no data, so the scan screen must find the photo by that path.
        Backend.picture(new File(scan.getFilePath()), Color.BLUE);
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Backend.await(() -> scan.getDisplayImageForCropUri() != null);
        shadowOf(scan).clickMenuItem(R.id.crop_menu);
        Backend.await(() -> scan.findViewById(R.id.confirm_media_result) != null);
        scan.findViewById(R.id.confirm_media_result).performClick();
        // The wait ends once the cropped image is ready or the confirm control has gone away.
        Backend.await(() -> scan.isLoadCroppedImageAvailable() || scan.findViewById(R.id.confirm_media_result) == null);
        shadowOf(scan).clickMenuItem(R.id.done_menu);
        // The scan screen's result code and intent are handed back to the form as the result of
        // the request it started.
        shadowOf(form).receiveResult(scanning.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("Warranty.jpg", ((TextView) form.findViewById(R.id.warranty_copy_tv)).getText().toString());

        // The cropped file's Uri is kept so that its bytes can be compared with what the server
        // serves for the kit's first document after saving.
        Uri attached = shadowOf(scan).getResultIntent().getParcelableExtra("CapturedPhotoResultOrFilePathTag");
        form.findViewById(R.id.save_button).performClick();
        Backend.ok(form);
        JsonObject kit = backend.server.store.first(Store.DIGITAL_KITS, k -> true);
        String path = kit.getAsJsonArray("documentModel").get(0).getAsJsonObject().get("documentPath").getAsString();
        byte[] served = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(path)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        assertArrayEquals(Files.readAllBytes(new File(attached.getPath()).toPath()), served);
    }

    @Test
    public void storedDocumentOpensFullScreenFromTheKitsDetails() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9811100061", "Paper Trail");
        byte[] jpeg = Files.readAllBytes(Backend.picture(new File(dashboard.getCacheDir(), "warranty.jpg"), Color.GREEN).toPath());
        // The kit is stored on the server with the green JPEG as its document, so the bytes
        // downloaded into the full view must equal those bytes.
        Kits.kit(backend, "Ila Sen", "9866600071", "X100", jpeg);
        Activity reports = Kits.reports(dashboard);
        Backend.click(reports, "Ila Sen");
        Activity details = Backend.next(reports);
        Backend.await(() -> details.findViewById(R.id.warranty_ll).isShown());
        details.findViewById(R.id.warranty_cv).performClick();

        Activity full = Backend.next(details);
        assertEquals(DocumentsFullViewActivity.class, full.getClass());
        String downloaded = DocumentsFullViewActivity.getSelectedDocument().getFilePath();
        assertArrayEquals(jpeg, Files.readAllBytes(new File(downloaded).toPath()));
        Backend.await(() -> full.findViewById(R.id.image_viewer_layout).isShown());
    }

    @Test
    public void backWhileADocumentDownloadsStopsTheDownload() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9811100063", "Slow Paper");
        // Port 0 picks a free port. The socket accepts the download but never replies, so the
        // progress dialog stays up, and the 10-second timeouts bound how long the test can hang.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(10000);
            DocumentModel manual = new DocumentModel();
            manual.setDocumentPath("http://localhost:" + silent.getLocalPort() + "/files/manual.pdf");
            dashboard.showFullScreen(manual);
            Activity full = Backend.next(dashboard);
            Socket download = silent.accept();
            download.setSoTimeout(10000);
            Backend.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

            // Back is pressed on the dialog itself while the download is pending, then the looper
            // runs its queued work.
            ShadowDialog.getLatestDialog().onBackPressed();
            ShadowLooper.idleMainLooper();
            InputStream request = download.getInputStream();
            // The loop ends only when the app closes the connection. If it does not, the read
            // times out and the test fails with SocketTimeoutException.
            while (request.read() != -1) {
                // the request's own bytes, until the app closes the connection
            }
            assertTrue(full.isFinishing());
        }
    }
}
