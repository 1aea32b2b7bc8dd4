// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Writes go straight into the in-memory tree and return already completed tasks, whereas Firebase
 * completes them only once the server has accepted the write.
 */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    boolean synced;

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    /** A child with a new key: 8 chars of time then 12 random chars, always above the last key. */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (lastRandom) {
            long now = System.currentTimeMillis();
            if (now <= lastPushTime) {
                now = lastPushTime;
                int i = lastRandom.length - 1;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
                else now++;
            } else {
                for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = RANDOM.nextInt(64);
            }
            lastPushTime = now;
            for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
            for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return child(new String(key));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Sets each value at its key, a path relative to this location, in one write. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> paths = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        }
        db.write(paths);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Only stores the flag in this stub, with no caching effect, unlike Firebase, which keeps the
     * location's data synced locally.
     */
    public void keepSynced(boolean keepSynced) {
        synced = keepSynced;
    }

    public void runTransaction(Transaction.Handler handler) {
        db.transaction(this, handler);
    }
}
