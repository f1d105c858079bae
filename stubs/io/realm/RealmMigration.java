// Stand-in for Realm's io.realm.RealmMigration: Realm's native library can't load on a desktop
// JVM. An in-memory store always starts at the current schema, so no migration is ever run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
