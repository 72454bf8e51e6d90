// Local stand-in for Firebase Auth's FirebaseAuthUserCollisionException: raised when the credential or email already belongs to another local account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
