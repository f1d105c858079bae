// Stand-in for Firebase Realtime Database's FirebaseDatabase: firebase-database is not served. One
// in-memory tree, empty at start (per application, so each Robolectric test starts empty); values
// are kept by their path.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** path ("a/b/c") -> value set there */
    final Map<String, Object> values = new HashMap<>();

    /** the application this instance belongs to: a new application (a new test) starts empty */
    private Object app;

    public static synchronized FirebaseDatabase getInstance() {
        Object current = android.app.ActivityThread.currentApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseDatabase();
            instance.app = current;
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
