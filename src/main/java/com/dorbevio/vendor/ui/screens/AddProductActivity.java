/*
 * Reads the screen's mode flags and the product JSON from the starting intent and exposes them
 * through getters that the fragment queries. Only one AddProductFragment is kept, found or added
 * under TAG. Back presses reach that fragment first. A returned photo must exist and pass the size
 * check before its bitmap, path and extension are handed to the fragment.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.fragments.AddProductFragment;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.FileUtil;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * Hosts AddProductFragment to add a product, to edit one ("isEditProductCalled" with the product
 * as "productJson"), or to add a new model typed elsewhere ("isAddNewModel" with "selectedModel");
 * in that last case the fragment returns the product to the caller. The product image picked on
 * the attachment screen (1235) comes back here and is handed to the fragment.
 */
public class AddProductActivity extends BaseFragmentActivity {

    public static final String TAG = AddProductActivity.class.getName();
    public static final String IS_EDIT_PRODUCT_CALLED = "isEditProductCalled";
    public static final String PRODUCT_JSON = "productJson";
    public static final String IS_ADD_NEW_MODEL = "isAddNewModel";

    private boolean isEditProductCalled;
    private boolean isAddNewModel;
    private ProductModel productModel;
    private AddProductFragment addProductFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, whose restored AddProductFragment asks for them in its own
        // onCreate.
        Intent intent = getIntent();
        isEditProductCalled = intent.getBooleanExtra(IS_EDIT_PRODUCT_CALLED, false);
        isAddNewModel = intent.getBooleanExtra(IS_ADD_NEW_MODEL, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_fragment_container);
        // A product JSON that fails to parse only prints its stack trace, so productModel stays
        // null, just as in add mode.
        if (intent.getStringExtra(PRODUCT_JSON) != null) {
            try {
                productModel = JSONAdaptor.fromJSON(intent.getStringExtra(PRODUCT_JSON), ProductModel.class);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
        }
        // The edit flag alone picks the title; add-new-model mode shows the add title.
        setUpNavigationDrawer(getString(isEditProductCalled ? R.string.edit_product_title : R.string.add_product_title), null, null, false);
        // Looking the fragment up by TAG first reuses the instance restored after recreation, so a
        // second copy is not put into the container.
        addProductFragment = (AddProductFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (addProductFragment == null) {
            addProductFragment = (AddProductFragment) AddProductFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, addProductFragment, TAG).commit();
        }
    }

    public boolean isEditProductCalled() {
        return isEditProductCalled;
    }

    public boolean isAddNewModel() {
        return isAddNewModel;
    }

    /**
     * The product to edit, as sent in "productJson"; null when adding.
     */
    public ProductModel getProductModel() {
        return productModel;
    }

    @Override
    public void onBackPressed() {
        // Whatever fragment currently fills the container gets the first chance to consume back.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment returns true when it handled back itself; only a false result lets the
        // activity's default handling run and close the screen.
        if (current instanceof BaseAbstractFragment && ((BaseAbstractFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.d(TAG, "onActivityResult : " + requestCode + ", " + resultCode);
        // Only a successful result from the attachment screen that carries data is handled;
        // cancellations and other request codes are ignored here.
        if (requestCode == ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getParcelableExtra("CapturedPhotoResultOrFilePathTag");
            // The returned Uri's path is used as a local file path; a missing extra or a file not
            // on disk leads to the generic failure alert.
            File image = imageUri != null ? new File(imageUri.getPath()) : null;
            if (image == null || !image.exists()) {
                AlertUtil.showAlert(this, getString(R.string.add_product_title), getString(R.string.unable_to_process_request), DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else if (!FileUtil.isFileSizeAcceptable(image)) {
                // An image over FileUtil's size limit is removed from disk and the user is warned;
                // nothing reaches the fragment.
                image.delete();
                AlertUtil.showAlert(this, getString(R.string.add_product_title), getString(R.string.max_file_length_warning_msg), DialogIconCodes.DIALOG_FAILED.getIconCode());
            } else {
                // FilenameUtils gives the extension without its dot, for example "jpg" for
                // /files/photo.jpg.
                addProductFragment.updateImage(BitmapFactory.decodeFile(image.getPath()), image.getPath(), FilenameUtils.getExtension(image.getPath()));
            }
        }
    }
}
