/*
 * Displays a captured or browsed photo. The Uri it receives in its launching intent under
 * "CapturedPhotoResultOrFilePathTag" is handed, under the same key, as the arguments of a new
 * CaptureOrBrowsePhotoActivityFragment. Pressing back finishes the activity with RESULT_CANCELED.
 */
package com.dorbevio.vendor.ui.screens;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.CaptureOrBrowsePhotoActivityFragment;

public class CaptureOrBrowsePhotoActivity extends BaseFragmentActivity {
    private Uri filePathUri;
    public static final String TAG = CaptureOrBrowsePhotoActivity.class
            .getName();
    public static final int REQUEST_CODE_PROCEED = 11;
    public static final int REQUEST_CODE_RETAKE = 22;
    public static final int REQUEST_CODE = 123;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     *            If the activity is being re-initialized after previously being
     *            shut down then this Bundle contains the data it most recently
     *            supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
     *            is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        this.setUpNavigationDrawer(getString(R.string.captured_Photo),
                (FrameLayout) findViewById(R.id.container));
        // Re-read from the intent on every create, including recreations, but passed to a fragment
        // only on first creation.
        filePathUri = getFilePathUri();
        // On recreation the fragment manager restores the existing fragment and its arguments, so
        // adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = this
                    .getSupportFragmentManager().beginTransaction();
            final CaptureOrBrowsePhotoActivityFragment cbpFragment = new CaptureOrBrowsePhotoActivityFragment();
            final Bundle argumentsBundle = new Bundle();
            argumentsBundle.putParcelable("CapturedPhotoResultOrFilePathTag", filePathUri);
            cbpFragment.setArguments(argumentsBundle);
            transaction.add(R.id.container, cbpFragment,
                    CaptureOrBrowsePhotoActivityFragment.class.getName());
            transaction.commit();
        }
    }

    public Uri getFilePathUri() {
        return getIntent().getParcelableExtra(
                "CapturedPhotoResultOrFilePathTag");
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back closes the screen with RESULT_CANCELED, so a caller that acts only on RESULT_OK
        // does nothing; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            // Only a hint to the runtime to collect garbage; it does not force a collection.
            System.gc();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
