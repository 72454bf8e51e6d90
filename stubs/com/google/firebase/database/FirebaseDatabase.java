// Local stand-in for the Firebase Realtime Database entry point: one in-memory tree per process
// (see LocalDatabase), reached through references.
package com.google.firebase.database;

import com.google.firebase.StubData;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            StubData.seedFromPropertyOnce();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference("").child(path);
    }
}
