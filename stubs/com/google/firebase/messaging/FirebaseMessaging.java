// Local stand-in for Firebase Cloud Messaging's client: a push token minted here and topic
// subscriptions kept in a set, without the push server.
package com.google.firebase.messaging;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class FirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();
    private final SecureRandom random = new SecureRandom();
    private String token;

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Forgets the token and the topics (for a fresh run in the same process). */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = mint();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        checkTopic(topic);
        synchronized (this) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        checkTopic(topic);
        synchronized (this) {
            topics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    /** The topics subscribed to now. */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }

    /** Replaces the token, as the push server does now and then, and hands the new one to the app's service. */
    public String rotateToken(Context context) {
        String fresh;
        synchronized (this) {
            fresh = mint();
            token = fresh;
        }
        FirebaseMessagingService.deliverNewToken(context, fresh);
        return fresh;
    }

    private static void checkTopic(String topic) {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
    }

    private String mint() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 163; i++) {
            text.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return text.replace(22, 29, ":APA91b").toString();
    }
}
