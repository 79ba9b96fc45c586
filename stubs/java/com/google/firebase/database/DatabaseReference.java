/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * is not available to this build. A reference names one location in the in-memory tree
 * (ServerTree); writes through it return real play-services Tasks, already complete, whose
 * listeners run on the main thread after the value listeners the write woke.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path);
    }

    /** The location at pathString ("key" or "a/b/c") below this one. */
    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        return new DatabaseReference(ServerTree.join(path, ServerTree.parsePath(pathString)));
    }

    /** A new child whose key sorts after every key push() made before it. */
    public DatabaseReference push() {
        return new DatabaseReference(ServerTree.join(path,
                Collections.singletonList(ServerTree.nextPushKey())));
    }

    /**
     * Stores value here, replacing what was there. Takes String, numbers (whole ones come back as
     * Long), Boolean, Map, List and ServerValue.TIMESTAMP; null or an empty map deletes.
     */
    public Task<Void> setValue(Object value) {
        // Other types throw DatabaseException here, whereas the real client also maps plain Java
        // objects through their getters and fields; the Task returned is already complete, not
        // waiting for a server.
        return ServerTree.set(path, value);
    }

    public Task<Void> removeValue() {
        return ServerTree.set(path, null);
    }

    /** Writes each value at its relative path ("key" or "a/b") in one change; others stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return ServerTree.update(path, update);
    }

    /** The last key of the path; null for the root. */
    public String getKey() {
        return getKeyOfPath();
    }
}
