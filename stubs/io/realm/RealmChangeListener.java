// Stand-in for Realm's io.realm.RealmChangeListener: Realm's native library can't load on a
// desktop JVM.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
