package com.dorbevio.vendor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.logger.LOG;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for the documents and images the app attaches, stores and uploads.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getName();

    /**
     * Copies the content of source over destination, creating destination when missing.
     */
    public static void copyFile(File source, File destination) throws IOException {
        FileUtils.copyFile(source, destination);
    }

    /**
     * Writes everything the stream holds to the file at filePath and closes the stream.
     */
    public static void savefile(InputStream inputStream, String filePath) throws IOException {
        FileUtils.copyInputStreamToFile(inputStream, new File(filePath));
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean isFileExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    /**
     * A file is accepted for upload up to ApplicationConstants.MAX_UPLOAD_FILE_SIZE bytes.
     */
    public static boolean isFileSizeAcceptable(File file) {
        return file.length() <= ApplicationConstants.MAX_UPLOAD_FILE_SIZE;
    }

    /**
     * The file content as one line of Base64, the form documents take in a request.
     */
    public static String encodeFileToBase64BinaryString(File file) throws IOException {
        return Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
    }

    /**
     * Decodes an image bundled in the app's assets; null when it is missing or unreadable.
     */
    public static Bitmap ImageViaAssets(Context context, String fileName) {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            LOG.e(TAG, "Asset not readable: " + fileName, e);
            return null;
        }
    }

    /**
     * The local file path behind a file or content uri, or null when the provider offers none (the
     * content is then only readable through the content resolver).
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                LOG.d(TAG, "No file path for " + uri + ": " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Like getPath, but falls back to the path part of the uri itself.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path != null ? path : uri.getPath();
    }

    /**
     * The content provider's type for a content uri, else the type of the file name's extension;
     * null when unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * The usual file extension for a mime type, without the dot; null when unknown.
     */
    public static String getFileExtension(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
