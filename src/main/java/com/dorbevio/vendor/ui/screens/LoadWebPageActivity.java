package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.util.AccessPreferences;

/**
 * The terms page that must be accepted before the dashboard opens. It shows the page the way
 * TermsAndPolicies does ("page_type") and adds an accept action, which records the acceptance
 * that the splash screen checks and opens the dashboard.
 */
public class LoadWebPageActivity extends TermsAndPolicies {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.load_web_page_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.accept_terms_menu) {
            AccessPreferences.put(DorbevioApplication.getContext(), "privacy_and_policy_status", true);
            AccessPreferences.put(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.USER_LOGGED_IN);
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
