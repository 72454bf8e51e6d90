package com.callefen.android.models.SpotifyProfile;

import com.google.gson.annotations.SerializedName;

/** The Spotify Web API's current-user profile (GET /v1/me), as Gson reads it. */
public class SpotifyProfile {

    private String id;

    @SerializedName("display_name")
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
