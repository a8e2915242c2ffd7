package com.dorbevio.vendor.ui.screens;

/**
 * Scans the serial number of the product that a kit is issued for (request 9001 of the issue-kit
 * form). It is the bar and QR code scanner, so the code comes back under
 * SCANNED_BAR_QR_CODE_RESULT_TAG and its format under SCANNED_BAR_QR_CODE_RESULT_FORMAT_TAG.
 */
public class BarcodeCaptureActivity extends ScanBarOrQRCodeActivity {
}
