/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * is not available to this build. It serves the game from an in-memory tree (see ServerTree) that
 * starts from the resource "server-data.json", the settings the server's operators write.
 */
package com.google.firebase.database;

/**
 * Has no getReference(String), goOffline() or setPersistenceEnabled(), unlike the real class.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference(ServerTree.ROOT_PATH);
    }

    /**
     * Hook for the test host (not part of the real client): empties the tree, drops every listener
     * (callbacks already queued for them are not delivered) and makes the next use of the database
     * load "server-data.json" again. References made earlier, such as ServerSide.dbRef, stay usable.
     */
    public static void reset() {
        ServerTree.reset();
    }
}
