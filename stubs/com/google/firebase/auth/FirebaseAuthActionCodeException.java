// Local stand-in for Firebase Auth's FirebaseAuthActionCodeException: raised when an email-link code is unknown or already used.
package com.google.firebase.auth;

public class FirebaseAuthActionCodeException extends FirebaseAuthException {
    public FirebaseAuthActionCodeException(String errorCode, String message) {
        super(errorCode, message);
    }
}
