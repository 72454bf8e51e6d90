// Local stand-in for the Firebase Realtime Database DataSnapshot: an immutable view of one node of
// the local tree, its children ordered as the query that produced it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has no hasChild, hasChildren or GenericTypeIndicator reads, which the library's DataSnapshot
 * offers.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object node, List<String> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        String rel = childRef.path.substring(ref.path.isEmpty() ? 0 : ref.path.length() + 1);
        return new DataSnapshot(childRef, LocalDatabase.get(node, LocalDatabase.segments(rel)), null);
    }

    public boolean exists() {
        return node != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            Iterable<?> keys = order != null ? order : map.keySet();
            for (Object k : keys) {
                children.add(new DataSnapshot(ref.child((String) k), map.get(k), null));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return ValueMapper.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromNode(node, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
