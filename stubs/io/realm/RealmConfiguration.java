// Stand-in for Realm's io.realm.RealmConfiguration: Realm's native library can't load on a
// desktop JVM. The name picks the in-memory store; an in-memory store never has an older schema,
// so the migration is kept but never needs to run.
package io.realm;

import io.realm.annotations.RealmModule;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmConfiguration {
    /**
     * The fields are package-private and have no getters here, while Realm's RealmConfiguration
     * exposes its settings through getters such as getRealmFileName() and getSchemaVersion().
     */
    final String name;
    final long schemaVersion;
    final List<Object> modules;
    final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        modules = Collections.unmodifiableList(new ArrayList<>(b.modules));
        migration = b.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private final List<Object> modules = new ArrayList<>();
        private RealmMigration migration;

        public Builder() {
            if (!Realm.isInitialized()) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            modules.clear();
            addModule(baseModule);
            for (Object module : additionalModules) addModule(module);
            return this;
        }

        private void addModule(Object module) {
            if (module == null) return;
            if (!module.getClass().isAnnotationPresent(RealmModule.class))
                throw new IllegalArgumentException(module.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
            modules.add(module);
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
