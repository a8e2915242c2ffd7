package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;
import com.dorbevio.vendor.ui.fragments.LoginFrag;

/**
 * Sign-in screen. R.id.login_container holds the sign-in form (LoginFrag), and the form's
 * forgot-password flow replaces it there with ForgotPasswordFrag, ValidateOTPFragment and
 * SetPasswordFrag in turn. Back from any of those returns to the sign-in form.
 */
public class LoginActivity extends BaseFragmentActivity {

    public static final String TAG = LoginActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.login_container, new LoginFrag(), LoginFrag.TAG).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.login_container);
        if (current instanceof BaseAbstractFragment && ((BaseAbstractFragment) current).onBackPressed()) {
            return;
        }
        if (current != null && !(current instanceof LoginFrag)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.login_container, new LoginFrag(), LoginFrag.TAG).commit();
        } else {
            super.onBackPressed();
        }
    }
}
