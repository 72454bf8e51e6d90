// Local stand-in for the Giphy SDK 2.x media model: one GIF of the local catalogue.
package com.giphy.sdk.core.models;

public final class Media {
    private final String id;
    private final String title;

    public Media(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
