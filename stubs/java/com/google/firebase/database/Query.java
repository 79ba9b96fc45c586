/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * is not available to this build. A Query is a location in the in-memory tree (ServerTree) plus an
 * optional ordering, range and limit on its children; listeners added here hear that selection.
 */
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bounds take only Strings, and there is no startAt, orderByValue or getRef, unlike the real
 * Query, which also takes number and boolean bounds.
 */
public class Query {

    final List<String> path;
    private final boolean orderByKey;
    private final List<String> orderByChild;
    private final boolean hasStart;
    private final Object start;
    private final boolean hasEnd;
    private final Object end;
    private final int limit;
    private final boolean limitFromLast;

    Query(List<String> path) {
        this(path, false, null, false, null, false, null, 0, false);
    }

    private Query(List<String> path, boolean orderByKey, List<String> orderByChild,
                  boolean hasStart, Object start, boolean hasEnd, Object end,
                  int limit, boolean limitFromLast) {
        this.path = path;
        this.orderByKey = orderByKey;
        this.orderByChild = orderByChild;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limit = limit;
        this.limitFromLast = limitFromLast;
    }

    /** Orders the children by the value at this child path of each ("a" or "a/b"). */
    public Query orderByChild(String path) {
        // A second orderBy call replaces the first here; the real client throws DatabaseException
        // when orderBy calls are combined.
        return new Query(this.path, false, ServerTree.parsePath(path), hasStart, start, hasEnd, end,
                limit, limitFromLast);
    }

    public Query orderByKey() {
        return new Query(path, true, null, hasStart, start, hasEnd, end, limit, limitFromLast);
    }

    /** Only the children whose ordering value (or key) equals value. */
    public Query equalTo(String value) {
        // Any endAt bound set before is overwritten; the real client throws when equalTo is
        // combined with endAt.
        return new Query(path, orderByKey, orderByChild, true, value, true, value, limit, limitFromLast);
    }

    /** Only the children whose ordering value (or key) is at most value. */
    public Query endAt(String value) {
        return new Query(path, orderByKey, orderByChild, hasStart, start, true, value, limit, limitFromLast);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer");
        }
        // An earlier limit is replaced; the real client throws when a limit was already set.
        return new Query(path, orderByKey, orderByChild, hasStart, start, hasEnd, end, limit, false);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer");
        }
        return new Query(path, orderByKey, orderByChild, hasStart, start, hasEnd, end, limit, true);
    }

    /** Hears the value once soon, then after every change; returns the listener for removal. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        ServerTree.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        ServerTree.addListener(this, listener, true);
    }

    /** Stops the listener wherever it was added at this location, through any reference or query. */
    public void removeEventListener(ValueEventListener listener) {
        ServerTree.removeListener(path, listener);
    }

    String getKeyOfPath() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private boolean isPlain() {
        return !orderByKey && orderByChild == null && !hasStart && !hasEnd && limit == 0;
    }

    /**
     * The part of node this query selects: the node itself for a plain location, else a map of the
     * selected children in query order (null when none is left).
     */
    Object view(Object node) {
        if (isPlain()) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            children.add(new AbstractMap.SimpleImmutableEntry<>((String) e.getKey(), e.getValue()));
        }
        if (orderByChild != null) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int byValue = ServerTree.compareValues(sortValue(a), sortValue(b));
                    return byValue != 0 ? byValue : ServerTree.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        } else {
            // Without an orderBy the children are sorted and bounded by key here, where the real
            // client orders them by priority.
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return ServerTree.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        List<Map.Entry<String, Object>> inRange = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if (hasStart && compareToBound(child, start) < 0) {
                continue;
            }
            if (hasEnd && compareToBound(child, end) > 0) {
                continue;
            }
            inRange.add(child);
        }
        if (limit > 0 && inRange.size() > limit) {
            inRange = limitFromLast
                    ? inRange.subList(inRange.size() - limit, inRange.size())
                    : inRange.subList(0, limit);
        }
        if (inRange.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : inRange) {
            selected.put(child.getKey(), child.getValue());
        }
        return selected;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        return ServerTree.nodeAt(child.getValue(), orderByChild);
    }

    private int compareToBound(Map.Entry<String, Object> child, Object bound) {
        if (orderByChild != null) {
            return ServerTree.compareValues(sortValue(child), bound);
        }
        return ServerTree.KEY_ORDER.compare(child.getKey(), (String) bound);
    }
}
