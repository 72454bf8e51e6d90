// Local stand-in for the Giphy SDK 2.x response of a gif-by-id lookup.
package com.giphy.sdk.core.network.response;

import com.giphy.sdk.core.models.Media;

public final class MediaResponse {
    private final Media data;

    public MediaResponse(Media data) {
        this.data = data;
    }

    public Media getData() {
        return data;
    }
}
