// Stand-in for Realm's io.realm.OrderedRealmCollection: Realm's native library can't load on a
// desktop JVM. A list of stored objects that can be queried further.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E extends RealmObject> extends List<E> {
    RealmQuery<E> where();
}
