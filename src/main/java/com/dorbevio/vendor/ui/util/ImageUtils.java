package com.dorbevio.vendor.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.util.FileUtil;
import com.dorbevio.vendor.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads and straightens picked or captured images.
 */
public class ImageUtils {

    /**
     * Decodes the file subsampled so that it is not much larger than width x height. A size of 0
     * (a view not laid out yet) decodes the full image.
     */
    public static Bitmap getScaledBitmap(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = Util.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Rewrites a camera picture whose EXIF orientation says it is rotated, so that it is stored
     * upright, and marks it upright. A file that cannot be decoded as an image is reported as a
     * DorbevioException.
     */
    public static void normalizeImageForUri(Context context, Uri uri) throws DorbevioException {
        String path = FileUtil.getPath(context, uri);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new DorbevioException("The image cannot be read: " + path);
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int degrees;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(path);
            try {
                upright.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            ExifInterface rewritten = new ExifInterface(path);
            rewritten.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            rewritten.saveAttributes();
        } catch (IOException e) {
            throw new DorbevioException(DorbevioException.FILE_CREATION_NOT_POSSIBLE, e.getMessage());
        }
    }
}
