/*
 * Gathers the string keys, file names and integer codes that callers share, so that they all agree
 * on the same values; as interface fields they are all implicitly public, static and final.
 */
package com.dorbevio.vendor.ui.util;

public interface ProductComponentsConstants {

    String SCANNED_RESULT="scannedResult";
    String OPEN_INTENT_PREFERENCE="selectContent";
    /**
     * These entries, and TEMP_FILE_NAME below, are bare file names with a .jpg extension rather
     * than full paths, so a caller must join them to a directory.
     */
    String CAMERA_SCAN_DOCUMNET_PRODUCT_PATH="ScannedDocOrProd.jpg";
    String CAMERA_CROP_WHILE_CAPTURE_PATH="CroppedWhileCaptured.jpg";
    String CAMERA_CAPTURE_OR_BROWSED_PHOTO_PATH="CapturedOrBrowsedPhoto.jpg";
    String CAPTURED_PHOTO_REQUEST_TYPE_TAG="CapturedPhotoRequestTypeTag";
    String CAPTURED_PHOTO_RESULT_TYPE_TAG="CapturedPhotoResultTypeTag";
    String CAPTURED_PHOTO_RESULT_OR_FILE_PATH_TAG="CapturedPhotoResultOrFilePathTag";
    String CAPTURED_PHOTO_RESULT_OR_FILE_PATH_EXTENSION="CapturedPhotoResultOrFilePathExtension";
    String CAPTURED_PHOTO_RESULT_OR_FILE_PATH_CLOSE_ACTIVITY="closeCaptureOrBrowseFileActivity";
    String CAPTURED_PHOTO_RESULT_CLOSE_ACTIVITY_REQUEST_CODE_PROCEED ="closeCaptureOrBrowseFileActivityAndProceed";
    String CAPTURED_PHOTO_RESULT_CLOSE_ACTIVITY_REQUEST_CODE_RETAKE ="closeCaptureOrBrowseFileActivityAndRetake";
    String CAPTURED_PHOTO_RESULT_FAILED_REASON_TAG="CapturedPhotoResultFailedReasonTag";
    String BROWSED_FILE_NAME="BrowsedFileName";
    String PDF_FILE_PATH_TAG="PDF_FILE_PATH";
    String TEMP_FILE_NAME="tempFile.jpg";
    String DOCUMENT_BROWSE_REQUIRED="DOCUMENT_BROWSE_REQUIRED";

    /**
     * Integer values are distinct only within each group: 1 is both PICKFILE_REQUEST_CODE and
     * CAMERA_REGULAR, and 4 is CAMERA_CAPTURE_PASSPORT_SIZE, CAPTURED_PHOTO_RESULT_BITMAP_REQUIRED
     * and OPEN_CAMERA, so compare a value only with constants of its own group.
     */
    int PICKFILE_REQUEST_CODE=1;
    int START_CAMERA_REQUEST_CODE=2;
    int CAMERA_REGULAR=1;
    int CAMERA_CAPTURE_THEN_CROP=2;
    int CAMERA_CROP_WHILE_CAPTURE=3;
    int CAMERA_CAPTURE_PASSPORT_SIZE=4;
    int CAMERA_SCAN_DOCUMNET_PRODUCT=5;
    int CAPTURED_PHOTO_RESULT_PATH_SHARED=1;
    int CAPTURED_PHOTO_RESULT_PATH_NOT_SHARED=2;
    int CAPTURED_PHOTO_RESULT_BYTES_REQUIRED=3;
    int CAPTURED_PHOTO_RESULT_BITMAP_REQUIRED=4;

    //Allows on-line manual scanning and auto scanning
    byte CAMERA_SCANNER_DIALOG=1;

    /**
     * This group continues from 4 up to 9 and sits beside the byte constant CAMERA_SCANNER_DIALOG,
     * which is 1.
     */
    int OPEN_CAMERA=4;
    int OPEN_MEDIA=5;
    int QR_BAR_CODE_SCANNER=6;
    int MAPS_SEARCH_NEARBY=7;
    int PDF_VIEWER=8;
    int OTP_AUTH_THROUGH_SMS=9;
}
