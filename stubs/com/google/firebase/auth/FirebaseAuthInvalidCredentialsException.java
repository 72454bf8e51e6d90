// Local stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: raised when a credential is malformed or does not match.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
