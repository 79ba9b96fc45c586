/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * is not available to this build. This class is the "server": one in-memory tree shared by every
 * reference, with its listeners.
 *
 * The tree holds only String, Long, Double, Boolean and TreeMap nodes (children in Firebase key
 * order). A node is never changed once it is in the tree: a write builds new maps along its path,
 * so a snapshot can keep a node without copying it. Every access holds LOCK, so any thread may
 * read or write. Listeners are always called later, on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Unlike the real database, writes apply at once in this process with no server round trip,
 * security rules or offline cache, and the data lasts only until reset() or a restart, which
 * reload server-data.json.
 */
final class ServerTree {

    static final String SERVER_VALUE_KEY = ".sv";
    static final String SERVER_VALUE_TIMESTAMP = "timestamp";
    static final List<String> ROOT_PATH = Collections.emptyList();

    private static final String INITIAL_DATA = "server-data.json";

    private static final Object LOCK = new Object();
    private static Object root;
    private static boolean loaded;
    private static final List<Registration> registrations = new ArrayList<>();

    private ServerTree() {
    }

    // ---- keys and paths ------------------------------------------------------------------------

    /** Firebase key order: keys that are 32-bit integers first, by number, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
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
    };

    /** The key as an int if it is written as one ("0", "17", "-3"; not "01" or "+3"), else null. */
    static Integer intKey(String key) {
        int n = key.length();
        if (n == 0 || n > 11) {
            return null;
        }
        int i = key.charAt(0) == '-' ? 1 : 0;
        if (i == n || (key.charAt(i) == '0' && n > i + 1) || (i == 1 && key.charAt(1) == '0')) {
            return null;
        }
        for (int j = i; j < n; j++) {
            char c = key.charAt(j);
            if (c < '0' || c > '9') {
                return null;
            }
        }
        long value = Long.parseLong(key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return null;
        }
        return (int) value;
    }

    private static boolean isForbidden(char c) {
        return c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f;
    }

    /** Splits "a/b/c" into its keys, refusing the characters the database refuses. */
    static List<String> parsePath(String pathString) {
        for (int i = 0; i < pathString.length(); i++) {
            if (isForbidden(pathString.charAt(i))) {
                throw new DatabaseException("Invalid path \"" + pathString
                        + "\": a path may not contain '.', '#', '$', '[', ']' or control characters");
            }
        }
        List<String> keys = new ArrayList<>();
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static List<String> join(List<String> base, List<String> more) {
        List<String> path = new ArrayList<>(base.size() + more.size());
        path.addAll(base);
        path.addAll(more);
        return Collections.unmodifiableList(path);
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    // ---- values --------------------------------------------------------------------------------

    /** Turns a value the app writes into a tree node; null means "nothing there". */
    static Object toNode(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return toNumber((Number) value);
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // Only the timestamp server value is recognised, taken from this device's clock at the
            // write; the real server stamps its own time, and the real client also takes an ".sv"
            // map asking for an increment, which here goes on to checkKey and throws.
            if (map.size() == 1 && SERVER_VALUE_TIMESTAMP.equals(map.get(SERVER_VALUE_KEY))) {
                return now;
            }
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Map keys must be strings, got " + e.getKey());
                }
                String key = (String) e.getKey();
                // The real client also accepts ".priority" and ".value" keys in written maps and
                // caps keys at 768 bytes; here those keys throw and any length passes.
                checkKey(key);
                Object child = toNode(e.getValue(), now);
                if (child != null) {
                    children.put(key, child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i), now);
                if (child != null) {
                    children.put(String.valueOf(i), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        throw new DatabaseException("Cannot store a value of type " + value.getClass().getName());
    }

    private static Object toNumber(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        double d = n.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) < 9.2e18) {
            return (long) d;
        }
        return d;
    }

    private static void checkKey(String key) {
        if (key.isEmpty() || key.indexOf('/') >= 0) {
            throw new DatabaseException("Invalid key \"" + key + "\"");
        }
        for (int i = 0; i < key.length(); i++) {
            if (isForbidden(key.charAt(i))) {
                throw new DatabaseException("Invalid key \"" + key
                        + "\": a key may not contain '/', '.', '#', '$', '[', ']' or control characters");
            }
        }
    }

    /**
     * What DataSnapshot.getValue() hands out: a fresh copy. A map whose keys are all integers from
     * 0 on, with more than half of 0..max present, comes back as an ArrayList with null holes;
     * other maps as HashMap.
     */
    static Object export(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean allIndexes = true;
        for (Object k : map.keySet()) {
            Integer index = intKey((String) k);
            if (index == null || index < 0) {
                allIndexes = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (allIndexes && max < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) {
                list.set(Integer.parseInt((String) e.getKey()), export(e.getValue()));
            }
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            copy.put((String) e.getKey(), export(e.getValue()));
        }
        return copy;
    }

    /** Firebase value order: null, false, true, numbers, strings, then maps (equal to each other). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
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
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of node with value put at path; empty maps vanish, so their parents may too. */
    private static Object withValue(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                map.put((String) e.getKey(), e.getValue());
            }
        }
        String key = path.get(depth);
        Object child = withValue(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    // ---- the initial data ----------------------------------------------------------------------

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        InputStream in = ServerTree.class.getClassLoader().getResourceAsStream(INITIAL_DATA);
        if (in == null) {
            root = null;
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            root = toNode(fromJson(json), System.currentTimeMillis());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + INITIAL_DATA, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    static void reset() {
        synchronized (LOCK) {
            for (Registration r : registrations) {
                r.removed = true;
            }
            registrations.clear();
            root = null;
            loaded = false;
        }
    }

    // ---- writes --------------------------------------------------------------------------------

    static Task<Void> set(List<String> path, Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, value);
        return write(path, writes);
    }

    static Task<Void> update(List<String> base, Map<String, Object> children) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            writes.put(join(base, parsePath(e.getKey())), e.getValue());
        }
        return write(base, writes);
    }

    /** Applies all writes as one change, then queues the listeners whose value it changed. */
    private static Task<Void> write(List<String> base, Map<List<String>, Object> writes) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> e : writes.entrySet()) {
            nodes.put(e.getKey(), toNode(e.getValue(), now));
        }
        synchronized (LOCK) {
            ensureLoaded();
            for (Map.Entry<List<String>, Object> e : nodes.entrySet()) {
                root = withValue(root, e.getKey(), 0, e.getValue());
            }
            for (final Registration r : registrations) {
                if (r.single || r.waitingForFirst || !related(r.query.path, base)) {
                    continue;
                }
                Object view = r.query.view(nodeAt(root, r.query.path));
                if (Objects.equals(view, r.last)) {
                    continue;
                }
                r.last = view;
                final DataSnapshot snapshot = new DataSnapshot(r.query.getKeyOfPath(), view);
                post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            if (r.removed) {
                                return;
                            }
                        }
                        r.listener.onDataChange(snapshot);
                    }
                });
            }
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    // ---- listeners -----------------------------------------------------------------------------

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        boolean waitingForFirst = true;
        boolean removed;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    static void addListener(Query query, ValueEventListener listener, boolean single) {
        final Registration r = new Registration(query, listener, single);
        synchronized (LOCK) {
            ensureLoaded();
            registrations.add(r);
        }
        post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                synchronized (LOCK) {
                    if (r.removed) {
                        return;
                    }
                    ensureLoaded();
                    Object view = r.query.view(nodeAt(root, r.query.path));
                    r.waitingForFirst = false;
                    r.last = view;
                    if (r.single) {
                        r.removed = true;
                        registrations.remove(r);
                    }
                    snapshot = new DataSnapshot(r.query.getKeyOfPath(), view);
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }

    /** Removes the listener from every registration at this path, whatever query it came from. */
    static void removeListener(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration r = it.next();
                if (r.listener == listener && r.query.path.equals(path)) {
                    r.removed = true;
                    it.remove();
                }
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- push keys -----------------------------------------------------------------------------

    /** Ordered like ASCII, so keys compare as their times do. */
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static final int[] lastTail = new int[12];
    private static long lastPushTime = Long.MIN_VALUE;

    /**
     * 20 characters: 8 for the time in milliseconds, then 12 random ones. Within one millisecond
     * (or if the clock goes back) the tail of the previous key is counted up instead, so each key
     * sorts after the one before it.
     */
    static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            for (int i = 0; i < lastTail.length; i++) {
                lastTail[i] = random.nextInt(64);
            }
        } else {
            int i = lastTail.length - 1;
            while (i >= 0 && lastTail[i] == 63) {
                lastTail[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastTail[i]++;
            } else {
                lastPushTime++;
            }
        }
        char[] key = new char[20];
        long time = lastPushTime;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time & 63));
            time >>>= 6;
        }
        for (int i = 0; i < lastTail.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastTail[i]);
        }
        return new String(key);
    }
}
