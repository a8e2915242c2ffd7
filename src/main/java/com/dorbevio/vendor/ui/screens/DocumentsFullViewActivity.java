/*
 * Shows one document full-screen and lets the user share it or stop its download. Callers set the
 * static document, kit code and kit before launch; onCreate reads the document to build the title
 * and hands it to a DocumentsFullViewFragment placed in the container. The public static
 * isActivityVisible is true from onResume until onPause, onDestroy or a matching cancel.
 * cancelDownload stops OkHttp calls on the shared client whose tag equals DOWNLOAD_TAG, and back
 * presses run it. shareImage(DocumentModel) copies the file to a shared location and opens a
 * chooser, picking a MIME type from the copy's path.
 */
package com.dorbevio.vendor.ui.screens;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.ui.fragments.DocumentsFullViewFragment;
import com.dorbevio.vendor.ui.util.ApplicationSelectorReceiver;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DocumentsFullViewActivity extends BaseFragmentActivity {

    /**
     * Path of the copy made by shareImage(DocumentModel); it is reset to null when the copy fails.
     */
    private String tempFilePath;
    /**
     * Request code for the share chooser; onActivityResult only delegates to super, so the result
     * is not acted on here.
     */
    private int SHARE_FILE = 100;

    /**
     * Static, so it must be set through setSelectedDocument before the activity is created,
     * because onCreate reads it without a null check.
     */
    private static DocumentModel selectedDocument;

    private static String digitalKitCode;

    /**
     * Also cleared by cancelDownload when a matching call is cancelled.
     */
    public static boolean isActivityVisible = false;

    /**
     * Reset to null in onDestroy.
     */
    private static DigitalKitModel selectedDigitalKit;

    /** The URL of the document being downloaded, which RestCall.get tags its request with. */
    public static String DOWNLOAD_TAG = "";

    public static void setSelectedDigitalKit(DigitalKitModel digitalKit) {
        DocumentsFullViewActivity.selectedDigitalKit = digitalKit;
    }

    public DocumentsFullViewActivity() {
    }

    public static String getDigitalKitCode() {
        return digitalKitCode;
    }

    public static void setDigitalKitCode(String digitalKitCode) {
        DocumentsFullViewActivity.digitalKitCode = digitalKitCode;
    }

    public static DocumentModel getSelectedDocument() {
        return selectedDocument;
    }

    public static void setSelectedDocument(DocumentModel selectedDocument) {
        DocumentsFullViewActivity.selectedDocument = selectedDocument;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_fragment_container);
        // Title order: document name if set, else the base name of the trimmed file path (for
        // example "/docs/report.pdf " gives "report"), else an empty string.
        setUpNavigationDrawer(selectedDocument.getDocumentName() != null ? selectedDocument.getDocumentName() : (selectedDocument.getFilePath() != null ? FilenameUtils.getBaseName(selectedDocument.getFilePath().trim()) : ""), null, ((FrameLayout) findViewById(R.id.container)), true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        DocumentsFullViewFragment documentsFullViewFragment = DocumentsFullViewFragment.newInstance();
        documentsFullViewFragment.setSelectedDocument(selectedDocument);
        // replace leaves only this fragment in the container.
        fragmentManager.beginTransaction().replace(R.id.container, documentsFullViewFragment).commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void shareImage(String shareShubject, String filePath) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(DocumentsFullViewActivity.this, "com.dorbevio.vendor.provider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareShubject);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed and the download cancelled before super finishes the activity.
        dismissProgressDialog();
        cancelDownload();
        super.onBackPressed();
    }

    /**
     * Checks queued calls, then running ones, on the shared static client and cancels those whose
     * request tag equals DOWNLOAD_TAG; a null tag never matches. After a match the tag is reset,
     * so later iterations compare against the reset value rather than the original URL.
     */
    public void cancelDownload() {
        OkHttpClient client = RestCall.STATIC_CALLS_CLIENT;

        for (Call call : client.dispatcher().queuedCalls()) {
            if (DOWNLOAD_TAG.equals(call.request().tag())) {
                isActivityVisible = false;
                call.cancel();
                DOWNLOAD_TAG = "";
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (DOWNLOAD_TAG.equals(call.request().tag())) {
                isActivityVisible = false;
                call.cancel();
                DOWNLOAD_TAG = "";
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
    }

    @Override
    protected void onPause() {
        dismissProgressDialog();
        isActivityVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isActivityVisible = false;
        DocumentsFullViewActivity.setSelectedDigitalKit(null);
        super.onDestroy();
    }

    public void shareImage(DocumentModel documentModel) {
        String fileName = FilenameUtils.getName(documentModel.getFilePath());
        // The extension is appended to the full file name, so "a.pdf" with extension "pdf" becomes
        // "a.pdf.pdf".
        tempFilePath = DorbevioApplication.getApplication().createSharedFile(fileName + "." + documentModel.getDocumentExtention());

        File originalFile = new File(documentModel.getFilePath());
        File tempFile = new File(tempFilePath);
        // On a failed copy no chooser is shown; tempFilePath is cleared and the method returns.
        try {
            FileUtils.copyFile(originalFile, tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            tempFilePath = null;
            return;
        }

        Uri shareUri = null;

        // The copy, not the original, is exposed, through a content URI from Android N on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            shareUri = FileProvider.getUriForFile(DocumentsFullViewActivity.this,
                    "com.dorbevio.vendor.provider", tempFile);
        } else {
            shareUri = Uri.fromFile(tempFile);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, documentModel.getDocumentName() != null ? documentModel.getDocumentName() : fileName);
        // These flags let the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (tempFilePath != null) {
            // Types are matched as substrings anywhere in the path, and the first match wins;
            // "x.docx" matches ".doc", and "x.pptx" matches ".ppt".
            if (tempFilePath.contains(".doc") || tempFilePath.contains(".docx")) {
                // Word document

                intent.setType("application/msword");

            } else if (tempFilePath.contains(".pdf")) {
                // PDF file
                intent.setType("application/pdf");
            } else if (tempFilePath.contains(".ppt") || tempFilePath.contains(".pptx")) {
                // Powerpoint file

                intent.setType("application/vnd.ms-powerpoint");

            } else if (tempFilePath.contains(".xls") || tempFilePath.contains(".xlsx")) {
                // Excel file

                intent.setType("application/vnd.ms-excel");

            } else if (tempFilePath.contains(".rtf")) {
                // RTF file

                intent.setType("application/rtf");

            } else if (tempFilePath.contains(".wav")) {
                // WAV audio file

                intent.setType("audio/x-wav");

            } else if (tempFilePath.contains(".gif")) {
                // GIF file

                intent.setType("image/gif");

            } else if (tempFilePath.contains(".jpg") || tempFilePath.contains(".jpeg")) {
                // JPG file

                intent.setType("image/jpeg");

            } else if (tempFilePath.contains(".txt")) {
                // Text file

                intent.setType("text/plain");

            } else if (tempFilePath.contains(".mht") || tempFilePath.contains(".mhtml")) {
                // MHTML file

                intent.setType("message/rfc822");

            } else if (tempFilePath.contains(".mpg") || tempFilePath.contains(".mpeg") || tempFilePath.contains(".mpe") || tempFilePath.contains(".mp4") || tempFilePath.contains(".avi")) {
                // Video files

                intent.setType("video/*");
            } else {

                // Any type the chain does not recognise is shared as a wildcard.
                intent.setType("*/*");
            }
        } else {

            intent.setType("*/*");
        }

        // From API 22 the chooser also gets the IntentSender of a broadcast to
        // ApplicationSelectorReceiver, which the system fires when the user picks a target; older
        // versions get a plain chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Intent receiver = new Intent(this, ApplicationSelectorReceiver.class);

            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated shares reuse one
            // PendingIntent and update its extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,

                    receiver,

                    PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                startActivityForResult(Intent.createChooser(intent, "Share ...", pendingIntent.getIntentSender()), SHARE_FILE);

            } else {

                startActivityForResult(Intent.createChooser(intent, "Share ..."), SHARE_FILE);
            }

        } else {

            startActivityForResult(Intent.createChooser(intent, "Share ..."), SHARE_FILE);
        }
    }
}
