// Local stand-in for the Spotify auth request: what LoginActivity is asked for.
package com.spotify.sdk.android.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the client ID, response type, redirect URI, scopes and show-dialog flag to LoginActivity
 * through a Parcel; unlike the Spotify SDK's class, it has no public getters, so only code in this
 * package can read these fields.
 */
public final class AuthorizationRequest implements Parcelable {
    final String clientId;
    final AuthorizationResponse.Type responseType;
    final String redirectUri;
    final String[] scopes;
    final boolean showDialog;

    AuthorizationRequest(String clientId, AuthorizationResponse.Type responseType, String redirectUri, String[] scopes, boolean showDialog) {
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.scopes = scopes;
        this.showDialog = showDialog;
    }

    public static final class Builder {
        private final String clientId;
        private final AuthorizationResponse.Type responseType;
        private final String redirectUri;
        private String[] scopes = new String[0];
        private boolean showDialog;

        public Builder(String clientId, AuthorizationResponse.Type responseType, String redirectUri) {
            if (clientId == null || responseType == null || redirectUri == null || redirectUri.isEmpty()) {
                throw new IllegalArgumentException("Client ID, response type and redirect URI are required");
            }
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(clientId, responseType, redirectUri, scopes, showDialog);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(responseType.name());
        dest.writeString(redirectUri);
        dest.writeStringArray(scopes);
        dest.writeInt(showDialog ? 1 : 0);
    }

    public static final Creator<AuthorizationRequest> CREATOR = new Creator<AuthorizationRequest>() {
        @Override
        public AuthorizationRequest createFromParcel(Parcel in) {
            return new AuthorizationRequest(in.readString(), AuthorizationResponse.Type.valueOf(in.readString()),
                    in.readString(), in.createStringArray(), in.readInt() == 1);
        }

        @Override
        public AuthorizationRequest[] newArray(int size) {
            return new AuthorizationRequest[size];
        }
    };
}
