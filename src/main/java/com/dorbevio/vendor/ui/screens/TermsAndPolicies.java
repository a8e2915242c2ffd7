/*
 * Shows a web page in a fragment, choosing the toolbar title and the page URL from intent extras.
 * A page type of terms, privacy or help centre picks a title resource and uses the PAGE_URL extra
 * when it is non-empty. Terms and privacy fall back to fixed pages, while help centre then passes
 * no URL. With no page type, the title is the base file name of PAGE_URL. The back key steps
 * through the web view's history before leaving the screen.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.TermsAndPoliciesFrag;

import org.apache.commons.io.FilenameUtils;

public class TermsAndPolicies extends BaseFragmentActivity {

    public static final String PAGE_TYPE      = "page_type";
    public static final String PAGE_URL      = "page_url";
    public static final String TERMS_CONDITIONS = "terms_conditions";
    public static final String PRIVACY_POLICIES = "privacy_policies";
    public static final String HELP_CENTER = "help_center";
    public static final String URL = "url";
    private String title = "";
    TermsAndPoliciesFrag frag = null;
    private String tncUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_and_policies);
        String pageType = getIntent().getStringExtra(TermsAndPolicies.PAGE_TYPE);
        if (getIntent() != null && getIntent().getStringExtra(TermsAndPolicies.PAGE_URL) != null) {
            tncUrl = getIntent().getStringExtra(TermsAndPolicies.PAGE_URL);
        }

        Bundle args = new Bundle();
        args.putString(PAGE_TYPE, pageType);

        // The page type always goes into the fragment arguments, and the URL is added only by the
        // branches below.
        if (pageType != null && pageType.equals(TERMS_CONDITIONS)) {

             title = getResources().getString(R.string.terms_conditions_title_label);

            if (tncUrl != null && tncUrl.length() > 0) {
                args.putString(URL, tncUrl);
            }
            else {
                args.putString(URL, "https://vendor-portal.example/mob_TermsOfUse.html");
            }

        } else if (pageType != null && pageType.equals(PRIVACY_POLICIES)) {

            title = getResources().getString(R.string.privacy_policies_title_label);;

            if (tncUrl != null && tncUrl.length() > 0) {
                args.putString(URL, tncUrl);
            }
            else {
                args.putString(URL, "https://vendor-portal.example/mob_PrivacyPolicy.html");
            }

        } else if (pageType != null && pageType.equals(HELP_CENTER)) {

            title = getResources().getString(R.string.nav_item_help_center);;

            if (tncUrl != null && tncUrl.length() > 0) {
                args.putString(URL, tncUrl);
            }

        } else {
            // A page type that is not null and not recognised adds no URL and leaves the title
            // empty. With no page type, PAGE_URL is passed as given, even if it is missing. The
            // title is then its base name, so a URL ending in docs/faq.html gives the title faq.
            if (pageType == null) {
                String pageUrl = getIntent().getStringExtra(TermsAndPolicies.PAGE_URL);

                if (pageUrl != null && pageUrl.length() > 0) {
                    title = FilenameUtils.getBaseName(pageUrl);
                }
                else {
                    title = "";
                }
                args.putString(URL, pageUrl);
            }
        }

        frag = new TermsAndPoliciesFrag();
        frag.setArguments(args);

        // The title is settled by this point because every branch above has run. The fragment
        // replaces whatever is in the container.
        setUpNavigationDrawer(title, null, null, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.terms_policies_container, frag).commit();

    }

    /**
     * Relies on frag having been created in onCreate, which runs before any back press can reach
     * this method.
     */
    @Override
    public void onBackPressed() {
        //handling back navigation for webview
        if(frag.getWebView().canGoBack()){
            frag.getWebView().goBack();
        }else {
            super.onBackPressed();
        }
    }
}
