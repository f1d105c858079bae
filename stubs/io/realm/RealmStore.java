// Part of the Realm stand-in (no Realm class has this name): the in-memory tables behind every
// Realm instance of one configuration name, with the write lock, graph copy, unlink-on-delete,
// rollback and change notification that io.realm.Realm, RealmObject and RealmResults use.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Meta> METAS = new ConcurrentHashMap<>();

    static synchronized RealmStore forName(String name) {
        RealmStore s = STORES.get(name);
        if (s == null) STORES.put(name, s = new RealmStore());
        return s;
    }

    /** Persisted fields of a model class: not static, transient or @Ignore, up to RealmObject. */
    static final class Meta {
        final Map<String, Field> fields = new LinkedHashMap<>();
        final List<Field> links = new ArrayList<>(), lists = new ArrayList<>();
        Field primaryKey;

        Meta(Class<?> c) {
            for (; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class) || fields.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                    if (RealmObject.class.isAssignableFrom(f.getType())) links.add(f);
                    if (RealmList.class.isAssignableFrom(f.getType())) lists.add(f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) primaryKey = f;
                }
            }
        }
    }

    static Meta meta(Class<?> c) {
        Meta m = METAS.get(c);
        if (m == null) METAS.put(c, m = new Meta(c));
        return m;
    }

    static Field field(Class<?> c, String name) {
        Field f = meta(c).fields.get(name);
        if (f == null) throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + c.getSimpleName());
        return f;
    }

    static Object get(Field f, Object o) {
        try { return f.get(o); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    static void set(Field f, Object o, Object v) {
        try { f.set(o, v); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    @SuppressWarnings("unchecked")
    static <E> E newInstance(Class<E> c) {
        try {
            Constructor<E> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + c.getName(), e);
        }
    }

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final List<WeakReference<RealmResults<?>>> observed = new ArrayList<>();
    private volatile long version;
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedFields;

    long version() { return version; }

    private List<RealmObject> table(Class<?> c) {
        List<RealmObject> t = tables.get(c);
        if (t == null) tables.put(c, t = new ArrayList<>());
        return t;
    }

    /** The stored objects of one class, in insertion order. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> rows(Class<E> c) {
        // The list is new, but it holds the stored instances themselves, which any thread may read
        // and change; Realm confines managed objects to their Realm's thread and throws
        // IllegalStateException when another thread touches them.
        return new ArrayList<>((List<E>) table(c));
    }

    // Transactions: one writer at a time across threads; the thread that began it owns it.

    boolean inTransaction() { return writeLock.isHeldByCurrentThread(); }

    void checkInTransaction() {
        if (!inTransaction()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    void begin() {
        if (inTransaction()) throw new IllegalStateException("The Realm is already in a write transaction.");
        writeLock.lock();
        synchronized (this) {
            savedTables = new HashMap<>();
            savedFields = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                savedTables.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (RealmObject o : e.getValue()) savedFields.put(o, readFields(o));
            }
        }
    }

    void commit() {
        if (!inTransaction()) throw new IllegalStateException("Can't commit a non-existing write transaction");
        List<RealmResults<?>> notify = new ArrayList<>();
        synchronized (this) {
            adoptUnmanaged();
            savedTables = null;
            savedFields = null;
            version++;
            for (Iterator<WeakReference<RealmResults<?>>> i = observed.iterator(); i.hasNext(); ) {
                RealmResults<?> r = i.next().get();
                if (r == null) i.remove(); else notify.add(r);
            }
        }
        writeLock.unlock();
        for (RealmResults<?> r : notify) r.notifyListeners();
    }

    void cancel() {
        if (!inTransaction()) throw new IllegalStateException("Can't cancel a non-existing write transaction");
        synchronized (this) {
            for (List<RealmObject> t : tables.values())
                for (RealmObject o : t) if (!savedFields.containsKey(o)) o.deleted = true;
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> e : savedFields.entrySet()) writeFields(e.getKey(), e.getValue());
            savedTables = null;
            savedFields = null;
            version++;
        }
        writeLock.unlock();
    }

    private static Object[] readFields(RealmObject o) {
        Collection<Field> fs = meta(o.getClass()).fields.values();
        Object[] v = new Object[fs.size() * 2];
        int i = 0;
        for (Field f : fs) {
            Object x = get(f, o);
            v[i++] = x;
            v[i++] = x instanceof RealmList ? new ArrayList<>((RealmList<?>) x) : null;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private static void writeFields(RealmObject o, Object[] v) {
        int i = 0;
        for (Field f : meta(o.getClass()).fields.values()) {
            set(f, o, v[i++]);
            Object items = v[i++];
            if (items != null) ((RealmList<RealmObject>) v[i - 2]).setAll((List<RealmObject>) items);
        }
        o.deleted = false;
    }

    /** Objects assigned to a stored object's fields or added to its lists are stored on commit. */
    @SuppressWarnings("unchecked")
    private void adoptUnmanaged() {
        Map<Object, RealmObject> done = new IdentityHashMap<>();
        List<RealmObject> all = new ArrayList<>();
        for (List<RealmObject> t : tables.values()) all.addAll(t);
        for (RealmObject o : all) {
            Meta m = meta(o.getClass());
            for (Field f : m.links) {
                RealmObject v = (RealmObject) get(f, o);
                if (v != null && v.store != this) set(f, o, copy(v, true, done));
            }
            for (Field f : m.lists) {
                RealmList<RealmObject> l = (RealmList<RealmObject>) get(f, o);
                for (int i = 0; l != null && i < l.size(); i++) {
                    RealmObject e = l.get(i);
                    if (e != null && e.store != this) l.set(i, copy(e, true, done));
                }
            }
        }
    }

    /**
     * Stores an unmanaged object and everything it links to, returning the stored object. An
     * object of this store is returned as is. With a @PrimaryKey, an equal key either updates the
     * stored object in place (update) or is refused.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copy(E src, boolean update, Map<Object, RealmObject> done) {
        checkInTransaction();
        if (src == null) return null;
        if (src.store == this) {
            if (src.deleted) throw new IllegalArgumentException("Only valid managed objects can be copied to Realm.");
            return src;
        }
        RealmObject target = done.get(src);
        if (target != null) return (E) target;
        Meta m = meta(src.getClass());
        if (m.primaryKey != null) {
            Object key = get(m.primaryKey, src);
            for (RealmObject o : table(src.getClass())) {
                if (key == null ? get(m.primaryKey, o) == null : key.equals(get(m.primaryKey, o))) { target = o; break; }
            }
            if (target != null && !update) throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        boolean isNew = target == null;
        if (isNew) target = newInstance(src.getClass());
        done.put(src, target);
        for (Field f : m.fields.values()) {
            Object v = get(f, src);
            if (v instanceof RealmObject) {
                v = copy((RealmObject) v, update, done);
            } else if (v instanceof RealmList) {
                List<RealmObject> items = new ArrayList<>();
                for (RealmObject e : (RealmList<?>) v) items.add(copy(e, update, done));
                Object old = get(f, target);
                RealmList<RealmObject> l = old instanceof RealmList && !isNew ? (RealmList<RealmObject>) old : new RealmList<>();
                l.setAll(items);
                v = l;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            set(f, target, v);
        }
        if (isNew) {
            target.store = this;
            table(src.getClass()).add(target);
            // The version rises on each insert and delete, not only at commit, and all threads
            // share the tables and objects, so other threads see uncommitted changes at once;
            // Realm keeps a write transaction hidden from other threads until it commits.
            version++;
        }
        return (E) target;
    }

    /** A detached deep copy: new unmanaged objects and lists, shared links kept shared. */
    @SuppressWarnings("unchecked")
    static <E> E detach(E src, Map<Object, Object> done) {
        if (!(src instanceof RealmObject)) return src instanceof Date ? (E) new Date(((Date) src).getTime()) : src;
        Object copy = done.get(src);
        if (copy != null) return (E) copy;
        copy = newInstance(src.getClass());
        done.put(src, copy);
        for (Field f : meta(src.getClass()).fields.values()) {
            Object v = get(f, src);
            if (v instanceof RealmList) {
                RealmList<RealmObject> l = new RealmList<>();
                for (RealmObject e : (RealmList<?>) v) l.add(detach(e, done));
                v = l;
            }
            set(f, copy, v instanceof RealmList ? v : detach(v, done));
        }
        return (E) copy;
    }

    /** Deletes the objects and clears every link and list entry that points to them; no cascade. */
    @SuppressWarnings("unchecked")
    synchronized void delete(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (RealmObject o : objects) if (o != null && o.store == this && !o.deleted) gone.add(o);
        if (gone.isEmpty()) return;
        for (List<RealmObject> t : tables.values()) t.removeIf(gone::contains);
        for (Object o : gone) ((RealmObject) o).deleted = true;
        for (List<RealmObject> t : tables.values()) {
            for (RealmObject o : t) {
                Meta m = meta(o.getClass());
                for (Field f : m.links) if (gone.contains(get(f, o))) set(f, o, null);
                for (Field f : m.lists) {
                    RealmList<RealmObject> l = (RealmList<RealmObject>) get(f, o);
                    if (l != null) l.removeIf(gone::contains);
                }
            }
        }
        version++;
    }

    synchronized List<RealmObject> all() {
        List<RealmObject> all = new ArrayList<>();
        for (List<RealmObject> t : tables.values()) all.addAll(t);
        return all;
    }

    synchronized void observe(RealmResults<?> results) {
        for (WeakReference<RealmResults<?>> w : observed) if (w.get() == results) return;
        observed.add(new WeakReference<RealmResults<?>>(results));
    }
}
