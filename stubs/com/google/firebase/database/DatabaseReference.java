// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served): a
// path in the in-memory FirebaseDatabase. push() makes a new child with a unique, time-ordered key.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {
    private static final AtomicLong pushes = new AtomicLong();
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(String.format("-%013d%06d", System.currentTimeMillis(), pushes.incrementAndGet()));
    }

    /** The last part of the path. */
    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        synchronized (db) {
            db.values.put(path, value);
        }
        return Tasks.forResult(null);
    }
}
