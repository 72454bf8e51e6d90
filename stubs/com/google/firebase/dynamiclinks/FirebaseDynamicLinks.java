// Local stand-in for Firebase Dynamic Links: long links are built here, short links are kept in
// this process's table, and an intent's link resolves to its deep link without the server.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseDynamicLinks {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseDynamicLinks instance;

    private final Map<String, Uri> longByShort = new HashMap<>();
    private final Map<String, Uri> shortByLong = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private FirebaseDynamicLinks() {}

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * The intent's data resolved to its deep link: a short link made here is first replaced by
     * its long link, a long link gives its "link" parameter, any other Uri is the deep link
     * itself. No data gives a null result.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri target;
        synchronized (this) {
            target = longByShort.get(data.toString());
        }
        if (target == null) {
            target = data;
        }
        String deepLink = target.isHierarchical() ? target.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(deepLink != null ? Uri.parse(deepLink) : target));
    }

    /** A short link under the long link's domain prefix; the same long link keeps its short link. */
    synchronized Uri shorten(Uri longLink) {
        Uri known = shortByLong.get(longLink.toString());
        if (known != null) {
            return known;
        }
        Uri prefix = longLink.buildUpon().clearQuery().fragment(null).build();
        Uri shortLink;
        do {
            StringBuilder suffix = new StringBuilder();
            for (int i = 0; i < 17; i++) {
                suffix.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
            shortLink = prefix.buildUpon().appendPath(suffix.toString()).build();
        } while (longByShort.containsKey(shortLink.toString()));
        longByShort.put(shortLink.toString(), longLink);
        shortByLong.put(longLink.toString(), shortLink);
        return shortLink;
    }
}
