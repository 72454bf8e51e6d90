/*
 * Holds one track as Gson fills it; artists starts empty, so a reply without that field still
 * yields a non-null list.
 */
package com.callefen.android.models.SpotifySearch;

import java.util.ArrayList;
import java.util.List;

/** One track of a search reply. */
public class Item {

    private String id;
    private String name;
    private List<Artist> artists = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Artist> getArtists() {
        return artists;
    }
}
