package com.dorbevio.vendor.ui.util;

import com.bumptech.glide.load.model.GlideUrl;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.util.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Checks URLs typed by the user or received from the backend.
 */
public class URLFileInfo {

    private static final int WAIT_MILLIS = 2000;

    public static boolean isValidURLFormat(String url) {
        return Util.isValid(url);
    }

    /**
     * Asks the server (HEAD, with the app's usual headers) whether a file is at the URL. The
     * request runs on its own thread, since list rows call this on the main thread; any failure
     * counts as no file. So that a slow or silent server can't freeze the list, the row waits
     * at most WAIT_MILLIS for the answer, well under Android's five-second not-responding limit.
     */
    public static boolean doesFileExistsAtURL(final String url) {
        FutureTask<Boolean> headRequest = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(WAIT_MILLIS);
                connection.setReadTimeout(WAIT_MILLIS);
                GlideUrl urlWithHeaders = RestCall.getUrlWithHeaders(url);
                if (urlWithHeaders != null) {
                    for (Map.Entry<String, String> header : urlWithHeaders.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                try {
                    return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally {
                    connection.disconnect();
                }
            }
        });
        new Thread(headRequest).start();
        try {
            return headRequest.get(WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }
}
