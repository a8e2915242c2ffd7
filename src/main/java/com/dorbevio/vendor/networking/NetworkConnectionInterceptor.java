package com.dorbevio.vendor.networking;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stops a request before it is sent when the device has no network. onInternetUnavailable is told
 * first (on OkHttp's thread), then the call fails with a ConnectException, which RestCall reports
 * as the no-network message.
 */
public abstract class NetworkConnectionInterceptor implements Interceptor {

    public abstract boolean isInternetAvailable();

    public abstract void onInternetUnavailable();

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!isInternetAvailable()) {
            onInternetUnavailable();
            throw new ConnectException("No network connection");
        }
        return chain.proceed(chain.request());
    }
}
