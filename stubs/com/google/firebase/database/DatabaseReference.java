// Local stand-in for the Firebase Realtime Database DatabaseReference: a path in the local tree
// with writes (set, multi-path update, remove, transaction) that return play-services Tasks.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has no getParent, getRoot, onDisconnect or priority methods, which the library's reference has.
 */
public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        return new DatabaseReference(LocalDatabase.childPath(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference push() {
        return new DatabaseReference(LocalDatabase.childPath(path, LocalDatabase.pushId()));
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> update = new LinkedHashMap<>();
        update.put(path, ValueMapper.toNode(value));
        return LocalDatabase.write(update);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            String p = LocalDatabase.childPath(path, e.getKey());
            for (String other : nodes.keySet()) {
                if (p.equals(other) || p.startsWith(other + "/") || other.startsWith(p + "/")) {
                    throw new DatabaseException("Path '" + p + "' overlaps '" + other + "' in an update");
                }
            }
            nodes.put(p, ValueMapper.toNode(e.getValue()));
        }
        return LocalDatabase.write(nodes);
    }

    public void runTransaction(Transaction.Handler handler) {
        LocalDatabase.runTransaction(this, handler);
    }

    /**
     * Gives a local-db:/ form, where the library's reference prints the location's full database
     * URL.
     */
    @Override
    public String toString() {
        return "local-db:/" + path;
    }
}
