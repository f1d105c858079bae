// Stand-in for Realm's io.realm.RealmQuery: Realm's native library can't load on a desktop JVM.
// Conditions read the model's fields by name through reflection. As in Realm, conditions are
// joined by AND, and or() starts an alternative: a.b.or().c.d means (a AND b) OR (c AND d).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final List<List<Predicate<E>>> anyOf = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz, Supplier<List<E>> source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        anyOf.add(new ArrayList<Predicate<E>>());
    }

    /**
     * Only these equality overloads and a String notEqualTo exist here, and strings always match
     * case-sensitively; Realm's RealmQuery also offers other field types, range conditions such as
     * greaterThan, and a Case argument.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) { return condition(fieldName, value, true); }
    public RealmQuery<E> equalTo(String fieldName, Integer value) { return condition(fieldName, value, true); }
    public RealmQuery<E> equalTo(String fieldName, Boolean value) { return condition(fieldName, value, true); }
    public RealmQuery<E> notEqualTo(String fieldName, String value) { return condition(fieldName, value, false); }

    public RealmQuery<E> or() {
        if (anyOf.get(anyOf.size() - 1).isEmpty()) throw new UnsupportedOperationException("Missing left-hand side of OR");
        anyOf.add(new ArrayList<Predicate<E>>());
        return this;
    }

    private RealmQuery<E> condition(final String name, final Object value, final boolean equal) {
        // Field names are looked up as plain field names, so a dotted link path such as
        // "owner.name", which Realm's queries accept, fails here with "Invalid field name".
        if (clazz != null) checkType(RealmStore.field(clazz, name), value);
        anyOf.get(anyOf.size() - 1).add(o -> {
            Field f = RealmStore.field(o.getClass(), name);
            checkType(f, value);
            return equal == same(RealmStore.get(f, o), value);
        });
        return this;
    }

    private static void checkType(Field f, Object value) {
        Class<?> t = f.getType();
        boolean ok = value == null ? !t.isPrimitive()
                : value instanceof Number ? t == int.class || t == long.class || t == short.class || t == byte.class
                        || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
                : value instanceof Boolean ? t == boolean.class || t == Boolean.class
                : t.isInstance(value);
        if (!ok) throw new IllegalArgumentException("Field '" + f.getName() + "': type mismatch with " + (value == null ? "null" : value.getClass().getSimpleName()));
    }

    private static boolean same(Object fieldValue, Object value) {
        if (fieldValue instanceof Number && value instanceof Number)
            return ((Number) fieldValue).longValue() == ((Number) value).longValue();
        return value == null ? fieldValue == null : value.equals(fieldValue);
    }

    private List<E> run(List<List<Predicate<E>>> groups) {
        List<E> out = new ArrayList<>();
        for (E o : source.get()) {
            for (List<Predicate<E>> all : groups) {
                boolean match = true;
                for (Predicate<E> p : all) if (!(match = p.test(o))) break;
                if (match) { out.add(o); break; }
            }
        }
        return out;
    }

    public RealmResults<E> findAll() {
        if (anyOf.size() > 1 && anyOf.get(anyOf.size() - 1).isEmpty()) throw new UnsupportedOperationException("Missing right-hand side of OR");
        final List<List<Predicate<E>>> groups = new ArrayList<>();
        for (List<Predicate<E>> all : anyOf) groups.add(new ArrayList<>(all));
        return new RealmResults<>(store, clazz, () -> run(groups));
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    public E findFirst() {
        List<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
