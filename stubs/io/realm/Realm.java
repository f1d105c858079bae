// Stand-in for Realm's io.realm.Realm: Realm's native library can't load on a desktop JVM; in
// memory. One store per configuration name, shared by every thread (no thread confinement).
// Instances are cached per thread and reference-counted, as in Realm; write transactions take a
// lock that one thread holds at a time, and a cancelled transaction rolls back.
package io.realm;

import android.content.Context;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class Realm implements java.io.Closeable {
    /** A body run inside executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> CACHE = new ThreadLocal<Map<String, Realm>>() {
        @Override protected Map<String, Realm> initialValue() { return new HashMap<>(); }
    };

    private final RealmStore store;
    private int references = 1;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.store = RealmStore.forName(configuration.name);
    }

    /** Only the first call counts; it sets a default configuration named "default.realm". */
    public static synchronized void init(Context context) {
        if (applicationContext != null) return;
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    /** No class here is outside a library module, so there is no default module. */
    public static Object getDefaultModule() {
        return null;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        Map<String, Realm> cache = CACHE.get();
        Realm realm = cache.get(configuration.name);
        if (realm != null) {
            synchronized (realm) {
                if (!realm.closed) {
                    realm.references++;
                    return realm;
                }
            }
        }
        realm = new Realm(configuration);
        cache.put(configuration.name, realm);
        return realm;
    }

    /** Closes this instance once every getInstance on its thread has been matched by a close. */
    @Override public synchronized void close() {
        if (!closed && --references <= 0) closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkIfValid() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public <E extends RealmObject> RealmQuery<E> where(final Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(store, clazz, () -> store.rows(clazz));
    }

    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    public void commitTransaction() {
        checkIfValid();
        store.commit();
    }

    /** Undoes every change made since beginTransaction, field values of stored objects included. */
    public void cancelTransaction() {
        checkIfValid();
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.inTransaction();
    }

    /** Commits when the body returns; cancels (rolls back) and rethrows when it throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    /** Stores the object and all it links to; an existing @PrimaryKey value is refused. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, false);
    }

    /** Stores the object graph; where a @PrimaryKey value exists, that stored object is updated. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object != null && RealmStore.meta(object.getClass()).primaryKey == null)
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        return copy(object, true);
    }

    public void insert(RealmObject object) {
        copy(object, false);
    }

    /** As copyToRealmOrUpdate, but a class without a @PrimaryKey is simply inserted. */
    public void insertOrUpdate(RealmObject object) {
        copy(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkIfValid();
        Map<Object, RealmObject> done = new IdentityHashMap<>();
        for (RealmObject o : objects) {
            if (o == null) throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
            store.copy(o, true, done);
        }
    }

    private <E extends RealmObject> E copy(E object, boolean update) {
        checkIfValid();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return store.copy(object, update, new IdentityHashMap<Object, RealmObject>());
    }

    /** A detached deep copy of a stored object: unmanaged, its changes never reach the store. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkIfValid();
        if (object == null || !object.isManaged() || !object.isValid())
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return RealmStore.detach(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> java.util.List<E> copyFromRealm(Iterable<E> objects) {
        java.util.List<E> copies = new java.util.ArrayList<>();
        for (E object : objects) copies.add(copyFromRealm(object));
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkIfValid();
        store.delete(store.rows(clazz));
    }

    public void deleteAll() {
        checkIfValid();
        store.delete(store.all());
    }
}
