package com.dorbevio.vendor.document.capture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

/**
 * Starts the camera or the system picker for an image to crop, and reads their result.
 */
public class CropImage {

    /**
     * Request code of the capture or pick started here.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 199;

    private static final int CAPTURE = 4;
    private static final String FILE_PROVIDER_AUTHORITY = "com.dorbevio.vendor.provider";

    /**
     * Mode 4 opens the camera, which writes its photo to filePath; any other mode opens the
     * picker for an image, or also a PDF when documents are included. The result comes back to
     * the activity with request code 199.
     */
    public static void startBrowseOrPickImage(Activity activity, int mode, boolean includeDocuments, String filePath) {
        Intent intent;
        if (mode == CAPTURE) {
            File photoFile = new File(filePath);
            if (photoFile.getParentFile() != null) {
                photoFile.getParentFile().mkdirs();
            }
            Uri photoUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, photoFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, includeDocuments
                    ? new String[]{"application/pdf", "image/*"} : new String[]{"image/*"});
        }
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * The picked content's uri, or null when the result carries none (a camera result, whose
     * photo is at the path it was given).
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data != null ? data.getData() : null;
    }

    /**
     * True when the uri can only be read with the storage permission, which the app doesn't hold.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !canRead(context.getContentResolver(), uri);
    }

    private static boolean canRead(ContentResolver contentResolver, Uri uri) {
        try (InputStream stream = contentResolver.openInputStream(uri)) {
            return stream != null;
        } catch (Exception e) {
            return false;
        }
    }
}
