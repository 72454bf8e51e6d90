// Local stand-in for the Firebase Auth service: local accounts (uid, email, anonymous flag,
// linked providers), the signed-in account, auth-state listeners, and the codes of emailed
// sign-in links (the last link sent is kept for a run to read). Results come back as
// play-services Tasks completed on the main looper. Public only for com.google.firebase.StubData.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public final class LocalAuth {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long RECENT_LOGIN_MS = 5 * 60 * 1000L;

    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, String> emailCodes = new HashMap<>();
    private static final List<FirebaseAuth.AuthStateListener> listeners = new ArrayList<>();
    private static Account current;
    private static long signInTime;
    private static String lastEmailLink;
    private static int generation;

    private LocalAuth() {
    }

    static final class Account {
        final String uid;
        String email;
        boolean anonymous;
        final Map<String, String> links = new LinkedHashMap<>();
        final FirebaseUser user = new FirebaseUser(this);

        Account(String uid) {
            this.uid = uid;
        }
    }

    // ---- used by com.google.firebase.StubData ----

    /** Forgets every account, link code and listener, and signs out. */
    public static synchronized void reset() {
        generation++;
        accounts.clear();
        emailCodes.clear();
        listeners.clear();
        current = null;
        lastEmailLink = null;
    }

    /**
     * Replaces the accounts. Each map has "uid" and optionally "email", "anonymous", "provider"
     * (default "password" when there is an email) and "subject" (what the provider's credential
     * carries; default the email). signedInUid, if not null, becomes the signed-in account.
     */
    public static synchronized void load(List<Map<String, Object>> seed, String signedInUid) {
        accounts.clear();
        Account signedIn = null;
        for (Map<String, Object> m : seed) {
            if (!(m.get("uid") instanceof String)) {
                throw new IllegalArgumentException("Seed account without a uid: " + m);
            }
            Account a = new Account((String) m.get("uid"));
            a.email = (String) m.get("email");
            String provider = (String) m.getOrDefault("provider", a.email != null ? EmailAuthProvider.PROVIDER_ID : null);
            if (provider != null) {
                Object subject = m.getOrDefault("subject", a.email);
                a.links.put(provider, normalize(provider, subject != null ? subject.toString() : a.uid));
            }
            a.anonymous = Boolean.TRUE.equals(m.getOrDefault("anonymous", provider == null));
            accounts.add(a);
            if (a.uid.equals(signedInUid)) {
                signedIn = a;
            }
        }
        if (signedIn != null) {
            signIn(signedIn);
        } else if (current != null) {
            current = null;
            notifyListeners();
        }
    }

    /** The last sign-in link that sendSignInLinkToEmail produced, or null. */
    public static synchronized String getLastEmailLink() {
        return lastEmailLink;
    }

    // ---- for FirebaseAuth and FirebaseUser ----

    static synchronized FirebaseUser currentUser() {
        return current == null ? null : current.user;
    }

    static synchronized void addListener(FirebaseAuth.AuthStateListener listener) {
        listeners.add(listener);
        post(() -> listener.onAuthStateChanged(FirebaseAuth.getInstance()), listener);
    }

    static synchronized void removeListener(FirebaseAuth.AuthStateListener listener) {
        listeners.remove(listener);
    }

    static synchronized void signOut() {
        if (current != null) {
            current = null;
            notifyListeners();
        }
    }

    static Task<AuthResult> signInAnonymously() {
        return later(() -> {
            if (current == null || !current.anonymous) {
                Account a = new Account(newId(28));
                a.anonymous = true;
                accounts.add(a);
                signIn(a);
            }
            return new AuthResult(current.user);
        });
    }

    static Task<Void> sendSignInLink(String email, ActionCodeSettings settings) {
        if (email == null || email.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        if (!settings.canHandleCodeInApp()) {
            throw new IllegalArgumentException(
                    "You must set canHandleCodeInApp in your ActionCodeSettings to true for Email-Link Sign-in.");
        }
        return later(() -> {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
            }
            String code = newId(40);
            emailCodes.put(code, normalize(EmailAuthProvider.PROVIDER_ID, email));
            // The link's host is taken from the continue URL, or is localhost; Firebase builds the
            // link on the project's own auth domain and emails it, while here nothing is sent and
            // the link is only kept in lastEmailLink.
            String base = "https://localhost";
            try {
                URI continueUri = URI.create(settings.getUrl());
                if (continueUri.getScheme() != null && continueUri.getAuthority() != null) {
                    base = continueUri.getScheme() + "://" + continueUri.getAuthority();
                }
            } catch (IllegalArgumentException ignored) {
                // keep the default host
            }
            lastEmailLink = base + "/__/auth/action?apiKey=local&mode=signIn&oobCode=" + code
                    + "&continueUrl=" + URLEncoder.encode(settings.getUrl(), "UTF-8") + "&lang=en";
            return null;
        });
    }

    static boolean isSignInLink(String link) {
        return "signIn".equals(linkParameter(link, "mode")) && linkParameter(link, "oobCode") != null;
    }

    /** A query parameter of a link, looked up in a link wrapped in its "link" parameter too. */
    static String linkParameter(String link, String name) {
        if (link == null || link.indexOf('?') < 0) {
            return null;
        }
        String query = link.substring(link.indexOf('?') + 1).split("#", 2)[0];
        String nested = null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            try {
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (key.equals(name)) {
                    return value;
                }
                if (key.equals("link")) {
                    nested = value;
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // skip a malformed pair
            }
        }
        return nested == null ? null : linkParameter(nested, name);
    }

    static Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return later(() -> {
            String subject = checkCredential(credential);
            Account a = find(credential.provider, subject);
            if (a == null) {
                a = new Account(newId(28));
                a.links.put(credential.provider, subject);
                if (isEmail(credential)) {
                    a.email = credential.subject;
                }
                accounts.add(a);
            }
            useCode(credential);
            signIn(a);
            return new AuthResult(a.user);
        });
    }

    /**
     * No browser or provider page is shown and no account is chosen by the user: this signs in the
     * first account already linked to the provider. If there is none, it creates an account whose
     * provider subject is its own uid and which has no email, whereas a real provider sign-in goes
     * through the provider's own flow.
     */
    static Task<AuthResult> signInWithProvider(OAuthProvider provider) {
        return later(() -> {
            Account a = null;
            for (Account each : accounts) {
                if (a == null && each.links.containsKey(provider.providerId)) {
                    a = each;
                }
            }
            if (a == null) {
                a = new Account(newId(28));
                a.links.put(provider.providerId, a.uid);
                accounts.add(a);
            }
            signIn(a);
            return new AuthResult(a.user);
        });
    }

    static Task<AuthResult> link(Account a, AuthCredential credential) {
        return later(() -> {
            requireAccount(a);
            String subject = checkCredential(credential);
            Account owner = find(credential.provider, subject);
            if (owner == a || a.links.containsKey(credential.provider)) {
                throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
            }
            if (owner != null) {
                throw isEmail(credential)
                        ? new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
                        : new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
            }
            useCode(credential);
            a.links.put(credential.provider, subject);
            if (isEmail(credential)) {
                a.email = credential.subject;
            }
            a.anonymous = false;
            return new AuthResult(a.user);
        });
    }

    static Task<Void> delete(Account a) {
        return later(() -> {
            requireAccount(a);
            if (a == current && System.currentTimeMillis() - signInTime > RECENT_LOGIN_MS) {
                throw new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                        "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
            }
            accounts.remove(a);
            if (a == current) {
                current = null;
                notifyListeners();
            }
            return null;
        });
    }

    // ---- helpers (called with the class lock held) ----

    private static boolean isEmail(AuthCredential credential) {
        return EmailAuthProvider.PROVIDER_ID.equals(credential.provider);
    }

    private static String normalize(String provider, String subject) {
        return EmailAuthProvider.PROVIDER_ID.equals(provider) ? subject.toLowerCase(Locale.ROOT) : subject;
    }

    /** Checks a credential and returns the subject its provider knows the account by. */
    private static String checkCredential(AuthCredential credential) throws FirebaseAuthException {
        if (credential.subject == null || credential.subject.isEmpty()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
        }
        String subject = normalize(credential.provider, credential.subject);
        if (isEmail(credential)) {
            // Codes here never expire and are only removed once used, while Firebase email-link
            // codes also lapse after a time.
            String codeEmail = credential.oobCode == null ? null : emailCodes.get(credential.oobCode);
            if (codeEmail == null) {
                throw new FirebaseAuthActionCodeException("ERROR_INVALID_ACTION_CODE",
                        "The action code is invalid. This can happen if the code is malformed, expired, or has already been used.");
            }
            if (!codeEmail.equals(subject)) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                        "The email provided does not match the sign-in email address.");
            }
        }
        return subject;
    }

    private static void useCode(AuthCredential credential) {
        if (isEmail(credential)) {
            emailCodes.remove(credential.oobCode);
        }
    }

    private static Account find(String provider, String subject) {
        for (Account a : accounts) {
            if (subject.equals(a.links.get(provider))) {
                return a;
            }
        }
        return null;
    }

    private static void requireAccount(Account a) throws FirebaseAuthException {
        if (!accounts.contains(a)) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
    }

    private static void signIn(Account a) {
        boolean changed = current != a;
        current = a;
        signInTime = System.currentTimeMillis();
        if (changed) {
            notifyListeners();
        }
    }

    private static void notifyListeners() {
        for (FirebaseAuth.AuthStateListener l : new ArrayList<>(listeners)) {
            post(() -> l.onAuthStateChanged(FirebaseAuth.getInstance()), l);
        }
    }

    private static void post(Runnable r, FirebaseAuth.AuthStateListener listener) {
        int gen = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (LocalAuth.class) {
                if (gen != generation || !listeners.contains(listener)) {
                    return;
                }
            }
            r.run();
        });
    }

    private static String newId(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    /** Runs the work on the main looper, as the service's answer, and completes the Task with it. */
    private static <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        int gen = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                synchronized (LocalAuth.class) {
                    // Work still queued when reset runs fails with ERROR_INTERNAL_ERROR; Firebase
                    // Auth has no such reset.
                    if (gen != generation) {
                        throw new FirebaseAuthException("ERROR_INTERNAL_ERROR", "The local auth state was reset");
                    }
                    result = work.call();
                }
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }
}
