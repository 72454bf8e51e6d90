// Local stand-in for Firebase Auth's AuthCredential: a provider id and the subject it proves
// (an email with its sign-in link code, or a provider token).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String subject;
    final String oobCode;

    AuthCredential(String provider, String subject, String oobCode) {
        this.provider = provider;
        this.subject = subject;
        this.oobCode = oobCode;
    }
}
