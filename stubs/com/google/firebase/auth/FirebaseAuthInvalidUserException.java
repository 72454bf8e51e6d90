// Local stand-in for Firebase Auth's FirebaseAuthInvalidUserException: raised when the account is missing or disabled.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
