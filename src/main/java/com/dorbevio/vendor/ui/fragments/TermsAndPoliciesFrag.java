package com.dorbevio.vendor.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;

/**
 * Shows the web page given as the "url" argument (terms, privacy policy or help centre) inside the
 * app; links open in the same view, so the host can step back through them.
 */
public class TermsAndPoliciesFrag extends Fragment {

    public static final String TAG = TermsAndPoliciesFrag.class.getName();
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_page, container, false);
        webView = v.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() != null ? getArguments().getString("url") : null;
        LOG.d(TAG, "page_type : " + (getArguments() != null ? getArguments().getString("page_type") : null) + ", url : " + url);
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
        return v;
    }

    public WebView getWebView() {
        return webView;
    }
}
