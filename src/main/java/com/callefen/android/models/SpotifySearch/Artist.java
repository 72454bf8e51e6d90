package com.callefen.android.models.SpotifySearch;

/** One artist of a track in a search reply. */
public class Artist {

    private String name;

    public String getName() {
        return name;
    }
}
