// Stand-in for Realm's io.realm.RealmResults: Realm's native library can't load on a desktop JVM.
// The stored objects themselves that matched a query. Live: when the store has changed since the
// last read (a commit, an insert, a delete), the query runs again; iterators walk a stable copy.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmStore store; // null for a snapshot, which never runs its query again
    private final Class<E> clazz;   // null when unknown (a list's snapshot)
    private final Supplier<List<E>> query;
    private List<E> rows;
    private long seen;
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>(); // {listener, handler}

    RealmResults(RealmStore store, Class<E> clazz, Supplier<List<E>> query) {
        this.store = store;
        this.clazz = clazz;
        this.query = query;
        this.seen = store == null ? 0 : store.version();
        this.rows = query.get();
    }

    static <E extends RealmObject> RealmResults<E> snapshot(final List<E> items) {
        return new RealmResults<>(null, null, () -> items);
    }

    private synchronized List<E> rows() {
        if (store != null && seen != store.version()) {
            seen = store.version();
            rows = query.get();
        }
        return rows;
    }

    @Override public E get(int location) { return rows().get(location); }
    @Override public int size() { return rows().size(); }
    @Override public Iterator<E> iterator() { return Collections.unmodifiableList(rows()).iterator(); }

    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<>(store, clazz, this::rows);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /**
     * A new result in the given order (ascending puts nulls first); this one is left as it was.
     * It stays live like this one.
     */
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length == 0 || fieldNames.length != sortOrders.length)
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        Comparator<E> order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            Comparator<E> next = byField(fieldNames[i], sortOrders[i]);
            order = order == null ? next : order.thenComparing(next);
        }
        final Comparator<E> byAll = order;
        return new RealmResults<>(store, clazz, () -> {
            List<E> sorted = new ArrayList<>(rows());
            sorted.sort(byAll);
            return sorted;
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<E> byField(final String name, Sort sort) {
        if (clazz != null) checkSortable(RealmStore.field(clazz, name));
        Comparator<E> c = (a, b) -> {
            Object x = RealmStore.get(RealmStore.field(a.getClass(), name), a);
            Object y = RealmStore.get(RealmStore.field(b.getClass(), name), b);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            if (x instanceof String) {
                int i = ((String) x).compareToIgnoreCase((String) y);
                return i != 0 ? i : ((String) x).compareTo((String) y);
            }
            return ((Comparable) x).compareTo(y);
        };
        return sort == Sort.DESCENDING ? c.reversed() : c;
    }

    private static void checkSortable(Field f) {
        Class<?> t = f.getType();
        if (!t.isPrimitive() && !Comparable.class.isAssignableFrom(t))
            throw new IllegalArgumentException("Field '" + f.getName() + "' of type " + t.getSimpleName() + " can't be sorted.");
    }

    /** Deletes every object in this result; false if there was none. */
    public boolean deleteAllFromRealm() {
        List<E> all = rows();
        if (all.isEmpty()) return false;
        RealmStore s = store != null ? store : all.get(0).store;
        s.delete(all);
        return true;
    }

    /**
     * The listener runs after each commit to this Realm, on the looper of the thread that added
     * it (as Realm does, which also refuses threads without a looper).
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        if (store == null) throw new IllegalStateException("A snapshot has no change notifications.");
        listeners.add(new Object[]{listener, new Handler(looper)});
        store.observe(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        for (Object[] l : listeners) if (l[0] == listener) listeners.remove(l);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        for (final Object[] l : listeners) {
            ((Handler) l[1]).post(() -> {
                if (listeners.contains(l)) ((RealmChangeListener<RealmResults<E>>) l[0]).onChange(this);
            });
        }
    }
}
