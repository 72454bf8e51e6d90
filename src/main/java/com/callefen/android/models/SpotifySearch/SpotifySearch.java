package com.callefen.android.models.SpotifySearch;

/** The Spotify Web API's track search reply (GET /v1/search?type=track), as Gson reads it. */
public class SpotifySearch {

    private Tracks tracks;

    public Tracks getTracks() {
        return tracks;
    }
}
