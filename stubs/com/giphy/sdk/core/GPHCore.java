// Local stand-in for the Giphy SDK 2.x core client: GIFs are looked up by id in a local
// catalogue (giphy_catalogue.json on the class path) instead of the Giphy API.
package com.giphy.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.network.response.MediaResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class GPHCore {
    private static String apiKey;
    private static List<Media> catalogue;

    private GPHCore() {}

    public static void configure(Context context, String key) {
        // Unlike Giphy's configure, this ignores the context and only keeps the key, so gifById
        // fails when configure was never called.
        apiKey = key;
    }

    /** The GIFs the picker offers, in catalogue order. */
    public static synchronized List<Media> catalogue() {
        if (catalogue == null) {
            List<Media> list = new ArrayList<>();
            try (InputStream in = GPHCore.class.getClassLoader().getResourceAsStream("giphy_catalogue.json")) {
                if (in == null) {
                    throw new IllegalStateException("giphy_catalogue.json is not on the class path");
                }
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement element : root.getAsJsonArray("gifs")) {
                    JsonObject gif = element.getAsJsonObject();
                    list.add(new Media(gif.get("id").getAsString(), gif.get("title").getAsString()));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            catalogue = Collections.unmodifiableList(list);
        }
        return catalogue;
    }

    /** Answers on the main thread with the catalogue entry of that id, or an error. */
    public static void gifById(String id, Function2<? super MediaResponse, ? super Throwable, Unit> completionHandler) {
        MediaResponse response = null;
        Throwable error = null;
        if (apiKey == null) {
            error = new IllegalStateException("Giphy is not configured");
        } else {
            // Instead of sending a Giphy API request, this matches the id against the local
            // catalogue; an unknown id answers with an IOException and a null response.
            for (Media media : catalogue()) {
                if (media.getId().equals(id)) {
                    response = new MediaResponse(media);
                }
            }
            if (response == null) {
                error = new IOException("No GIF with id " + id);
            }
        }
        MediaResponse result = response;
        Throwable failure = error;
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.invoke(result, failure));
    }
}
