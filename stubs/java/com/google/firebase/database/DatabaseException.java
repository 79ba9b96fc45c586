/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * is not available to this build. Thrown, as the real client does, for a path or key the database
 * refuses (one holding '.', '#', '$', '[', ']' or a control character) and for a value of a type it
 * cannot store.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
