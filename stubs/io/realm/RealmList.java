// Stand-in for Realm's io.realm.RealmList: Realm's native library can't load on a desktop JVM.
// A plain list, safe to iterate while another thread writes; unmanaged objects added to a stored
// object's list are stored when the transaction commits.
package io.realm;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class RealmList<E extends RealmObject> extends AbstractList<E> {
    private volatile CopyOnWriteArrayList<E> items = new CopyOnWriteArrayList<>();

    public RealmList() {
    }

    @Override public E get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public E set(int i, E e) { return items.set(i, e); }
    @Override public void add(int i, E e) { items.add(i, e); }
    @Override public E remove(int i) { return items.remove(i); }
    @Override public Iterator<E> iterator() { return items.iterator(); }
    @Override public boolean removeIf(Predicate<? super E> filter) { return items.removeIf(filter); }

    void setAll(Collection<? extends E> all) {
        items = new CopyOnWriteArrayList<>(all);
    }

    /** A sorted snapshot (ascending, nulls first); later changes to this list don't reach it. */
    public RealmResults<E> sort(String fieldName) {
        return RealmResults.snapshot(new ArrayList<>(items)).sort(fieldName, Sort.ASCENDING);
    }
}
