/*
 * Stand-in for the Firebase Storage client (com.google.firebase:firebase-storage), which is not
 * available to this build. The upload itself is done by StorageReference.putFile before this is
 * returned; this carries its outcome to the success or failure listeners, which run on the main
 * thread (a real play-services Task underneath).
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Unlike the real UploadTask, which is a Task, this offers only success and failure listeners: no
 * progress, pause, cancel or continuation calls.
 */
public class UploadTask {

    /** The state of a finished upload; the app reads nothing from it. */
    public class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();

    UploadTask() {
    }

    void succeed() {
        result.setResult(new TaskSnapshot());
    }

    void fail(Exception e) {
        result.setException(e);
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }
}
