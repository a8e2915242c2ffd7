/*
 * Hosts the code-scanning fragment inside the navigation drawer's container and declares public
 * constants for result extra keys and request codes. None of these constants is read in this
 * class.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.ScanBarOrQRCodeActivityFragment;

public class ScanBarOrQRCodeActivity extends BaseFragmentActivity {

    public static final String TAG = ScanBarOrQRCodeActivity.class.getName();
    public  static final String SCANNED_BAR_QR_CODE_RESULT_TAG = "SCANNED_BAR_QR_CODE_RESULT_TAG";
    public  static final String SCANNED_BAR_QR_CODE_RESULT_FORMAT_TAG = "SCANNED_BAR_QR_CODE_RESULT_FORMAT_TAG";
    /**
     * The two request codes are distinct, 100 and 101, so a result can be told apart by the
     * request that started it.
     */
    public  static final int REQUEST_FOR_SCAN_SLNO_CODE = 100;
    public  static final int REQUEST_FOR_SCAN_MODELNO_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        setUpNavigationDrawer(getString(R.string.scan_code_button_label), (FrameLayout) findViewById(R.id.container));

        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ScanBarOrQRCodeActivityFragment scanBarOrQRCodeActivityFragment = new ScanBarOrQRCodeActivityFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, scanBarOrQRCodeActivityFragment, ScanBarOrQRCodeActivityFragment.TAG).commit();
        }
    }

    /**
     * Any result delivered to this activity is ignored here.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
    }
}
