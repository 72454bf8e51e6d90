// Local stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException: raised when a sensitive operation needs a sign-in within the last five minutes.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
