package com.dorbevio.vendor.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.app.PaymentConstants;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.ui.screens.PaymentWebPageActivity;
import com.dorbevio.vendor.util.AccessPreferences;

/**
 * Shows the payment gateway's page. The page is the HTML stored under the "page_content"
 * preference, loaded against the "hostBaseUrl" argument. The gateway's closing page reports the
 * outcome through the "PayU" script interface; the response JSON goes back to the caller as the
 * "payu_response" extra and the screen closes.
 */
public class PaymentWebPageFragment extends Fragment {

    public static final String TAG = PaymentWebPageFragment.class.getName();
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_page, container, false);
        webView = v.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PaymentResponse(), "PayU");
        String hostBaseUrl = getArguments() != null ? getArguments().getString("hostBaseUrl") : null;
        String pageContent = AccessPreferences.get(DorbevioApplication.getContext(), PaymentWebPageActivity.PAGE_CONTENT, "");
        webView.loadDataWithBaseURL(hostBaseUrl, pageContent, "text/html", "UTF-8", null);
        return v;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Called from the gateway's success and failure pages with the response JSON.
     */
    class PaymentResponse {

        @JavascriptInterface
        public void onSuccess(String response) {
            returnResponse(Activity.RESULT_OK, response);
        }

        @JavascriptInterface
        public void onFailure(String response) {
            returnResponse(Activity.RESULT_CANCELED, response);
        }
    }

    private void returnResponse(final int resultCode, final String response) {
        LOG.d(TAG, "payment response received");
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra(PaymentConstants.PAYU_RESPONSE, response);
                activity.setResult(resultCode, intent);
                activity.finish();
            }
        });
    }
}
