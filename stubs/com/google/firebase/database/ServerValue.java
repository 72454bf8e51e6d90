// Local stand-in for the Firebase Realtime Database ServerValue: TIMESTAMP is a placeholder map
// that the local tree replaces with the current time when it is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public final class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
