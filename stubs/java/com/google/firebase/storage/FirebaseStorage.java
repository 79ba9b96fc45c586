/*
 * Stand-in for the Firebase Storage client (com.google.firebase:firebase-storage), which is not
 * available to this build. Uploaded files are kept under the system temp dir, in one folder per
 * run, and their download URLs are file: URLs of those copies.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File folder;

    private FirebaseStorage() {
    }

    /**
     * Returns one shared instance that needs no FirebaseApp, unlike the real getInstance(), which
     * throws when no default app is initialised.
     */
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(Collections.<String>emptyList());
    }

    /** This run's folder, made at the first upload or download URL. */
    static synchronized File folder() throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("firebase-storage-").toFile();
        }
        return folder;
    }
}
