// Local stand-in for the Spotify login screen: answers at once with the local account's token,
// or with an error when no token was set or the request is not for a token.
package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extra = getIntent().getBundleExtra("EXTRA_AUTH_REQUEST");
        if (extra != null) {
            extra.setClassLoader(AuthorizationRequest.class.getClassLoader());
        }
        AuthorizationRequest request = extra == null ? null : extra.getParcelable("request");
        String token = AuthorizationClient.localAccountToken();
        Bundle response = new Bundle();
        if (request == null) {
            response.putString("type", AuthorizationResponse.Type.ERROR.name());
            response.putString("error", "No authorization request");
        } else if (request.responseType != AuthorizationResponse.Type.TOKEN) {
            response.putString("type", AuthorizationResponse.Type.ERROR.name());
            response.putString("error", "unsupported_response_type");
        } else if (token == null) {
            response.putString("type", AuthorizationResponse.Type.ERROR.name());
            response.putString("error", "Spotify login is not available");
        } else {
            response.putString("type", AuthorizationResponse.Type.TOKEN.name());
            response.putString("access_token", token);
        }
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_AUTH_RESPONSE", response));
        finish();
    }
}
