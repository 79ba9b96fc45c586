/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * is not available to this build. The app only names this type as the parameter of
 * ValueEventListener.onCancelled; the in-memory server never refuses a read, so none is created.
 */
package com.google.firebase.database;

/**
 * No getCode(), getMessage() or toException() here, unlike the real class.
 */
public final class DatabaseError {

    private DatabaseError() {
    }
}
