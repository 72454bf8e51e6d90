package com.callefen.android.models.SpotifySearch;

import java.util.ArrayList;
import java.util.List;

/** The page of tracks in a search reply. */
public class Tracks {

    private List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }
}
