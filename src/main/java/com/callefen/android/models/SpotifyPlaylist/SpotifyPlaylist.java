package com.callefen.android.models.SpotifyPlaylist;

/** A playlist as the Spotify Web API returns it on creation, as Gson reads it. */
public class SpotifyPlaylist {

    private String id;

    public String getId() {
        return id;
    }
}
