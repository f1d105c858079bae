// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served): reads and
// writes one document of the in-memory FirebaseFirestore. Each call completes at once; listeners
// run on the main looper (com.google.android.gms.tasks, served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    /** Replaces the whole document with the fields of a Map. */
    public Task<Void> set(Object data) {
        synchronized (db) {
            db.documents.put(path, DocumentSnapshot.copy(asMap(data)));
        }
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; fails if there is none. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (db) {
            Map<String, Object> doc = db.documents.get(path);
            if (doc == null) return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
            doc.putAll(DocumentSnapshot.copy(data));
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(db.documents.get(path)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object data) {
        if (data instanceof Map) return (Map<String, Object>) data;
        throw new IllegalArgumentException("this stand-in stores maps only, not " + data);
    }

}
