// Local stand-in for the Firebase Realtime Database DatabaseException (bad paths, values that
// cannot be stored or converted).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
