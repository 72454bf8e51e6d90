// Seeding and reset for the local Firebase Realtime Database and Firebase Auth stand-ins (used by
// tests and by the start command, not by the app). Seed JSON:
// {"database": {...tree...}, "auth": {"accounts": [{"uid": .., "email": .., "anonymous": false}],
//  "signedIn": "<uid or null>"}}. If the system property "stubs.seed" names such a file, it is
// loaded on the first FirebaseDatabase/FirebaseAuth getInstance(), unless seeded or reset before.
package com.google.firebase;

import com.google.firebase.auth.LocalAuth;
import com.google.firebase.database.LocalDatabase;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubData {
    private static boolean seeded;

    private StubData() {
    }

    public static synchronized void seedFromPropertyOnce() {
        if (seeded) {
            return;
        }
        seeded = true;
        String file = System.getProperty("stubs.seed");
        if (file != null && !file.isEmpty()) {
            loadSeedFile(file);
        }
    }

    public static void loadSeedFile(String path) {
        try {
            loadSeed(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read seed file " + path, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized void loadSeed(String json) {
        seeded = true;
        try {
            JSONObject seed = new JSONObject(json);
            if (seed.has("database")) {
                LocalDatabase.load(plain(seed.get("database")));
            }
            JSONObject auth = seed.optJSONObject("auth");
            if (auth != null) {
                List<Map<String, Object>> accounts = new ArrayList<>();
                JSONArray list = auth.optJSONArray("accounts");
                for (int i = 0; list != null && i < list.length(); i++) {
                    accounts.add((Map<String, Object>) plain(list.getJSONObject(i)));
                }
                LocalAuth.load(accounts, auth.isNull("signedIn") ? null : auth.getString("signedIn"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad seed JSON: " + e.getMessage(), e);
        }
    }

    /** Empties the database and the accounts, drops all listeners, signs out and reconnects. */
    public static synchronized void reset() {
        seeded = true;
        LocalDatabase.reset();
        LocalAuth.reset();
    }

    /** Sets `.info/connected`; its listeners fire, and writes complete only while connected. */
    public static void setConnected(boolean connected) {
        LocalDatabase.setConnected(connected);
    }

    /** The sign-in link from the last sendSignInLinkToEmail, or null. */
    public static String getLastEmailLink() {
        return LocalAuth.getLastEmailLink();
    }

    /** The plain value (maps, strings, Long, Double, Boolean) stored at a database path. */
    public static Object read(String path) {
        return LocalDatabase.read(path);
    }

    private static Object plain(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
