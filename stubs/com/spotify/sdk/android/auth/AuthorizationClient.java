// Local stand-in for the Spotify auth client: opens the local LoginActivity and reads its answer.
// Spotify's login server cannot be had here: a login hands out the token a run set with
// setLocalAccountToken (e.g. one from the local Web API server), or else an error.
package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class AuthorizationClient {
    private static String localAccountToken;

    private AuthorizationClient() {}

    /** The token the next logins hand out; null makes them answer with an error. */
    public static synchronized void setLocalAccountToken(String token) {
        localAccountToken = token;
    }

    static synchronized String localAccountToken() {
        return localAccountToken;
    }

    public static Intent createLoginActivityIntent(Activity activity, AuthorizationRequest request) {
        Bundle extra = new Bundle();
        extra.putParcelable("request", request);
        return new Intent(activity, LoginActivity.class).putExtra("EXTRA_AUTH_REQUEST", extra);
    }

    public static void openLoginActivity(Activity activity, int requestCode, AuthorizationRequest request) {
        activity.startActivityForResult(createLoginActivityIntent(activity, request), requestCode);
    }

    public static AuthorizationResponse getResponse(int resultCode, Intent intent) {
        Bundle response = intent == null ? null : intent.getBundleExtra("EXTRA_AUTH_RESPONSE");
        if (resultCode != Activity.RESULT_OK || response == null) {
            return new AuthorizationResponse(AuthorizationResponse.Type.EMPTY, null, null);
        }
        return new AuthorizationResponse(AuthorizationResponse.Type.valueOf(response.getString("type")),
                response.getString("access_token"), response.getString("error"));
    }
}
