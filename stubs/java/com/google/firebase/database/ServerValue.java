/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * is not available to this build. TIMESTAMP is a placeholder value: the in-memory server stores the
 * time of the write (milliseconds since the epoch, a Long) in its place.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP =
            Collections.singletonMap(ServerTree.SERVER_VALUE_KEY, ServerTree.SERVER_VALUE_TIMESTAMP);

    private ServerValue() {
    }
}
