// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served): a copy of one
// document's fields as read, or no data when the document does not exist. Arrays come back as
// java.util.ArrayList, as Firestore gives them.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data == null ? null : copy(data);
    }

    /** The document's fields, or null if it does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : copy(data);
    }

    static Map<String, Object> copy(Map<String, Object> fields) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof Collection ? new ArrayList<Object>((Collection<?>) v) : v);
        }
        return out;
    }
}
