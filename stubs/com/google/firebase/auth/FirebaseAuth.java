// Local stand-in for the Firebase Auth entry point; the accounts and sign-in work are in LocalAuth.
package com.google.firebase.auth;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.StubData;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
            StubData.seedFromPropertyOnce();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return LocalAuth.currentUser();
    }

    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        LocalAuth.addListener(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        LocalAuth.removeListener(listener);
    }

    public Task<AuthResult> signInAnonymously() {
        return LocalAuth.signInAnonymously();
    }

    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        return LocalAuth.sendSignInLink(email, actionCodeSettings);
    }

    public boolean isSignInWithEmailLink(String link) {
        return LocalAuth.isSignInLink(link);
    }

    public Task<AuthResult> signInWithEmailLink(String email, String link) {
        return signInWithCredential(EmailAuthProvider.getCredentialWithLink(email, link));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return LocalAuth.signInWithCredential(credential);
    }

    /** Signs in with the provider's local account at once; no sign-in page is shown here. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return LocalAuth.signInWithProvider(provider);
    }

    /** No provider sign-in outlives its process here, so there is never a pending result. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public void signOut() {
        LocalAuth.signOut();
    }
}
