// Local stand-in for Firebase Auth's UserInfo: one sign-in provider linked to an account.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
