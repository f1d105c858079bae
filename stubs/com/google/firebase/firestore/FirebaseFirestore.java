// Stand-in for Cloud Firestore's FirebaseFirestore: firebase-firestore is not served. One in-memory
// database, empty at start (per application, so each Robolectric test starts empty); documents are
// maps kept by their path.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** document path ("a/b/c/d") -> its fields */
    final Map<String, Map<String, Object>> documents = new HashMap<>();

    /** the application this instance belongs to: a new application (a new test) starts empty */
    private Object app;

    public static synchronized FirebaseFirestore getInstance() {
        Object current = android.app.ActivityThread.currentApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseFirestore();
            instance.app = current;
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
