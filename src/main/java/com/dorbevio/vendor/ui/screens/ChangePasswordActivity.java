/*
 * Hosts the password-change fragment inside the shared navigation-drawer frame: it inflates the
 * layout, hands its container and the screen title to setUpNavigationDrawer, and adds a
 * ChangePasswordFrag to that container with a boolean argument set to false.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.ChangePasswordFrag;

public class ChangePasswordActivity extends BaseFragmentActivity {
  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_change_password);
    FrameLayout mainContentLayout = (FrameLayout) findViewById(R.id.container);
    setUpNavigationDrawer(getString(R.string.change_pswd_label), mainContentLayout);

    final ChangePasswordFrag changePasswordFrag = new ChangePasswordFrag();
    final Bundle bundle = new Bundle();
    bundle.putBoolean("CHANGE PASSWORD AFTER OTP",false);
    changePasswordFrag.setArguments(bundle);
    FragmentManager fragmentManager = getSupportFragmentManager();
    // Added only on a fresh start, because after recreation the fragment manager restores the
    // fragment it already holds under TAG, and adding again would stack a second copy.
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction().add(R.id.container, changePasswordFrag, ChangePasswordFrag.TAG).commit();
    }
  }
}
