/*
 * Stand-in for com.google.firebase.storage.StorageReference: a path below the stand-in storage
 * folder; the download URL is the stored file's file: URI.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lacks Firebase's getName, getParent, getBytes and delete.
 */
public class StorageReference {
    private final File folder;
    private final String path;

    StorageReference(File folder, String path) {
        this.folder = folder;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(folder, (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(new File(folder, path), bytes);
    }

    /** Fails when nothing was uploaded at this path. */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File file = new File(folder, path);
                if (file.isFile()) {
                    source.setResult(Uri.fromFile(file));
                } else {
                    // Firebase fails with a StorageException coded object-not-found instead of
                    // this FileNotFoundException.
                    source.setException(new FileNotFoundException("Object does not exist at location: " + path));
                }
            }
        });
        return source.getTask();
    }
}
