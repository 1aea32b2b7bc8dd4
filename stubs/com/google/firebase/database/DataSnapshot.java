// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable value read at one location.
package com.google.firebase.database;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return FirebaseDatabase.convert(value, type);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
