package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;
import com.dorbevio.vendor.ui.fragments.IssueDigitalKitFragment;
import com.dorbevio.vendor.ui.fragments.IssueDigitalKitGenerateInvoiceFragment;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.FileUtil;

import java.io.File;

/**
 * Hosts the steps of issuing or editing a digital kit: the kit form (IssueDigitalKitFragment, step
 * 1) and the invoice step (IssueDigitalKitGenerateInvoiceFragment, step 2). The fragments start
 * the attachment (1235), add-product (1898) and barcode (9001) screens through this activity, so
 * their results arrive here and are handed on. In edit mode the kit travels in
 * DorbevioApplication's shared model slot.
 */
public class IssueDigitalKitActivity extends BaseFragmentActivity {

    public static final String TAG = IssueDigitalKitActivity.class.getName();
    /**
     * The edit flag as DkReportDetailsActivity sends it.
     */
    public static final String EDIT_DK_CALLED = "isEditProductCalled";
    public static final int ADD_NEW_MODEL = 1898;
    public static final int SCAN_SERIAL_NUMBER = 9001;

    private boolean isEditDkCalled;
    private IssueDigitalKitFragment issueDigitalKitFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_fragment_container);
        isEditDkCalled = getIntent() != null && getIntent().getBooleanExtra(EDIT_DK_CALLED, false);
        setUpNavigationDrawer(getString(isEditDkCalled ? R.string.update_digital_kit_lbl : R.string.issue_digital_kit_tilte), null, null, false);
        if (savedInstanceState != null) {
            issueDigitalKitFragment = (IssueDigitalKitFragment) getSupportFragmentManager().findFragmentByTag(IssueDigitalKitFragment.TAG);
        }
        if (issueDigitalKitFragment == null) {
            loadDesiredFragment(1);
        }
    }

    public boolean isEditDkCalled() {
        return isEditDkCalled;
    }

    /**
     * Step 2 opens the invoice step above the kit form. Step 1 shows the kit form: the first time
     * it is added; coming back from the invoice step the form is shown again with the generated
     * invoice attached.
     */
    public void loadDesiredFragment(int step) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (step == 2) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, IssueDigitalKitGenerateInvoiceFragment.newInstance(), IssueDigitalKitGenerateInvoiceFragment.TAG)
                    .addToBackStack(IssueDigitalKitGenerateInvoiceFragment.TAG).commit();
        } else if (issueDigitalKitFragment == null) {
            issueDigitalKitFragment = (IssueDigitalKitFragment) IssueDigitalKitFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, issueDigitalKitFragment, IssueDigitalKitFragment.TAG).commit();
        } else {
            fragmentManager.popBackStackImmediate();
            issueDigitalKitFragment.capturedGenerateInvoice();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof BaseAbstractFragment && ((BaseAbstractFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.d(TAG, "onActivityResult : " + requestCode + ", " + resultCode);
        if (resultCode != RESULT_OK || data == null || issueDigitalKitFragment == null) {
            return;
        }
        if (requestCode == ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT) {
            Uri attachmentUri = data.getParcelableExtra("CapturedPhotoResultOrFilePathTag");
            File attachment = attachmentUri != null ? new File(attachmentUri.getPath()) : null;
            if (attachment == null || !attachment.exists()) {
                AlertUtil.showAlert(this, getString(R.string.issue_digital_kit_tilte), getString(R.string.unable_to_process_request), DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else if (!FileUtil.isFileSizeAcceptable(attachment)) {
                attachment.delete();
                AlertUtil.showAlert(this, getString(R.string.issue_digital_kit_tilte), getString(R.string.max_file_length_warning_msg), DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else {
                // A PDF has no bitmap; the fragments take the path alone then.
                String path = attachment.getPath();
                Bitmap bitmap = path.contains(".pdf") ? null : BitmapFactory.decodeFile(path);
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
                if (current instanceof IssueDigitalKitGenerateInvoiceFragment) {
                    ((IssueDigitalKitGenerateInvoiceFragment) current).updateImage(bitmap, path);
                } else {
                    issueDigitalKitFragment.updateImage(bitmap, path);
                }
            }
        } else if (requestCode == ADD_NEW_MODEL && data.getStringExtra("addedNewModel") != null) {
            issueDigitalKitFragment.setNewAddedModel(new Gson().fromJson(data.getStringExtra("addedNewModel"), ProductModel.class));
        } else if (requestCode == SCAN_SERIAL_NUMBER) {
            issueDigitalKitFragment.updateScannedCode(data.getStringExtra(ScanBarOrQRCodeActivity.SCANNED_BAR_QR_CODE_RESULT_TAG),
                    data.getStringExtra(ScanBarOrQRCodeActivity.SCANNED_BAR_QR_CODE_RESULT_FORMAT_TAG));
        }
    }
}
