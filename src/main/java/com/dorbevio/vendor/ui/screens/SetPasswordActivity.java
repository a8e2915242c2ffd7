package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.SetPasswordFrag;

/**
 * Makes the signed-in user set a new password (stored status 5, or the end of sign-up). Hosts
 * SetPasswordFrag, which saves the password, logs the user in and opens the dashboard.
 */
public class SetPasswordActivity extends BaseFragmentActivity {

    public static final String TAG = SetPasswordActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setUpNavigationDrawer(getString(R.string.reset_password_label), (FrameLayout) findViewById(R.id.container));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SetPasswordFrag(), SetPasswordFrag.TAG).commit();
    }
}
