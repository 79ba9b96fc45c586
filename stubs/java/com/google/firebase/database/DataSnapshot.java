/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * is not available to this build. A snapshot is the value at a location (or the children a query
 * selected) at one moment; it keeps a tree node that is never changed, and getValue() hands out a
 * fresh copy each time.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Offers only these four methods; the real snapshot also has child(), getRef(), hasChild() and
 * getValue(Class).
 */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * String, Long, Double, Boolean, HashMap or ArrayList (for children keyed 0..n, most present),
     * or null when nothing is there.
     */
    public Object getValue() {
        return ServerTree.export(node);
    }

    public String getKey() {
        return key;
    }

    /** The children in order: by key, or in the query's order for a query's snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
