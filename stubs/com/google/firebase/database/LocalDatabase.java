// Local stand-in for the Firebase Realtime Database server and client cache: the in-memory JSON
// tree (immutable nodes, copied along each written path), query evaluation with Firebase ordering,
// listener registrations and their events, push ids, transactions, `.info/connected` and
// `.info/serverTimeOffset`. Callbacks are posted to the main looper; write Tasks complete once the
// (local) server is connected and the main loop has no more work that is due. Public only for
// com.google.firebase.StubData.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class LocalDatabase {
    static final Comparator<String> KEY_ORDER = LocalDatabase::compareKeys;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    private static Object root = emptyTree();
    private static final List<Registration> registrations = new ArrayList<>();
    private static final List<Runnable> pendingAcks = new ArrayList<>();
    private static boolean connected = true;
    private static int generation;
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    private LocalDatabase() {
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final int gen = generation;
        boolean active = true;
        Result last;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }

    /** A query's data: the (filtered) node and the order of its children. */
    private static final class Result {
        final Object node;
        final List<String> order;

        Result(Object node, List<String> order) {
            this.node = node;
            this.order = order;
        }
    }

    // ---- used by com.google.firebase.StubData ----

    /** Empties the tree, drops every listener and queued completion, and reconnects. */
    public static void reset() {
        synchronized (LOCK) {
            generation++;
            for (Registration r : registrations) {
                r.active = false;
            }
            registrations.clear();
            pendingAcks.clear();
            connected = true;
            root = emptyTree();
        }
    }

    /** Replaces the whole tree with plain JSON-like data (maps, lists, strings, numbers, booleans). */
    public static void load(Object data) {
        Object node = ValueMapper.toNode(data);
        synchronized (LOCK) {
            Map<String, Object> update = new LinkedHashMap<>();
            update.put("", node);
            apply(update);
        }
    }

    /** Sets `.info/connected`; on reconnect the queued write completions are delivered. */
    public static void setConnected(boolean value) {
        synchronized (LOCK) {
            connected = value;
            Map<String, Object> update = new LinkedHashMap<>();
            update.put(".info/connected", value);
            apply(update);
            if (value) {
                for (Runnable r : pendingAcks) {
                    ack(r);
                }
                pendingAcks.clear();
            }
        }
    }

    /** The plain value at a path ("" for the whole tree), as DataSnapshot.getValue() gives it. */
    public static Object read(String path) {
        synchronized (LOCK) {
            return ValueMapper.toPlain(eval(new Query(childPath("", path))).node);
        }
    }

    // ---- paths and keys ----

    static List<String> segments(String path) {
        return path.isEmpty() ? Collections.emptyList() : Arrays.asList(path.split("/"));
    }

    static String childPath(String base, String relative) {
        StringBuilder sb = new StringBuilder(base);
        for (String segment : relative.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            boolean info = sb.length() == 0 && segment.equals(".info");
            if (!info && !validKey(segment)) {
                throw new DatabaseException("Invalid Firebase Database path: " + relative
                        + ". Paths must not contain '.', '#', '$', '[', or ']'");
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    static boolean validKey(String key) {
        if (key.isEmpty()) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32 || c == 127) {
                return false;
            }
        }
        return true;
    }

    /** Keys that read as 32-bit integers come first, in numeric order; then the rest as strings. */
    static int compareKeys(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String s) {
        int n = s.length();
        int i = s.startsWith("-") ? 1 : 0;
        if (n == i || n - i > 10 || (s.charAt(i) == '0' && (n - i > 1 || i == 1))) {
            return null;
        }
        for (int j = i; j < n; j++) {
            if (s.charAt(j) < '0' || s.charAt(j) > '9') {
                return null;
            }
        }
        long v = Long.parseLong(s);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        return v instanceof String ? 4 : 5;
    }

    /** A 20-character key: 8 characters of time, 12 random; later keys sort after earlier ones. */
    static String pushId() {
        synchronized (lastPushRandom) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            boolean sameTime = now == lastPushTime;
            lastPushTime = now;
            char[] id = new char[20];
            for (int i = 7; i >= 0; i--) {
                id[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) {
                    lastPushRandom[i] = RANDOM.nextInt(64);
                }
            } else {
                int i = 11;
                while (i >= 0 && lastPushRandom[i] == 63) {
                    lastPushRandom[i--] = 0;
                }
                if (i >= 0) {
                    lastPushRandom[i]++;
                }
            }
            for (int i = 0; i < 12; i++) {
                id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
            }
            return new String(id);
        }
    }

    // ---- the tree ----

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    private static Object emptyTree() {
        TreeMap<String, Object> info = newMap();
        // Starts out true here, so the tree reports a connection at once; in Firebase
        // `.info/connected` is false until the client has connected to the server.
        info.put("connected", true);
        // Fixed at 0 here; in Firebase this holds the estimated offset of the server clock from
        // the local clock.
        info.put("serverTimeOffset", 0L);
        TreeMap<String, Object> map = newMap();
        map.put(".info", info);
        return map;
    }

    static Object get(Object node, List<String> segments) {
        for (String s : segments) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    private static Object put(Object node, List<String> segments, int i, Object value) {
        if (i == segments.size()) {
            return value;
        }
        TreeMap<String, Object> map = newMap();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                map.put((String) e.getKey(), e.getValue());
            }
        }
        String key = segments.get(i);
        Object child = put(map.get(key), segments, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Writes nodes at paths (under LOCK), keeps `.info`, and raises the listeners' events. */
    private static void apply(Map<String, Object> update) {
        Object info = get(root, Collections.singletonList(".info"));
        Object next = root;
        for (Map.Entry<String, Object> e : update.entrySet()) {
            next = put(next, segments(e.getKey()), 0, e.getValue());
        }
        if (!update.containsKey(".info/connected")) {
            next = put(next, Collections.singletonList(".info"), 0, info);
        }
        root = next;
        raiseEvents(update.keySet());
    }

    /**
     * Every write is applied and its Task succeeds, since no security rules are checked; a
     * Firebase server can reject a write, for example with permission denied, and then the client
     * reverts its local events.
     */
    static Task<Void> write(Map<String, Object> update) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        synchronized (LOCK) {
            apply(update);
            ack(() -> done.setResult(null));
        }
        return done.getTask();
    }

    /**
     * A server answers a write after a round trip, so a connected write completes once the main loop
     * has no more work that is due: the write's own events and the reads they start run first.
     */
    private static void ack(Runnable r) {
        if (connected) {
            int gen = generation;
            postMain(() -> Looper.myQueue().addIdleHandler(() -> {
                if (gen == generation) {
                    r.run();
                }
                return false;
            }));
        } else {
            pendingAcks.add(r);
        }
    }

    private static Result eval(Query q) {
        Object node = get(root, segments(q.path));
        if (q.path.isEmpty() && node instanceof Map) {
            TreeMap<String, Object> copy = newMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                if (!".info".equals(e.getKey())) {
                    copy.put((String) e.getKey(), e.getValue());
                }
            }
            node = copy.isEmpty() ? null : copy;
        }
        if (!(node instanceof Map)) {
            return new Result(node, null);
        }
        Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) {
            keys.add((String) k);
        }
        if (q.orderBy == Query.ORDER_NONE && !q.hasStart && !q.hasEnd && q.limit == 0) {
            return new Result(node, keys);
        }
        keys.sort((a, b) -> {
            if (q.orderBy == Query.ORDER_KEY || q.orderBy == Query.ORDER_NONE) {
                return compareKeys(a, b);
            }
            int c = compareValues(sortValue(q, a, map.get(a)), sortValue(q, b, map.get(b)));
            return c != 0 ? c : compareKeys(a, b);
        });
        keys.removeIf(k -> (q.hasStart && compareToBound(q, k, map.get(k), q.start) < 0)
                || (q.hasEnd && compareToBound(q, k, map.get(k), q.end) > 0));
        if (q.limit > 0 && keys.size() > q.limit) {
            keys = new ArrayList<>(q.fromFirst ? keys.subList(0, q.limit) : keys.subList(keys.size() - q.limit, keys.size()));
        }
        TreeMap<String, Object> out = newMap();
        for (String k : keys) {
            out.put(k, map.get(k));
        }
        return new Result(out.isEmpty() ? null : out, keys);
    }

    private static Object sortValue(Query q, String key, Object child) {
        switch (q.orderBy) {
            case Query.ORDER_VALUE:
                return child;
            case Query.ORDER_CHILD:
                return get(child, segments(q.orderChild));
            default:
                return null;
        }
    }

    private static int compareToBound(Query q, String key, Object child, Object bound) {
        if (q.orderBy == Query.ORDER_KEY) {
            return compareKeys(key, (String) bound);
        }
        return compareValues(sortValue(q, key, child), bound);
    }

    // ---- listeners and events ----

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void post(Registration reg, Runnable r) {
        postMain(() -> {
            if (reg.active && reg.gen == generation) {
                r.run();
            }
        });
    }

    static void addListener(Query q, ValueEventListener value, ChildEventListener child, boolean once) {
        synchronized (LOCK) {
            Registration reg = new Registration(q, value, child);
            Result now = eval(q);
            reg.last = now;
            if (!once) {
                registrations.add(reg);
            }
            if (value != null) {
                post(reg, () -> value.onDataChange(new DataSnapshot(q.getRef(), now.node, now.order)));
            } else {
                childEvents(reg, new Result(null, null), now);
            }
        }
    }

    static void removeListener(Query q, Object listener) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if ((r.value == listener || r.child == listener) && r.query.path.equals(q.path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void raiseEvents(Collection<String> changed) {
        for (Registration reg : new ArrayList<>(registrations)) {
            if (!reg.active || !related(reg.query.path, changed)) {
                continue;
            }
            Result now = eval(reg.query);
            Result before = reg.last;
            if (Objects.equals(before.node, now.node) && Objects.equals(before.order, now.order)) {
                continue;
            }
            reg.last = now;
            if (reg.value != null) {
                post(reg, () -> reg.value.onDataChange(new DataSnapshot(reg.query.getRef(), now.node, now.order)));
            } else {
                childEvents(reg, before, now);
            }
        }
    }

    private static boolean related(String path, Collection<String> changed) {
        for (String c : changed) {
            if (c.isEmpty() || path.isEmpty() || path.equals(c) || path.startsWith(c + "/") || c.startsWith(path + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only removed, added and changed events are raised here, and onChildMoved is never called;
     * Firebase calls onChildMoved when a child's position changes in an ordered query.
     */
    private static void childEvents(Registration reg, Result before, Result now) {
        Map<?, ?> oldMap = before.node instanceof Map ? (Map<?, ?>) before.node : Collections.emptyMap();
        Map<?, ?> newMap = now.node instanceof Map ? (Map<?, ?>) now.node : Collections.emptyMap();
        DatabaseReference ref = reg.query.getRef();
        ChildEventListener l = reg.child;
        if (before.order != null) {
            for (String k : before.order) {
                if (!newMap.containsKey(k)) {
                    DataSnapshot s = new DataSnapshot(ref.child(k), oldMap.get(k), null);
                    post(reg, () -> l.onChildRemoved(s));
                }
            }
        }
        if (now.order == null) {
            return;
        }
        String previous = null;
        for (String k : now.order) {
            DataSnapshot s = new DataSnapshot(ref.child(k), newMap.get(k), null);
            String prev = previous;
            if (!oldMap.containsKey(k)) {
                post(reg, () -> l.onChildAdded(s, prev));
            } else if (!Objects.equals(oldMap.get(k), newMap.get(k))) {
                post(reg, () -> l.onChildChanged(s, prev));
            }
            previous = k;
        }
    }

    // ---- transactions ----

    static void runTransaction(DatabaseReference ref, Transaction.Handler handler) {
        int gen = generation;
        postMain(() -> {
            if (gen != generation) {
                return;
            }
            List<String> segs = segments(ref.path);
            for (int attempt = 0; attempt < 25; attempt++) {
                Object before;
                synchronized (LOCK) {
                    // Each attempt reads the current local tree, so the handler is never given the
                    // null first value that Firebase can pass when the location is not yet cached
                    // on the client.
                    before = get(root, segs);
                }
                Transaction.Result result;
                try {
                    result = handler.doTransaction(new MutableData(before));
                } catch (RuntimeException ex) {
                    Log.e("LocalDatabase", "Transaction handler threw", ex);
                    handler.onComplete(new DatabaseError(-11,
                            "User code called from the Firebase Database runloop threw an exception:\n" + ex), false, null);
                    return;
                }
                if (!result.success) {
                    handler.onComplete(null, false, new DataSnapshot(ref, before, null));
                    return;
                }
                synchronized (LOCK) {
                    if (get(root, segs) != before) {
                        continue;
                    }
                    Map<String, Object> update = new LinkedHashMap<>();
                    update.put(ref.path, result.node);
                    apply(update);
                    Object after = get(root, segs);
                    ack(() -> handler.onComplete(null, true, new DataSnapshot(ref, after, null)));
                }
                return;
            }
            handler.onComplete(new DatabaseError(-8, "The transaction had too many retries"), false, null);
        });
    }
}
