/*
 * Sends authenticated HTTPS calls with OkHttp and turns their results into listener callbacks.
 * Each request path loads a BKS trust store from a raw resource, builds a TLS context that trusts
 * only that store, and reads the stored access token. It then adds a shared header set and
 * enqueues the call on a newly built client; postSynchronous executes it instead. Instance methods
 * may show a progress dialog on a BaseFragmentActivity and report through restCallListener via
 * callBack, or through their own handler in the listener-taking get. Static methods hand responses
 * to the caller's Callback unchanged, and getUrlWithHeaders gives Glide the same headers.
 */
package com.dorbevio.vendor.networking;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MobileDeviceInfo;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.CustomResponseModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ResponseStatus;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RestConstants;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestCall implements RestConstants {
    private static final String TAG = RestCall.class.getName();
    /**
     * Body type for every request whose URL lacks /oauth/token. The same substring test picks
     * URL_ENCODED instead, so one URL check drives the body type, the Content-Type header and the
     * Basic authorization branch together.
     */
    public static final MediaType JSON = MediaType.parse("application/json");
    public static final MediaType URL_ENCODED = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Receives the outcome of every instance request routed through callBack: post, put, and the
     * get and delete overloads without a Callback argument. callBack calls it with no null check,
     * so it must be set via setOnRestCallListener before such a request completes. The
     * listener-taking get does not use it.
     */
    public RestCallListener restCallListener;

    /**
     * Produces a Glide model whose headers match the REST calls, so images load with the same
     * token, application type, device id and version. Unlike the request builders, it always sends
     * the nhanceat header, whether or not a token is stored. A checked keystore or TLS error is
     * printed and null is returned. The trust-manager check throws IllegalStateException past
     * these catches.
     */
    public static GlideUrl getUrlWithHeaders(String url) {
        // The runtime's http.agent property is forwarded unchanged as User-Agent on every request
        // built in this class.
        String httpAgent = System.getProperty("http.agent");
        GlideUrl glideUrl = null;
        try {
            // BKS is the Bouncy Castle keystore format that Android supports. The bundled raw
            // resource must be in it, or loading throws and the IOException catch below returns
            // null.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            // loadKeyStore closes the resource stream whether or not loading succeeds, so each
            // call opens a fresh stream.
            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Initialising the factory with this keystore makes its certificates the only trust
            // anchors, instead of the device's system store.
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory(factory, trustManager) needs the X509TrustManager behind
            // the context, so exactly one such manager is required. IllegalStateException is
            // unchecked and is not caught by any catch in this method.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            // No key managers are passed and the default SecureRandom is used, so the context
            // presents no client certificate and only verifies the server.
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            // A missing token falls back to the default, and the header below is added regardless
            // of its value.
            String token = AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");
            // The version number is filled in from the app's version name the first time it is
            // missing, so later calls reuse the cached value for the Application-Version header.
            if (Application.getInstance().getVersionNumber() == null) {
                Application.getInstance().setVersionNumber((DorbevioApplication.getApplication().getVersionName()));
            }

            // LazyHeaders.Builder takes the values now, so the token sent is the one stored when
            // this URL is built, not when Glide later fetches it.
            glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("nhanceat", String.format("Bearer %s", token))
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())

                    .addHeader("User-Agent", httpAgent)
                    .build());
        } catch (CertificateException e) {
            // Each checked failure is only printed and glideUrl stays null, so callers must handle
            // a null model.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null after any caught exception; otherwise the URL with its six headers.
        return glideUrl;
    }

    /**
     * Asynchronous POST whose outcome reaches restCallListener through callBack. If showProgress
     * is true, mContext must be a BaseFragmentActivity, because both the dialog call here and the
     * dismissals in callBack cast it. IOException from reading the keystore resource is not caught
     * and reaches the caller. The other checked TLS errors are printed and nothing is sent. The
     * method returns as soon as the call is queued.
     */
    public void post(final Context mContext, final boolean showProgress, String progressMessage, String url, String restJSONRequest) throws IOException {
        // The URL is always logged; only the body is withheld for token calls.
        LOG.d(TAG, "URL: " + url);
        // Token requests carry credentials, so their body is not logged
        if (!url.contains("/oauth/token")) {
            LOG.d(TAG, "json: " + restJSONRequest);
        }
        String httpAgent = System.getProperty("http.agent");
        try {

            // Trust setup is rebuilt on every call: the keystore, trust manager and SSL context
            // are not cached between requests.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Same single-X509TrustManager requirement as in getUrlWithHeaders. The unchecked
            // exception escapes this method to the caller.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            // getBytes() uses the platform default charset, which is UTF-8 on Android. A URL
            // containing /oauth/token sends its form-encoded string as
            // application/x-www-form-urlencoded; any other URL sends the string as
            // application/json.
            RequestBody data = RequestBody.create(url.contains("/oauth/token") ? URL_ENCODED : JSON, restJSONRequest.getBytes());
            // The token is read from preferences at send time, so a token stored just before this
            // call is the one used.
            String token = AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");
            // Filled in here for the same reason as in getUrlWithHeaders. Only post and
            // getUrlWithHeaders do this; the other builders send the version number exactly as
            // Application currently holds it.
            if (Application.getInstance().getVersionNumber() == null) {
                Application.getInstance().setVersionNumber((DorbevioApplication.getApplication().getVersionName()));
            }
            Request.Builder builder = new Request.Builder();
            // There are three cases. A token-endpoint URL gets the Basic client-credentials header
            // and never the stored token. Any other URL gets nhanceat "Bearer <token>" only when a
            // non-empty token is stored. With no token, no authorization header is sent at all.
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            // The headers added after url() are sent on every request regardless of the branch
            // above; Content-Type repeats the body's media-type decision.
            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .post(data)
                    .build();
            //Initiate Progress Bar
            if (showProgress) {
                ((BaseFragmentActivity) mContext).showProgressDialog(mContext, progressMessage);
            }
            // The dialog above is shown only after the request is fully built, so a keystore or
            // TLS failure returns before it appears. A new client is built for each call, with its
            // own dispatcher and connection pool, and callBack is responsible for closing the
            // dialog when it reports the outcome.
            getOkHttpClient(mContext, sslContext, trustManager, showProgress).newCall(request).enqueue(callBack(mContext, showProgress));

        } catch (CertificateException e) {
            // Printed only: no request is queued, no dialog was shown and the listener is never
            // called.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous PUT with the same headers, body rules, progress handling and callBack routing
     * as post. It does not fill in a missing version number; it sends whatever Application
     * currently holds.
     */
    public void put(final Context mContext, final boolean showProgress, String progressMessage, String url, String restJSONRequest) throws IOException {

        LOG.d(RestCall.class.getName(), "URL: " + url);

        // Token requests carry credentials, so their body is not logged
        if (!url.contains("/oauth/token")) {
            LOG.d(RestCall.class.getName(), "json: " + restJSONRequest);
        }
        String httpAgent = System.getProperty("http.agent");
        try {

            // Each put rebuilds the trust setup from the raw resource. A failure reading that
            // resource propagates as IOException from put.
            KeyStore keyStore = KeyStore.getInstance("BKS");

            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());


            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            // PUT bodies follow the same rule as post: form encoding for token URLs, JSON
            // otherwise, with bytes in the platform default charset.
            RequestBody data =
                    RequestBody.create(url.contains("/oauth/token") ? URL_ENCODED : JSON, restJSONRequest.getBytes());
            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");
            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            // Same header set as post; Application-Version is whatever Application holds at this
            // moment.
            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .put(data)
                    .build();
            //Initiate Progress Bar
            if (showProgress) {
                ((BaseFragmentActivity) mContext).showProgressDialog(mContext, progressMessage);
            }
            // Queued on a fresh client. callBack reports to restCallListener, which must already
            // be set.
            getOkHttpClient(mContext, sslContext, trustManager, showProgress).newCall(request).enqueue(callBack(mContext, showProgress));

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous GET that reports to the given callListener rather than restCallListener. It
     * wraps the listener in its own Callback and delegates to the Callback overload, so headers,
     * TLS setup and showing the dialog come from there. Its handling differs from callBack: 401
     * bodies are read as a status model, other error codes produce EXCEPTION, and token and OTP
     * responses are passed on without status checks.
     */
    public void get(final Context mContext, final boolean showProgress, String progressMessage, String url,
            RestCallListener callListener) {
        // Captures mContext, showProgress and callListener. Its methods run on an OkHttp worker
        // thread, not on the caller's thread.
        Callback responseCallBack = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures dismiss the dialog and pass the original IOException on
                // unchanged, unlike callBack, which replaces it with a localized message.
                if (showProgress) {
                    ((BaseFragmentActivity) mContext).dismissProgressDialog();
                }
                callListener.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Covers every non-2xx status. The body can be read only once, so it is read here
                // before any branch runs.
                if (!response.isSuccessful()) {
                    String bodyString = response.body().string();
                    // Within a 401, only status 1 or an unreadable body leads to a dialog or a listener
                    // call. Every other non-2xx code falls through to the generic branch below.
                    if (bodyString != null && response.code() == 401) {

                        CustomResponseModel customResponseModel;
                        List<ErrorMessage> errorMessageList = null;
                        // -1 marks a body with no status or no status code.
                        int statusCode = -1;
                        try {
                            // If fromJSON fails, or any null along the chain below appears (such
                            // as a missing error code), control lands in the catch-all handler,
                            // which reports FAILED.
                            customResponseModel = JSONAdaptor.fromJSON(bodyString, CustomResponseModel.class);
                            ResponseStatus responseStatus = customResponseModel.getStatus();
                            // Example: a 401 body whose status has statusCode 1 and a first error
                            // coded "token_expired" opens the expired-token dialog. With
                            // statusCode 1 and any other code, FAILED is sent with the list.
                            statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ?
                                    responseStatus.getStatusCode() : -1;
                            if (statusCode == 1) {
                                errorMessageList = responseStatus.getErrorMessages();
                                if (errorMessageList != null && errorMessageList.size() > 0) {
                                    // Only the first error is inspected. Its code is trimmed and
                                    // compared case-insensitively, so " TOKEN_EXPIRED " also
                                    // matches.
                                    if (errorMessageList.get(0).getErrorCode().trim().equalsIgnoreCase(
                                            "token_expired")) {
                                        if (showProgress) {
                                            ((BaseFragmentActivity) mContext).dismissProgressDialog();
                                        }
                                        // The dialog goes to BaseFragmentActivity.instance rather
                                        // than to mContext, and the listener is not called on this
                                        // path.
                                        Util.showTokenExpiredDialog(BaseFragmentActivity.instance,
                                                errorMessageList.get(0).getMessageDescription());
                                    } else {
                                        // The listener gets the whole error list and, as its
                                        // message, the first error's description.
                                        callListener.onResponse(Result.FAILED, "", errorMessageList,
                                                errorMessageList.get(0).getMessageDescription());
                                    }
                                } else {
                                    // Status 1 with a null or empty list still reports FAILED,
                                    // with the generic localized message.
                                    callListener.onResponse(Result.FAILED, "", null,
                                            mContext.getResources().getString(R.string.unable_to_process_request));
                                }
                            }
                        } catch (Exception e) {
                            if (showProgress) {
                                ((BaseFragmentActivity) mContext).dismissProgressDialog();
                            }
                            // Uses the application context for the string, so this path does not
                            // depend on mContext for resources.
                            callListener.onResponse(Result.FAILED, "", null, DorbevioApplication.getContext()
                                    .getResources()
                                    .getString(R.string.unable_to_process_request));
                        }
                    } else {
                        // Reached for every non-2xx code other than 401.
                        List<ErrorMessage> errorMessageList = new ArrayList<>();
                        ErrorMessage errorMessage = new ErrorMessage();
                        // When mContext is null, a fixed English text replaces the localized
                        // message.
                        errorMessage.setMessageDescription(mContext != null ?
                                mContext.getResources().getString(R.string.unable_to_process_request) :
                                "Something seems to have gone wrong. We appreciate your patience while we put it back together.");
                        errorMessageList.add(errorMessage);
                        // Reported as EXCEPTION with a one-item list. The message is
                        // Response.toString(), which carries the protocol, code, message and URL.
                        callListener.onResponse(Result.EXCEPTION, "", errorMessageList, response.toString());
                        if (showProgress) {
                            ((BaseFragmentActivity) mContext).dismissProgressDialog();
                        }
                        // Thrown only after the listener and dialog are handled, so the listener
                        // has already received its result when OkHttp sees this exception.
                        throw new IOException("Unexpected code " + response);
                    }
                } else if (null != response && null != response.body()) {

                    // Read once into a string; every branch below works from this copy.
                    String responseString = response.body().string();
                    // Token responses carry credentials, so they are not logged
                    if (!response.request().url().url().toString().contains("/oauth/token")) {
                        // Full bodies from other endpoints are written to the debug log.
                        LOG.d(TAG, responseString);
                    }
                    CustomResponseModel customResponseModel;
                    List<ErrorMessage> errorMessageList = null;
                    try {
                        // In this GET, token and OTP responses skip status parsing entirely and go
                        // out raw as SUCCESS. callBack, by contrast, still checks these bodies for
                        // a force-update or error status.
                        if (response.request().url().url().toString().contains("/oauth/token") || response.request()
                                .url()
                                .url()
                                .toString()
                                .contains(
                                        "/auth/validateOtpR1")) {
                            // The extra null check keeps the dismissal from running against a
                            // missing context.
                            if (showProgress) {
                                if (mContext != null) {
                                    ((BaseFragmentActivity) mContext).dismissProgressDialog();
                                }
                            }
                            // The raw body goes to the listener, which must parse the token or OTP
                            // result itself.
                            callListener.onResponse(Result.SUCCESS, responseString, null, "");

                            // Returning here skips the status handling below.
                            return;
                        } else {
                            // Every other endpoint must answer with a body that JSONAdaptor can
                            // read as a CustomResponseModel. If parsing throws a
                            // DorbevioException, the handler at the end reports EXCEPTION.
                            customResponseModel = JSONAdaptor.fromJSON(responseString, CustomResponseModel.class);
                        }

                        ResponseStatus responseStatus = customResponseModel.getStatus();
                        // Uses the same -1 default as above, so a body without a status or status
                        // code is treated as a failure.
                        int statusCode =
                                (responseStatus != null && responseStatus.getStatusCode() != null) ?
                                        responseStatus.getStatusCode() : -1;
                        // Any positive status dismisses the dialog first. Status 2 opens the
                        // force-update dialog and status 1 reports errors. Any other positive
                        // value, or status 1 with an empty list, ends here with no listener call.
                        if (statusCode > 0) {
                            if (showProgress) {
                                ((BaseFragmentActivity) mContext).dismissProgressDialog();
                            }
                            if (statusCode == 2) {
                                ((BaseFragmentActivity) mContext).dismissProgressDialog();
                                // The force-update dialog replaces any listener call for this
                                // response.
                                Util.showAppForceUpdateDialog(mContext);
                            } else if (statusCode == 1) {
                                errorMessageList = responseStatus.getErrorMessages();
                                if (errorMessageList != null && errorMessageList.size() > 0) {
                                    if (errorMessageList.get(0).getErrorCode().trim().equalsIgnoreCase(
                                            "token_expired")) {
                                        // The expired-token dialog appears only for calls that
                                        // showed progress; either way the listener is not called.
                                        if (showProgress) {
                                            Util.showTokenExpiredDialog(BaseFragmentActivity.instance,
                                                    errorMessageList.get(0).getMessageDescription());
                                        }
                                    } else {
                                        // The DorbevioException is created only so its stack trace
                                        // is printed. It is never thrown, so the listener call
                                        // below always runs.
                                        new DorbevioException(DorbevioException.SERVER_EXCEPTION,
                                                errorMessageList.get(0).getMessageDescription()).printStackTrace();
                                        callListener.onResponse(Result.FAILED, "", errorMessageList,
                                                errorMessageList.get(0).getMessageDescription());
                                    }
                                }
                            }
                        } else if (statusCode == 0) {
                            if (showProgress) {
                                ((BaseFragmentActivity) mContext).dismissProgressDialog();
                            }
                            // Status 0 is the only success case for ordinary endpoints, and the
                            // listener gets the whole raw body to parse.
                            callListener.onResponse(Result.SUCCESS, responseString, null, "");
                        } else {
                            if (showProgress) {
                                ((BaseFragmentActivity) mContext).dismissProgressDialog();
                            }
                            // Negative statuses, including the -1 used for a missing status,
                            // report FAILED with the generic message.
                            callListener.onResponse(Result.FAILED, "", null,
                                    mContext.getResources().getString(R.string.unable_to_process_request));
                        }
                    } catch (DorbevioException e) {
                        if (showProgress) {
                            ((BaseFragmentActivity) mContext).dismissProgressDialog();
                        }
                        // errorMessageList is normally still null here, because parsing failed
                        // before any status was read. The message is the exception's toString().
                        callListener.onResponse(Result.EXCEPTION, "", errorMessageList, e.toString());
                    }
                } else {
                    // A 2xx response with no body is reported as FAILED with the generic message.
                    callListener.onResponse(Result.FAILED, "", null,
                            mContext.getResources().getString(R.string.unable_to_process_request));
                }
            }

        };
        // The Callback overload declares IOException for keystore loading. It is caught and
        // printed here, so this overload throws nothing checked, and in that case the listener is
        // never called.
        try {
            get(mContext, showProgress, progressMessage, url, responseCallBack);
        }catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * GET that hands the raw Response to the caller's Callback. It shows the dialog when asked;
     * apart from the no-network case in the interceptor, closing it is left to the Callback. The
     * version number is sent as stored, and IOException from the keystore resource reaches the
     * caller.
     */
    public void get(final Context mContext, final boolean showProgress, String progressMessage, String url,
            Callback callBack) throws IOException {
        LOG.d(RestCall.class.getName(), "url: " + url);
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");

            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());


            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");

            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            // Content-Type is sent even on this bodiless GET, chosen by the same token-URL test.
            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .get()
                    .build();
            //Initiate Progress Bar
            if (showProgress) {
                ((BaseFragmentActivity) mContext).showProgressDialog(mContext, progressMessage);
            }

            // The caller's Callback receives both responses and failures directly, on an OkHttp
            // worker thread.
            getOkHttpClient(mContext, sslContext, trustManager, showProgress).newCall(request).enqueue(callBack);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * GET whose outcome goes to restCallListener through callBack, like post. It differs from the
     * Callback overload only in the handler it enqueues.
     */
    public void get(final Context mContext, final boolean showProgress, String progressMessage, String url) throws IOException {

        LOG.d(RestCall.class.getName(), "url: " + url);
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");

            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());


            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");

            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .get()
                    .build();
            //Initiate Progress Bar
            if (showProgress) {
                ((BaseFragmentActivity) mContext).showProgressDialog(mContext, progressMessage);
            }

            // callBack is built per call and captures this instance, so restCallListener is read
            // when the response arrives, not when the call is made.
            getOkHttpClient(mContext, sslContext, trustManager, showProgress).newCall(request)
                    .enqueue(callBack(mContext, showProgress));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous DELETE with no body, reporting through callBack to restCallListener.
     */
    public void delete(final Context mContext, final boolean showProgress, String progressMessage, String url) throws IOException {
        LOG.d(RestCall.class.getName(), "url: " + url);
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");

            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());


            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);


            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");

            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            // delete() with no argument sends no content; Content-Type is still added by the same
            // token-URL test.
            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .delete()
                    .build();
            //Initiate Progress Bar
            if (showProgress) {
                ((BaseFragmentActivity) mContext).showProgressDialog(mContext, progressMessage);
            }

            getOkHttpClient(mContext, sslContext, trustManager, showProgress).newCall(request)
                    .enqueue(callBack(mContext, showProgress));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * DELETE counterpart of the Callback get: the caller's Callback gets the raw response and owns
     * closing any dialog shown here.
     */
    public void delete(final Context mContext, final boolean showProgress, String progressMessage, String url, Callback callBack) throws IOException {
        LOG.d(RestCall.class.getName(), "url: " + url);
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");

            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());


            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);


            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");

            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .delete()
                    .build();
            //Initiate Progress Bar
            if (showProgress) {
                ((BaseFragmentActivity) mContext).showProgressDialog(mContext, progressMessage);
            }

            getOkHttpClient(mContext, sslContext, trustManager, showProgress).newCall(request)
                    .enqueue(callBack);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new client for each instance request. It has no response cache, uses
     * TokenAuthenticator, sets 120-second connect, write and read timeouts, and applies the
     * keystore-backed TLS settings. The connectivity interceptor's hooks close this call's
     * progress dialog and show a no-network alert when a screen is available.
     */
    private static OkHttpClient getOkHttpClient(final Context mContext, SSLContext sslContext,
            X509TrustManager trustManager, final boolean showProgress) {

        // OkHttp consults the authenticator when a response comes back 401; what
        // TokenAuthenticator returns decides whether the request is retried.
        return new OkHttpClient().newBuilder().cache(null).authenticator(new TokenAuthenticator())
                .connectTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager).addInterceptor(
                        new NetworkConnectionInterceptor() {
                            @Override
                            public boolean isInternetAvailable() {
                                // Connectivity is checked against the application context, not
                                // mContext, so the check works even without a screen.
                                return Util.isNetworkAvailable(DorbevioApplication.getContext());
                            }

                            @Override
                            public void onInternetUnavailable() {
                                // mContext is cast only when this call showed progress, matching
                                // the cast in the request method.
                                if (showProgress) {
                                    ((BaseFragmentActivity) mContext).dismissProgressDialog();
                                }
                                // The alert uses the current BaseFragmentActivity.instance, which
                                // may differ from mContext, and is skipped when none is set.
                                if (null != BaseFragmentActivity.instance) {
                                    AlertUtil.showAlert(BaseFragmentActivity.instance, R.string.no_network_title,
                                            R.string.no_network_message,
                                            DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                                }
                            }
                        }).build();
    }

    /**
     * Its dispatcher runs every static call, so a screen can find and cancel a call it started
     * there by the call's tag (see DocumentsFullViewActivity.cancelDownload).
     */
    public static final OkHttpClient STATIC_CALLS_CLIENT = new OkHttpClient();

    /**
     * Static-call variant. It starts from STATIC_CALLS_CLIENT, so each built client shares its
     * connection pool as well as its dispatcher, while getting the same cache, authenticator,
     * timeout and TLS settings as the instance version. Its no-network hook only shows the alert,
     * since static calls never show a progress dialog.
     */
    private static OkHttpClient getOkHttpClient(SSLContext sslContext, X509TrustManager trustManager) {

        return STATIC_CALLS_CLIENT.newBuilder().cache(null).authenticator(new TokenAuthenticator())
                .connectTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager).addInterceptor(
                        new NetworkConnectionInterceptor() {
                            @Override
                            public boolean isInternetAvailable() {
                                return Util.isNetworkAvailable(DorbevioApplication.getContext());
                            }

                            @Override
                            public void onInternetUnavailable() {
                                if (null != BaseFragmentActivity.instance) {
                                    AlertUtil.showAlert(BaseFragmentActivity.instance, R.string.no_network_title,
                                            R.string.no_network_message,
                                            DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                                }
                            }
                        }).build();
    }

    /**
     * Shared response handler for the instance post and put, and for the get and delete overloads
     * without a Callback. It maps transport failures to localized IOExceptions for onFailure. It
     * maps HTTP codes and the body's status code to SUCCESS, FAILED or EXCEPTION on
     * restCallListener, dismissing the progress dialog when showProgress is set.
     */
    private Callback callBack(final Context mActivity, final boolean showProgress) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (showProgress) {
                    ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                }
                // Order matters here. ConnectException is a subclass of SocketException, so it is
                // tested first and gets the no-network text. A refused connection therefore reads
                // as no network, while a reset socket gets the connection_socket_ssl_exception
                // text.
                if (e != null && e instanceof ConnectException) {
                    restCallListener.onFailure(call, new IOException(
                            DorbevioApplication.getApplication().getResources().getString(R.string.no_network_message)));
                } else if (e != null && e instanceof SocketException) {
                    restCallListener.onFailure(call, new IOException(DorbevioApplication.getApplication()
                            .getResources()
                            .getString(R.string.connection_socket_ssl_exception)));
                } else if (e != null && e instanceof SocketTimeoutException) {
                    // SocketTimeoutException does not extend SocketException, so timeouts reach
                    // this branch and get the time-out text.
                    restCallListener.onFailure(call, new IOException(
                            DorbevioApplication.getApplication().getResources().getString(R.string.connection_time_out)));
                } else if (e != null && e instanceof SSLException) {
                    restCallListener.onFailure(call, new IOException(DorbevioApplication.getApplication()
                            .getResources()
                            .getString(R.string.connection_socket_ssl_exception)));
                } else {
                    // Anything else, including a null exception, gets the generic
                    // unable-to-process message; the original exception is not passed on.
                    restCallListener.onFailure(call, new IOException(DorbevioApplication.getApplication()
                            .getResources()
                            .getString(R.string.unable_to_process_request)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // For non-2xx responses, 400 and 401 are read as an error body; every other code
                // is reported as EXCEPTION and then rethrown.
                if (!response.isSuccessful()) {
                    String bodyString = response.body().string();
                    // 400 and 401 share one path. When the body gives no error description, the
                    // fallback text is the please_enter_valid_credentials string.
                    if (response.code() == 400 || response.code() == 401) {
                        List<ErrorMessage> errorMessageList = new ArrayList<>();
                        try {
                            // The same body is parsed twice: once as a flat ErrorMessage for the
                            // description, and once as a status model to detect an expired token.
                            ErrorMessage errorMessage = JSONAdaptor.fromJSON(bodyString, ErrorMessage.class);
                            // A 401 whose token could not be refreshed ends the session as the GET with its own listener does.
                            ResponseStatus sessionStatus = null;
                            try {
                                sessionStatus = JSONAdaptor.fromJSON(bodyString, CustomResponseModel.class).getStatus();
                            } catch (Exception ignored) {
                                // Not a status body; the ErrorMessage parsed above is used.
                            }
                            // Example: a 401 whose status lists a first error coded
                            // "token_expired" shows the expired-token dialog on the current screen
                            // and returns, so restCallListener hears nothing. The same code on a
                            // 400, or with no current screen, falls through to the EXCEPTION
                            // report. Unlike the status checks elsewhere, the code is not trimmed
                            // here.
                            if (response.code() == 401 && BaseFragmentActivity.instance != null && sessionStatus != null && sessionStatus.getErrorMessages() != null && sessionStatus.getErrorMessages().size() > 0
                                    && "token_expired".equalsIgnoreCase(sessionStatus.getErrorMessages().get(0).getErrorCode())) {
                                BaseFragmentActivity.instance.dismissProgressDialog();
                                Util.showTokenExpiredDialog(BaseFragmentActivity.instance, sessionStatus.getErrorMessages().get(0).getMessageDescription());
                                return;
                            }
                            errorMessageList = new ArrayList<>();
                            // Example: when getError_description() returns "Bad credentials", that
                            // text becomes the message description; without it, the localized
                            // please_enter_valid_credentials text is used.
                            if (errorMessage != null && errorMessage.getError_description() != null) {
                                errorMessage.setMessageDescription(errorMessage.getError_description());
                            } else {
                                errorMessage = new ErrorMessage();
                                errorMessage.setMessageDescription(DorbevioApplication.getContext()
                                        .getResources()
                                        .getString(R.string.please_enter_valid_credentials));
                            }
                            errorMessageList.add(errorMessage);
                            if (showProgress) {
                                ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                            }
                            // EXCEPTION with a one-element list; the message argument is
                            // Response.toString(), not the description.
                            restCallListener.onResponse(Result.EXCEPTION, "", errorMessageList, response.toString());
                        } catch (Exception e) {
                            if (showProgress) {
                                ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                            }
                            // If the flat parse or the handling after it throws, the result is
                            // FAILED with the generic message and no list.
                            restCallListener.onResponse(Result.FAILED, "", null, DorbevioApplication.getContext()
                                    .getResources()
                                    .getString(R.string.unable_to_process_request));
                        }
                    } else {
                        // For every other non-2xx code, the listener gets EXCEPTION first, and the
                        // IOException below is thrown after the dialog is closed.
                        List<ErrorMessage> errorMessageList = new ArrayList<>();
                        ErrorMessage errorMessage = new ErrorMessage();
                        // mActivity is only tested for null; the localized text itself always
                        // comes from the application context.
                        errorMessage.setMessageDescription(mActivity != null ?
                                DorbevioApplication.getContext().getResources().getString(R.string.unable_to_process_request) :
                                "Something seems to have gone wrong. We appreciate your patience while we put it back together.");
                        errorMessageList.add(errorMessage);
                        restCallListener.onResponse(Result.EXCEPTION, "", errorMessageList, response.toString());
                        if (showProgress) {
                            ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                        }
                        throw new IOException("Unexpected code " + response);
                    }
                } else if (null != response && null != response.body()) {
                    String responseString = response.body().string();
                    // Token responses carry credentials, so they are not logged
                    if (!response.request().url().url().toString().contains("/oauth/token")) {
                        LOG.d(TAG, responseString);
                    }
                    // Stays null unless a status-1 response supplies a list, so the catch below
                    // knows whether to build a default one.
                    List<ErrorMessage> errorMessageList = null;
                    try {
                        // Token and OTP responses are parsed too, but unlike the ordinary branch a
                        // missing status counts as success.
                        if (response.request().url().url().toString().contains("/oauth/token") || response.request()
                                .url()
                                .url()
                                .toString()
                                .contains(
                                        "/auth/validateOtpR1")) {
                            try {
                                CustomResponseModel customResponseModel =
                                        JSONAdaptor.fromJSON(responseString, CustomResponseModel.class);
                                ResponseStatus responseStatus = customResponseModel.getStatus();
                                int statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ?
                                        responseStatus.getStatusCode() : -1;
                                if (statusCode > 0) {
                                    if (showProgress) {
                                        ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                                    }
                                    if (statusCode == 2) {
                                        // The force-update dialog replaces any listener call for
                                        // this response.
                                        Util.showAppForceUpdateDialog(mActivity);
                                    } else if (statusCode == 1) {
                                        errorMessageList = responseStatus.getErrorMessages();
                                        if (errorMessageList != null && errorMessageList.size() > 0) {
                                            if (errorMessageList.get(0)
                                                    .getErrorCode()
                                                    .trim()
                                                    .equalsIgnoreCase("token_expired")) {
                                                // On the token and OTP path, the expired-token
                                                // dialog is shown whether or not progress was shown.
                                                Util.showTokenExpiredDialog(BaseFragmentActivity.instance,
                                                        errorMessageList.get(0).getMessageDescription());
                                            } else {
                                                new DorbevioException(DorbevioException.SERVER_EXCEPTION,
                                                        errorMessageList.get(0).getMessageDescription()).printStackTrace();
                                                restCallListener.onResponse(Result.FAILED, "", errorMessageList,
                                                        errorMessageList.get(0).getMessageDescription());
                                            }
                                        }
                                    }
                                } else {
                                    // Status 0, or no status at all, is SUCCESS with the raw body.
                                    // Example: a token response with no status object parses to -1
                                    // and is passed on as SUCCESS.
                                    if (showProgress && mActivity != null) {
                                        ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                                    }
                                    restCallListener.onResponse(Result.SUCCESS, responseString, null, "");
                                }
                            } catch (Exception e) {
                                // If parsing fails on this path, the exception is printed and
                                // passed to the outer handler, which reports it as EXCEPTION.
                                e.printStackTrace();
                                throw e;
                            }

                        } else {
                            CustomResponseModel customResponseModel =
                                    JSONAdaptor.fromJSON(responseString, CustomResponseModel.class);
                            ResponseStatus responseStatus = customResponseModel.getStatus();
                            int statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ?
                                    responseStatus.getStatusCode() : -1;
                            if (statusCode > 0) {
                                if (showProgress) {
                                    ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                                }
                                if (statusCode == 2) {
                                    ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                                    Util.showAppForceUpdateDialog(mActivity);
                                } else if (statusCode == 1) {
                                    errorMessageList = responseStatus.getErrorMessages();
                                    if (errorMessageList != null && errorMessageList.size() > 0) {
                                        if (errorMessageList.get(0)
                                                .getErrorCode()
                                                .trim()
                                                .equalsIgnoreCase("token_expired")) {
                                            // Here too the expired-token dialog is shown
                                            // regardless of showProgress, unlike in the
                                            // listener-taking get.
                                            Util.showTokenExpiredDialog(BaseFragmentActivity.instance,
                                                    errorMessageList.get(0).getMessageDescription());
                                        } else {
                                            new DorbevioException(DorbevioException.SERVER_EXCEPTION,
                                                    errorMessageList.get(0).getMessageDescription()).printStackTrace();
                                            restCallListener.onResponse(Result.FAILED, "", errorMessageList,
                                                    errorMessageList.get(0).getMessageDescription());
                                        }
                                    }
                                }

                            } else if (statusCode == 0) {
                                // Success still comes with a one-item list holding the
                                // connection_socket_ssl_exception text, so listeners must decide
                                // by the Result value, not by whether the list is empty.
                                errorMessageList = new ArrayList<>();
                                ErrorMessage errorMessage = new ErrorMessage();
                                errorMessage.setMessageDescription(DorbevioApplication.getContext()
                                        .getResources()
                                        .getString(R.string.connection_socket_ssl_exception));
                                errorMessageList.add(errorMessage);

                                if (showProgress) {
                                    ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                                }
                                restCallListener.onResponse(Result.SUCCESS, responseString, errorMessageList, "");
                            } else {
                                // A negative status, including -1 for a missing status, gives
                                // FAILED with a similar one-item list and the generic message.
                                errorMessageList = new ArrayList<>();
                                ErrorMessage errorMessage = new ErrorMessage();
                                errorMessage.setMessageDescription(DorbevioApplication.getContext()
                                        .getResources()
                                        .getString(R.string.connection_socket_ssl_exception));
                                errorMessageList.add(errorMessage);
                                if (showProgress) {
                                    ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                                }
                                restCallListener.onResponse(Result.FAILED, "", errorMessageList,
                                        DorbevioApplication.getContext()
                                                .getResources()
                                                .getString(R.string.unable_to_process_request));
                            }
                        }
                    } catch (Exception e) {
                        // A list taken from a status-1 response is kept; otherwise a one-item
                        // default is built, so the listener always receives a non-null list with
                        // EXCEPTION.
                        if (errorMessageList == null) {
                            errorMessageList = new ArrayList<>();
                            ErrorMessage errorMessage = new ErrorMessage();
                            errorMessage.setMessageDescription(DorbevioApplication.getContext()
                                    .getResources()
                                    .getString(R.string.connection_socket_ssl_exception));
                            errorMessageList.add(errorMessage);
                        }
                        if (showProgress) {
                            ((BaseFragmentActivity) mActivity).dismissProgressDialog();
                        }

                        // The message is the exception's toString(), which includes its class
                        // name.
                        restCallListener.onResponse(Result.EXCEPTION, "", errorMessageList, e.toString());
                    }
                } else {
                    // A 2xx response without a body is FAILED, with a one-item list and the
                    // generic message.
                    List<ErrorMessage> errorMessageList = new ArrayList<>();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessageDescription(DorbevioApplication.getContext()
                            .getResources()
                            .getString(R.string.connection_socket_ssl_exception));
                    errorMessageList.add(errorMessage);
                    restCallListener.onResponse(Result.FAILED, "", errorMessageList,
                            DorbevioApplication.getContext().getResources().getString(R.string.unable_to_process_request));
                }
            }
        };
    }

    /**
     * Static POST with the shared header set and body rules. It shows no dialog and hands the raw
     * response to the caller's Callback. IOException from the keystore resource reaches the
     * caller, and the version number is sent as Application currently holds it.
     */
    public static void post(String url, String restJSONRequest, Callback callBack) throws IOException {
        LOG.d(TAG, "URL: " + url);
        // Token requests carry credentials, so their body is not logged
        if (!url.contains("/oauth/token")) {
            LOG.d(TAG, "json: " + restJSONRequest);
        }
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");
            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);

            RequestBody data =
                    RequestBody.create(url.contains("/oauth/token") ? URL_ENCODED : JSON, restJSONRequest.getBytes());
            String token = AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");

            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }

            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .post(data)
                    .build();
            // Built from STATIC_CALLS_CLIENT, so this call runs on that client's dispatcher.
            getOkHttpClient(sslContext, trustManager).newCall(request).enqueue(callBack);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static PUT counterpart of the static post, with the same header, body and callback rules.
     */
    public static void put(String url, String restJSONRequest, Callback callBack) throws IOException {

        LOG.d(RestCall.class.getName(), "URL: " + url);

        // Token requests carry credentials, so their body is not logged
        if (!url.contains("/oauth/token")) {
            LOG.d(RestCall.class.getName(), "json: " + restJSONRequest);
        }
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");

            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());


            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);

            RequestBody data =
                    RequestBody.create(url.contains("/oauth/token") ? URL_ENCODED : JSON, restJSONRequest.getBytes());
            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");

            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .put(data)
                    .build();

            getOkHttpClient(sslContext, trustManager).newCall(request).enqueue(callBack);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static GET. A bearer header is added only when a token is stored. The request is tagged
     * with its URL.
     */
    public static void get(String url, Callback callBack) throws IOException {
        LOG.d(RestCall.class.getName(), "url: " + url);
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");
            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());


            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);

            // The stored token is read at send time for each static call, so a newly stored token
            // is picked up by the next request.
            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");


            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }

            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .get()
                    .tag(url)
                    .build();


            getOkHttpClient(sslContext, trustManager).newCall(request).enqueue(callBack);

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static DELETE. Unlike the static get, the request carries no tag, so it cannot be looked up
     * by URL.
     */
    public static void delete(String url, Callback callBack) throws IOException {
        LOG.d(RestCall.class.getName(), "url: " + url);
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");
            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);

            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");


            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .delete()
                    .build();

            getOkHttpClient(sslContext, trustManager).newCall(request).enqueue(callBack);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * SUCCESS always comes with the raw body as the second listener argument. FAILED and EXCEPTION
     * always pass an empty string there and put their text in the last argument.
     */
    public enum Result {
        SUCCESS, FAILED, EXCEPTION
    }

    /**
     * Same request as the static post, except that nothing is logged and the body is built inline;
     * results go straight to the caller's Callback.
     */
    public static void postNew(String url, String restJSONRequest, Callback callBack) throws IOException {
        String httpAgent = System.getProperty("http.agent");
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");
            loadKeyStore(keyStore, DorbevioApplication.getContext().getResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);

            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");


            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }

            Request request = builder.url(url)
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .post(RequestBody.create(url.contains("/oauth/token") ? URL_ENCODED : JSON, restJSONRequest.getBytes()))
                    .build();
            // Built from STATIC_CALLS_CLIENT like the other static calls.
            getOkHttpClient(sslContext, trustManager).newCall(request).enqueue(callBack);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    private static SSLSocketFactory getPinnedCertSslSocketFactory(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            loadKeyStore(keyStore, context.getResources().openRawResource(R.raw.nhancenow), "<KEYSTORE_PASSWORD>".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            LOG.e("MyApp", e.getMessage(), e);
        }

        return null;
    }

    /**
     * Contract for callers of the instance methods. onResponse gets the result, the raw body
     * (empty unless SUCCESS), an error list that may be null, and a message. onFailure gets
     * transport errors, replaced by a localized IOException when callBack is the handler.
     */
    public interface RestCallListener {
        void onResponse(Result result, String responseStatus, List<ErrorMessage> errorMessages, String message);

        void onFailure(Call call, IOException e);
    }

    /**
     * Replaces any earlier listener. A response still in flight reports to whichever listener is
     * set at the moment it arrives.
     */
    public void setOnRestCallListener(RestCallListener restCallListener) {
        this.restCallListener = restCallListener;
    }

    /**
     * Blocking POST that returns the response body on 2xx and null otherwise. It runs on the
     * calling thread, so it must not be called on Android's main thread, which rejects network
     * access. Besides the shared headers it sends os and defaultLocale. IOException from the
     * keystore or from the call itself reaches the caller; other TLS errors are printed and give
     * null.
     */
    public String postSynchronous(final Context mContext, final boolean showProgress, String progressMessage,
            String url, String restJSONRequest) throws IOException {
        LOG.d(TAG, "URL: " + url);
        // Token requests carry credentials, so their body is not logged
        if (!url.contains("/oauth/token")) {
            LOG.d(TAG, "json: " + restJSONRequest);
        }
        String httpAgent = System.getProperty("http.agent");
        String responseString = null;
        try {

            KeyStore keyStore = KeyStore.getInstance("BKS");
            // The keystore is read through getActivityResources() here, not through the
            // application context's resources.
            loadKeyStore(keyStore, DorbevioApplication.getApplication().getActivityResources().openRawResource(R.raw.nhancenow),
                    "<KEYSTORE_PASSWORD>".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, new TrustManager[] { trustManager }, null);

            RequestBody data =
                    RequestBody.create(url.contains("/oauth/token") ? URL_ENCODED : JSON, restJSONRequest.getBytes());
            // Token handling is identical to the asynchronous post.
            String token =
                    AccessPreferences.get(DorbevioApplication.getContext(), "nhancenow_access_token", "");
            Integer isLoggedIn = AccessPreferences.get(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.USER_NEW);

            Request.Builder builder = new Request.Builder();
            if (url.contains("/oauth/token")) {
                builder.addHeader("Authorization", "Basic <CLIENT_CREDENTIALS>");
            } else if (token != null && token.length() > 0) {
                builder.addHeader("nhanceat", String.format("Bearer %s", token));
            }
            // os and defaultLocale are sent only by this method. defaultLocale comes from
            // selectedDefaultLocale, so a stored "ar" becomes "ar-SA".
            Request request = builder.url(url).addHeader("os", "android")
                    .addHeader("Content-Type", url.contains("/oauth/token") ? "application/x-www-form-urlencoded" : "application/json")
                    .addHeader("Application-Type", String.valueOf(Application.getInstance().getApplicationType()))
                    .addHeader("defaultLocale", selectedDefaultLocale(DorbevioApplication.getApplication()))
                    .addHeader("Device-Id", MobileDeviceInfo.getMacAddr())
                    .addHeader("Application-Version", Application.getInstance().getVersionNumber())
                    .addHeader("User-Agent", httpAgent)
                    .post(data)
                    .build();
            //Initiate Progress Bar
            if (showProgress && null != mContext && mContext instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mContext).showProgressDialog(mContext, progressMessage);
            }
            // execute() blocks until the response arrives or one of the client's 120-second
            // timeouts expires.
            Response response = getOkHttpClient(mContext, sslContext, trustManager, showProgress).newCall(request).execute();
            if (response.isSuccessful()) {
                // The body is read fully and the response closed before returning, which releases
                // the connection.
                responseString = response.body().string();
                response.close();
                return responseString;
            }
            // For non-2xx, the response is closed unread and, if a dialog was shown, it is
            // dismissed before null is returned.
            response.close();
            if (showProgress && null != mContext && mContext instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mContext).dismissProgressDialog();
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Reached after a non-2xx response or a caught TLS exception.
        return null;
    }

    /**
     * Loads the keystore and always closes the stream, even when load throws, so resource streams
     * opened by the callers in this class never stay open.
     */
    private static void loadKeyStore(KeyStore keyStore, InputStream keyStoreStream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        try {
            keyStore.load(keyStoreStream, password);
        } finally {
            keyStoreStream.close();
        }
    }

    /**
     * Maps the stored language code, compared case-insensitively, to the tag sent as
     * defaultLocale. "en", which is also the default when nothing is stored, becomes "en-US"; "hi"
     * becomes "hi-IN"; "ar" becomes "ar-SA". Any other code, such as "fr", is returned unchanged.
     */
    private static String selectedDefaultLocale(Context context) {
        String selectedLocaleCode =
                AccessPreferences.get(context, "selected_locale_code", "en");
        if (selectedLocaleCode.equalsIgnoreCase("en")) {
            selectedLocaleCode = "en-US";
        } else if (selectedLocaleCode.equalsIgnoreCase("hi")) {
            selectedLocaleCode = "hi-IN";
        } else if (selectedLocaleCode.equalsIgnoreCase("ar")) {
            selectedLocaleCode = "ar-SA";
        }
        return selectedLocaleCode;
    }
}
