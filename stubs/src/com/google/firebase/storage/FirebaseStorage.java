/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage: files are kept in a local folder, the
 * system property stubs.storage.dir (default: java.io.tmpdir + "/clinic-storage"), whatever the
 * bucket URL.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(new File(System.getProperty("stubs.storage.dir",
                System.getProperty("java.io.tmpdir") + "/clinic-storage")));
    }

    public StorageReference getReference() {
        return new StorageReference(folder, "");
    }
}
