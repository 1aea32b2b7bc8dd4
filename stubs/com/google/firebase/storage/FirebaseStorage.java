// Stand-in for Firebase Storage's FirebaseStorage: a bucket kept as files under
// <java.io.tmpdir>/firebase-storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(this, ""); }
}
