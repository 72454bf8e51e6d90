// Local stand-in for Firebase Auth's FirebaseUser: a view of one local account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final LocalAuth.Account account;

    FirebaseUser(LocalAuth.Account account) {
        this.account = account;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    public boolean isAnonymous() {
        return account.anonymous;
    }

    /** Always "firebase", as for every Firebase user; the linked providers are in getProviderData. */
    public String getProviderId() {
        return "firebase";
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        synchronized (LocalAuth.class) {
            for (String provider : account.links.keySet()) {
                data.add(() -> provider);
            }
        }
        return data;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return LocalAuth.link(account, credential);
    }

    public Task<Void> delete() {
        return LocalAuth.delete(account);
    }

    @Override
    public String toString() {
        return "FirebaseUser(" + account.uid + ")";
    }
}
