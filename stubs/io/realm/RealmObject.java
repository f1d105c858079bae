// Stand-in for Realm's io.realm.RealmObject: Realm's native library can't load on a desktop JVM.
// A stored ("managed") object is the very instance that queries return; its fields are its data.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    /** The store holding this object; null while unmanaged. Transient, so Gson and Realm skip it. */
    transient volatile RealmStore store;
    transient volatile boolean deleted;

    /** False once deleted from its Realm (or rolled back); an unmanaged object is always valid. */
    public final boolean isValid() {
        return !deleted;
    }

    public final boolean isManaged() {
        return store != null;
    }

    /** Deletes this object; links and list entries pointing at it are cleared, nothing cascades. */
    public final void deleteFromRealm() {
        if (store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (deleted) throw new IllegalStateException("Object malformed: missing object in Realm.");
        store.delete(Collections.singletonList(this));
    }
}
