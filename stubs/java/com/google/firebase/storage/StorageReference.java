/*
 * Stand-in for the Firebase Storage client (com.google.firebase:firebase-storage), which is not
 * available to this build. A reference names one object of the bucket; its bytes live in the file
 * at the same relative path inside this run's folder (see FirebaseStorage).
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageReference {

    private final List<String> path;

    StorageReference(List<String> path) {
        this.path = path;
    }

    /** The object at pathString ("name" or "a/b") below this one. */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        List<String> childPath = new ArrayList<>(path);
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) {
                childPath.add(name);
            }
        }
        return new StorageReference(Collections.unmodifiableList(childPath));
    }

    /**
     * Stores the bytes of uri (a file: Uri, or a content: Uri read through the application's
     * ContentResolver) as this object. The read happens now; the task's listeners run later on
     * the main thread.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            File target = file();
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            // The copy runs to the end on the calling thread, even the main thread, where the real
            // client uploads in the background and returns at once.
            try (InputStream in = open(uri); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            task.succeed();
        } catch (IOException | RuntimeException e) {
            task.fail(e);
        }
        return task;
    }

    /** A file: URL of the stored bytes; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        try {
            File stored = file();
            if (stored.isFile()) {
                result.setResult(Uri.fromFile(stored));
            } else {
                // A missing object fails with a FileNotFoundException, where the real client fails
                // with a StorageException coded ERROR_OBJECT_NOT_FOUND, so a listener checking
                // that code never matches here.
                result.setException(new FileNotFoundException(
                        "Object does not exist at /" + String.join("/", path)));
            }
        } catch (IOException e) {
            result.setException(e);
        }
        return result.getTask();
    }

    private File file() throws IOException {
        File file = FirebaseStorage.folder();
        for (String name : path) {
            file = new File(file, name);
        }
        return file;
    }

    private static InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = application().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot read " + uri);
        }
        return in;
    }

    /**
     * The running app. The real client keeps the Context it was initialised with; this stand-in is
     * never initialised by the app, so it asks the framework (ActivityThread.currentApplication(),
     * a hidden method, hence reflection) for the application.
     */
    private static Context application() throws IOException {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                throw new IOException("No application is running");
            }
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot find the running application", e);
        }
    }
}
