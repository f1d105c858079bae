// Stand-in for Realm's io.realm.DynamicRealm: Realm's native library can't load on a desktop JVM.
// Only what a RealmMigration uses: the schema, held in memory.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
