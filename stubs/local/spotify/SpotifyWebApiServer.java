// Local stand-in for the Spotify Web API and its accounts service: an HTTP server on 127.0.0.1
// serving the client-credentials token (POST /api/token), the current user (GET /v1/me), track
// search over spotify_catalogue.json (GET /v1/search), playlist creation
// (POST /v1/users/{id}/playlists) and track add/remove (POST/DELETE
// /v1/users/{id}/playlists/{playlist}/tracks) with new snapshot ids. Tokens it did not issue get 401.
package local.spotify;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SpotifyWebApiServer {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final class Playlist {
        final String owner;
        final String name;
        final List<String> uris = new ArrayList<>();
        int version;

        Playlist(String owner, String name) {
            this.owner = owner;
            this.name = name;
        }
    }

    private record Reply(int status, JsonObject body) {}

    private final int port;
    private final Map<String, String> displayNames = new LinkedHashMap<>();
    private final Map<String, JsonObject> tracks = new LinkedHashMap<>();
    private final Set<String> appTokens = new HashSet<>();
    private final Map<String, String> userByToken = new HashMap<>();
    private final Map<String, Playlist> playlists = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** A server on an ephemeral port. */
    public SpotifyWebApiServer() {
        this(0);
    }

    public SpotifyWebApiServer(int port) {
        this.port = port;
        try (InputStream in = SpotifyWebApiServer.class.getClassLoader().getResourceAsStream("spotify_catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("spotify_catalogue.json is not on the class path");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement user : root.getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                displayNames.put(u.get("id").getAsString(), u.get("display_name").getAsString());
            }
            for (JsonElement track : root.getAsJsonArray("tracks")) {
                JsonObject t = track.getAsJsonObject();
                tracks.put(t.get("id").getAsString(), t);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "spotify-web-api");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Where both the accounts and the Web API paths are served, e.g. http://127.0.0.1:40123. */
    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A user access token for a catalogue user, as a finished Spotify login would hand out. */
    public synchronized String issueUserToken(String userId) {
        if (!displayNames.containsKey(userId)) {
            throw new IllegalArgumentException("No catalogue user " + userId);
        }
        String token = randomId(64);
        userByToken.put(token, userId);
        return token;
    }

    /** The track URIs of a playlist in order, or null when there is no such playlist. */
    public synchronized List<String> playlistTracks(String playlistId) {
        Playlist playlist = playlists.get(playlistId);
        return playlist == null ? null : new ArrayList<>(playlist.uris);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (this) {
                reply = route(exchange, new String(body, StandardCharsets.UTF_8));
            }
            byte[] out = reply.body().toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status(), out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 3 && path[1].equals("api") && path[2].equals("token") && method.equals("POST")) {
            return token(exchange.getRequestHeaders().getFirst("Authorization"), parseForm(body));
        }
        if (path.length < 3 || !path[1].equals("v1")) {
            return error(404, "Service not found");
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String user = userByToken.get(token);
        if (user == null && !appTokens.contains(token)) {
            return error(401, token == null ? "No token provided" : "Invalid access token");
        }
        if (path.length == 3 && path[2].equals("search") && method.equals("GET")) {
            return search(parseForm(exchange.getRequestURI().getRawQuery()));
        }
        if (user == null) {
            return error(401, "This request requires user authentication.");
        }
        if (path.length == 3 && path[2].equals("me") && method.equals("GET")) {
            // Only these four fields are returned, while the real profile also carries fields such
            // as followers and images.
            JsonObject me = new JsonObject();
            me.addProperty("id", user);
            me.addProperty("display_name", displayNames.get(user));
            me.addProperty("type", "user");
            me.addProperty("uri", "spotify:user:" + user);
            return new Reply(200, me);
        }
        if (path.length == 5 && path[2].equals("users") && path[4].equals("playlists") && method.equals("POST")) {
            return createPlaylist(user, path[3], JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
        }
        if (path.length == 7 && path[2].equals("users") && path[4].equals("playlists") && path[6].equals("tracks")
                && (method.equals("POST") || method.equals("DELETE"))) {
            return changeTracks(user, path[3], path[5], method.equals("POST"),
                    JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
        }
        return error(404, "Service not found");
    }

    private Reply token(String authorization, Map<String, String> form) {
        String[] client = new String[0];
        if (authorization != null && authorization.startsWith("Basic ")) {
            try {
                client = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            } catch (IllegalArgumentException e) {
                client = new String[0];
            }
        }
        JsonObject reply = new JsonObject();
        // Any non-empty id and secret pair is accepted here, unlike the Spotify accounts service,
        // which checks them against registered apps.
        if (client.length != 2 || client[0].isEmpty() || client[1].isEmpty()) {
            reply.addProperty("error", "invalid_client");
            reply.addProperty("error_description", "Invalid client");
            return new Reply(400, reply);
        }
        if (!"client_credentials".equals(form.get("grant_type"))) {
            reply.addProperty("error", "unsupported_grant_type");
            reply.addProperty("error_description", "grant_type parameter is missing or unsupported");
            return new Reply(400, reply);
        }
        String token = randomId(64);
        appTokens.add(token);
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "Bearer");
        // Issued tokens stay valid until the server stops, although the reply says they expire in
        // 3600 seconds; real Spotify tokens stop working after that hour.
        reply.addProperty("expires_in", 3600);
        return new Reply(200, reply);
    }

    /** Tracks whose name and artists contain every word of q, at most limit (default 20) of them. */
    private Reply search(Map<String, String> query) {
        String q = query.get("q");
        String type = query.get("type");
        if (q == null || q.isBlank()) {
            return error(400, "No search query");
        }
        if (type == null || !List.of(type.split(",")).contains("track")) {
            return error(400, "Missing or unsupported type");
        }
        int limit = 20;
        try {
            if (query.containsKey("limit")) {
                limit = Integer.parseInt(query.get("limit"));
            }
        } catch (NumberFormatException e) {
            return error(400, "Invalid limit");
        }
        if (limit < 1 || limit > 50) {
            return error(400, "Invalid limit");
        }
        // Matching is plain substring search over the track name and the artists' JSON text, with
        // no relevance ranking and no field filters such as artist:, which the real search
        // supports.
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray items = new JsonArray();
        int total = 0;
        for (JsonObject track : tracks.values()) {
            String text = (track.get("name").getAsString() + " " + track.get("artists")).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match && total++ < limit) {
                items.add(trackJson(track));
            }
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("limit", limit);
        // An offset in the query is ignored here, so paging past the first limit results is not
        // possible.
        page.addProperty("offset", 0);
        page.addProperty("total", total);
        JsonObject reply = new JsonObject();
        reply.add("tracks", page);
        return new Reply(200, reply);
    }

    /**
     * Items carry only id, name, uri and artist names; real track objects also have album,
     * duration and other fields.
     */
    private static JsonObject trackJson(JsonObject track) {
        JsonObject item = new JsonObject();
        item.addProperty("id", track.get("id").getAsString());
        item.addProperty("name", track.get("name").getAsString());
        item.addProperty("uri", "spotify:track:" + track.get("id").getAsString());
        JsonArray artists = new JsonArray();
        for (JsonElement name : track.getAsJsonArray("artists")) {
            JsonObject artist = new JsonObject();
            artist.add("name", name);
            artists.add(artist);
        }
        item.add("artists", artists);
        return item;
    }

    private Reply createPlaylist(String user, String owner, JsonObject request) {
        if (!user.equals(owner)) {
            return error(403, "You cannot create a playlist for another user");
        }
        // Only name is read from the body; public, collaborative and description are ignored, and
        // no playlist-modify scope is checked as Spotify requires.
        if (!request.has("name") || request.get("name").getAsString().isEmpty()) {
            return error(400, "Missing required field: name");
        }
        String id = randomId(22);
        Playlist playlist = new Playlist(owner, request.get("name").getAsString());
        playlists.put(id, playlist);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("name", playlist.name);
        reply.addProperty("uri", "spotify:playlist:" + id);
        JsonObject ownerJson = new JsonObject();
        ownerJson.addProperty("id", owner);
        reply.add("owner", ownerJson);
        reply.addProperty("snapshot_id", newSnapshot(id, playlist));
        return new Reply(201, reply);
    }

    /** Adds the body's "uris" at the end, or removes every occurrence of them ("uris" or "tracks"[].uri). */
    private Reply changeTracks(String user, String owner, String playlistId, boolean add, JsonObject request) {
        Playlist playlist = playlists.get(playlistId);
        if (playlist == null || !playlist.owner.equals(owner)) {
            return error(404, "Not found.");
        }
        if (!playlist.owner.equals(user)) {
            return error(403, "You cannot change another user's playlist");
        }
        List<String> uris = new ArrayList<>();
        if (request.has("uris")) {
            request.getAsJsonArray("uris").forEach(uri -> uris.add(uri.getAsString()));
        } else if (!add && request.has("tracks")) {
            request.getAsJsonArray("tracks").forEach(t -> uris.add(t.getAsJsonObject().get("uri").getAsString()));
        }
        if (uris.isEmpty()) {
            return error(400, "No uris provided");
        }
        for (String uri : uris) {
            if (!uri.startsWith("spotify:track:") || !tracks.containsKey(uri.substring("spotify:track:".length()))) {
                return error(400, "Invalid track uri: " + uri);
            }
        }
        // Positions in "tracks" entries are ignored, so every occurrence is removed, unlike
        // Spotify, which removes only the given positions; a position for adding is ignored too,
        // and the Web API's cap of 100 URIs per request is not enforced.
        if (add) {
            playlist.uris.addAll(uris);
        } else {
            playlist.uris.removeAll(uris);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("snapshot_id", newSnapshot(playlistId, playlist));
        return new Reply(add ? 201 : 200, reply);
    }

    private String newSnapshot(String playlistId, Playlist playlist) {
        playlist.version++;
        String raw = playlist.version + "," + playlistId + "," + randomId(16);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("status", status);
        detail.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", detail);
        return new Reply(status, reply);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private String randomId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return id.toString();
    }
}
