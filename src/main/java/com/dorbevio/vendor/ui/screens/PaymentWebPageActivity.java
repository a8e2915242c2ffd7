/*
 * Shows a payment web page in a PaymentWebPageFragment, passing the intent's "hostBaseUrl" to it
 * as an argument. The title is PAGE_TITLE or, when missing or empty, the purchase string. Back
 * steps through the web view's history before closing the screen.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.view.WindowManager;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.PaymentWebPageFragment;

public class PaymentWebPageActivity extends BaseFragmentActivity {
	public static final String PAGE_CONTENT = "page_content";
	public static final String PAGE_TITLE = "page_title";
	PaymentWebPageFragment paymentWebPageFragment = null;
	String hostBaseUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the layout when the keyboard opens, so form fields on the page stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_terms_and_policies);
		String pageTitle = null;
		
		if (getIntent() != null) {
			hostBaseUrl = getIntent().getStringExtra("hostBaseUrl");
			pageTitle = getIntent().getStringExtra(PAGE_TITLE);
			if (pageTitle == null || (pageTitle != null && pageTitle.length() == 0)) {
				pageTitle = getResources().getString(R.string.purchase);
			}
		} 
		paymentWebPageFragment = new PaymentWebPageFragment();
		setUpNavigationDrawer(pageTitle, null, null, false);
		Bundle b = new Bundle();
		b.putString("hostBaseUrl", hostBaseUrl);
		paymentWebPageFragment.setArguments(b);
		getSupportFragmentManager().beginTransaction().replace(R.id.terms_policies_container, paymentWebPageFragment).commit();
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to the previous web page while the fragment's web view has history, and only
		// then falls back to the default back behavior.
		if (paymentWebPageFragment.getWebView().canGoBack()) {
			paymentWebPageFragment.getWebView().goBack();
		} else {
			paymentWebPageFragment = null;
			super.onBackPressed();
		}
		
	}
}
