/*
 * Implements OkHttp's Authenticator, so OkHttp calls authenticate when a response asks for
 * credentials. A synchronous POST to an OAuth token endpoint is built from the application's
 * backend URL. Tokens read from the reply are written through AccessPreferences, and the failed
 * request is rebuilt from response.request(). Returning null on a non-401, a missing refresh
 * token, an empty reply or any exception tells OkHttp not to retry.
 */
package com.dorbevio.vendor.networking;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.UserAuthModel;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.Util;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

// On a 401 challenge the stored refresh token is exchanged for a new access token,
// both tokens are saved in preferences and the original request is retried with the new access token.

public class TokenAuthenticator implements Authenticator {

    private String TAG = TokenAuthenticator.class.getName();

    @Override
    public Request authenticate(Route route, Response response) throws IOException {


        String refreshToken = AccessPreferences.get(DorbevioApplication.getApplication(), "nhancenow_refresh_token", "");

        // Only a 401 with a non-empty stored refresh token starts a refresh; every other response
        // falls through to return null.
        if(response.code() == 401 && refreshToken != null && refreshToken.length() > 0) {

            RestCall restCall = new RestCall();

            try {

                HashMap<String, String> params = new HashMap<>();

                params.put("grant_type", "refresh_token");
                // The refresh token is read from preferences a second time instead of reusing
                // refreshToken; both reads use the same key and empty default.
                params.put("refresh_token", AccessPreferences.get(DorbevioApplication.getApplication(), "nhancenow_refresh_token", ""));

                UserAuthModel client = new UserAuthModel();
                UserManagementAction userManagementAction = new UserManagementAction();
                userManagementAction.addCommonRequestParameters(client);

                String backendUrl = "";
                backendUrl = DorbevioApplication.getApplication().getBackendUrl().substring(0, DorbevioApplication.getApplication().getBackendUrl().indexOf("/b2c/v3"));
                String urlToServer = backendUrl + "/oauth/token";


                // Blocks until the token endpoint replies, because authenticate must return the
                // retry request itself; params are turned into the body by Util.getDataString.
                String tokenResponse = restCall.postSynchronous(DorbevioApplication.getApplication(), false, "Loading items", urlToServer, Util.getDataString(params));
                LOG.d(TAG, "Token refresh response received");

                if(tokenResponse != null && tokenResponse.length() > 0) {


                    UserAuthModel authModel = JSONAdaptor.fromJSON(tokenResponse, UserAuthModel.class);

                    //Persist access token and Refresh token
                    String accessToken = authModel.getAccess_token();
                    AccessPreferences.put(DorbevioApplication.getContext(), "nhancenow_access_token", accessToken);

                    //Persist refresh
                    String newRefreshToken = authModel.getRefresh_token();
                    // The new refresh token replaces the one just sent, so the next 401 refreshes
                    // with it.
                    AccessPreferences.put(DorbevioApplication.getContext(), "nhancenow_refresh_token", newRefreshToken);


                    //Recall the API with new token
                    Request.Builder builder = response.request().newBuilder();
                    // An empty access token still gives a retry, but with the old nhanceat header.
                    if (accessToken != null && accessToken.length() > 0) {
                        builder.header("nhanceat", String.format("Bearer %s", accessToken));
                    }

                    // The rebuilt request keeps the original URL, method and body, and OkHttp
                    // sends it in place of the failed call.
                    return builder.build();
                }

            } catch (Exception e) {
            }
        }
        return null;
    }
}
