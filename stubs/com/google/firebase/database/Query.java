// Local stand-in for the Firebase Realtime Database Query: an ordering, range and limit over the
// children at one path of the local tree, with value and child listeners.
package com.google.firebase.database;

public class Query {
    static final int ORDER_NONE = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_VALUE = 2;
    static final int ORDER_CHILD = 3;

    final String path;
    int orderBy = ORDER_NONE;
    String orderChild;
    boolean hasStart;
    boolean hasEnd;
    Object start;
    Object end;
    int limit;
    boolean fromFirst;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.fromFirst = fromFirst;
        return q;
    }

    private Query ordered(int how, String child) {
        if (orderBy != ORDER_NONE) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        Query q = copy();
        q.orderBy = how;
        // A null child is accepted here and leaves orderChild null, while the real Firebase
        // orderByChild throws a NullPointerException for a null key.
        q.orderChild = child == null ? null : LocalDatabase.childPath("", child);
        return q;
    }

    private Query bounded(Object value, boolean lower, boolean upper) {
        if ((lower && hasStart) || (upper && hasEnd)) {
            throw new IllegalArgumentException("Query bound was already set");
        }
        // The string check for orderByKey runs only when a bound is set, so
        // startAt(1.0).orderByKey() passes here; real Firebase checks the existing bounds again
        // inside orderByKey() and throws.
        if (orderBy == ORDER_KEY && !(value instanceof String)) {
            throw new IllegalArgumentException("When using orderByKey(), the bounds must be strings");
        }
        Query q = copy();
        if (lower) {
            q.hasStart = true;
            q.start = value;
        }
        if (upper) {
            q.hasEnd = true;
            q.end = value;
        }
        return q;
    }

    private Query limited(int n, boolean first) {
        if (n <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (limit > 0) {
            throw new IllegalArgumentException("Can't call limit more than once on a query");
        }
        Query q = copy();
        q.limit = n;
        q.fromFirst = first;
        return q;
    }

    public Query orderByChild(String child) {
        return ordered(ORDER_CHILD, child);
    }

    public Query orderByKey() {
        return ordered(ORDER_KEY, null);
    }

    public Query orderByValue() {
        return ordered(ORDER_VALUE, null);
    }

    public Query startAt(String value) {
        return bounded(value, true, false);
    }

    public Query startAt(double value) {
        return bounded(value, true, false);
    }

    public Query startAt(boolean value) {
        return bounded(value, true, false);
    }

    public Query endAt(String value) {
        return bounded(value, false, true);
    }

    public Query endAt(double value) {
        return bounded(value, false, true);
    }

    public Query endAt(boolean value) {
        return bounded(value, false, true);
    }

    public Query equalTo(String value) {
        return bounded(value, true, true);
    }

    public Query equalTo(double value) {
        return bounded(value, true, true);
    }

    public Query equalTo(boolean value) {
        return bounded(value, true, true);
    }

    public Query limitToFirst(int limit) {
        return limited(limit, true);
    }

    public Query limitToLast(int limit) {
        return limited(limit, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalDatabase.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalDatabase.addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalDatabase.addListener(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalDatabase.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalDatabase.removeListener(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
