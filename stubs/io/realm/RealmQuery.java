// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * A query over all objects of one class, or over a collection. Field names are stored names (see
 * RealmField) or Java names, and may be dotted paths through links and lists: "players.id" matches when
 * any object reached matches.
 */
public class RealmQuery<E> {
    final Store store;
    final Class<?> type;        // null: not known (dynamic query of an unknown class, or an empty unmanaged list)
    final boolean dynamic;
    private final OrderedRealmCollectionImpl<?> base;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String[][] sortPaths = {};
    private Sort[] sortOrders = {};

    RealmQuery(Store store, Class<?> type, OrderedRealmCollectionImpl<?> base, boolean dynamic) {
        if (type != null) Store.Schema.of(type); // rejects classes that are not models
        this.store = store;
        this.type = type;
        this.base = base;
        this.dynamic = dynamic;
    }

    RealmQuery<E> copy() {
        RealmQuery<E> q = new RealmQuery<>(store, type, base, dynamic);
        q.conditions.addAll(conditions);
        q.sortPaths = sortPaths;
        q.sortOrders = sortOrders;
        return q;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) { return any(fieldName, v -> same(v, value)); }
    public RealmQuery<E> equalTo(String fieldName, Integer value) { return any(fieldName, v -> same(v, value)); }
    public RealmQuery<E> equalTo(String fieldName, Long value) { return any(fieldName, v -> same(v, value)); }
    public RealmQuery<E> equalTo(String fieldName, Double value) { return any(fieldName, v -> same(v, value)); }
    public RealmQuery<E> equalTo(String fieldName, Float value) { return any(fieldName, v -> same(v, value)); }
    public RealmQuery<E> equalTo(String fieldName, Boolean value) { return any(fieldName, v -> same(v, value)); }
    public RealmQuery<E> equalTo(String fieldName, Date value) { return any(fieldName, v -> same(v, value)); }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return any(fieldName, v -> list.stream().anyMatch(x -> same(v, x)));
    }

    public RealmQuery<E> isNull(String fieldName) {
        String[] p = path(type, fieldName);
        conditions.add(o -> values(o, p).contains(null));
        return this;
    }

    private RealmQuery<E> any(String fieldName, Predicate<Object> test) {
        // a migration's query may name a stored field that the model no longer has
        String[] p = dynamic ? fieldName.split("\\.") : path(type, fieldName);
        conditions.add(o -> values(o, p).stream().anyMatch(test));
        return this;
    }

    public RealmQuery<E> sort(String fieldName) { return sort(fieldName, Sort.ASCENDING); }
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) { return sort(new String[]{fieldName}, new Sort[]{sortOrder}); }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        String[][] paths = new String[fieldNames.length][];
        for (int i = 0; i < paths.length; i++) paths[i] = path(type, fieldNames[i]);
        this.sortPaths = paths;
        this.sortOrders = sortOrders.clone();
        return this;
    }

    public RealmResults<E> findAll() { return new RealmResults<>(copy()); }

    public E findFirst() {
        List<E> r = run();
        return r.isEmpty() ? null : r.get(0);
    }

    /** Returns at once; the object's change listener is called on this thread's Looper. Nothing found: an invalid object. */
    @SuppressWarnings("unchecked")
    public E findFirstAsync() {
        // The query runs synchronously here, so the object is already loaded when returned, unlike
        // Realm, which runs the query on a background thread and returns an object that is not yet
        // loaded.
        E result = findFirst();
        if (result == null) {
            if (type == null || store == null) throw new IllegalStateException("findFirstAsync needs a managed query of a known class.");
            Object placeholder = Store.Schema.of(type).newInstance();
            if (placeholder instanceof RealmObject r) r.realmStore = store; else store.tomb.add(placeholder);
            result = (E) (dynamic ? new DynamicRealmObject(placeholder) : placeholder);
        }
        store.asyncPending.add(Store.unwrap(result));
        return result;
    }

    public long count() { return run().size(); }
    public Number sum(String fieldName) { return sum(type, run(), fieldName); }

    @SuppressWarnings("unchecked")
    List<E> run() {
        if (store != null) store.checkOpen();
        List<Object> items = base != null ? new ArrayList<>(base.items()) : store.all(type);
        if (!conditions.isEmpty()) items.removeIf(o -> o == null || !conditions.stream().allMatch(c -> c.test(o)));
        if (sortPaths.length > 0) {
            Comparator<Object> cmp = (a, b) -> {
                for (int i = 0; i < sortPaths.length; i++) {
                    int c = compare(first(values(a, sortPaths[i])), first(values(b, sortPaths[i])));
                    if (c != 0) return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
                return 0;
            };
            items.sort(cmp);
        }
        if (dynamic) items.replaceAll(o -> o instanceof DynamicRealmObject ? o : new DynamicRealmObject(o));
        return (List<E>) items;
    }

    // ---- helpers shared with the collections ----

    /** Splits and checks a field path against the schema when the class is known. */
    static String[] path(Class<?> type, String field) {
        if (field == null || field.isEmpty()) throw new IllegalArgumentException("Non-empty field name required.");
        String[] path = field.split("\\.");
        Class<?> t = type;
        for (int i = 0; i < path.length && t != null; i++) {
            Store.Prop p = Store.Schema.of(t).prop(path[i]);
            if (i < path.length - 1 && !p.model)
                throw new IllegalArgumentException("Invalid query: '" + path[i] + "' in '" + field + "' is not a link or a list of objects.");
            t = p.elem;
        }
        return path;
    }

    /** The values a path reaches from o: a list fans out; a null link gives null. */
    static List<Object> values(Object o, String[] path) {
        List<Object> out = new ArrayList<>();
        collect(o, path, 0, out);
        return out;
    }

    private static void collect(Object o, String[] path, int i, List<Object> out) {
        o = Store.unwrap(o);
        Store.Prop p = Store.Schema.of(o.getClass()).byName.get(path[i]);
        if (p == null) {
            out.add(Store.extraValue(o, path[i]));
            return;
        }
        Object v = p.get(o);
        boolean last = i == path.length - 1;
        if (p.kind == Store.Prop.LIST) {
            if (v != null) for (Object e : ((RealmList<?>) v).data) {
                if (last) out.add(e); else if (e != null) collect(e, path, i + 1, out);
            }
        } else if (last || v == null) out.add(v);
        else collect(v, path, i + 1, out);
    }

    private static Object first(List<Object> l) { return l.isEmpty() ? null : l.get(0); }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (a instanceof byte[] x && b instanceof byte[] y) return Arrays.equals(x, y);
        return a.equals(b);
    }

    /** Nulls first; numbers compare by value across Integer/Long/Double. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number x && b instanceof Number y) {
            boolean floating = x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float;
            return floating ? Double.compare(x.doubleValue(), y.doubleValue()) : Long.compare(x.longValue(), y.longValue());
        }
        if (a instanceof Comparable c && a.getClass() == b.getClass()) return c.compareTo(b);
        return 0;
    }

    /** Long for integer fields, Double for float and double fields. */
    static Number sum(Class<?> type, List<?> items, String fieldName) {
        String[] p = path(type, fieldName);
        boolean floating = false;
        long l = 0;
        double d = 0;
        for (Object o : items) for (Object v : values(o, p)) {
            if (v == null) continue;
            // A field that is not a number is rejected only when one of its non-null values is
            // met. With no items, or only nulls, this returns 0. Realm instead checks the field's
            // type before reading any rows and throws.
            if (!(v instanceof Number n)) throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
            floating |= n instanceof Double || n instanceof Float;
            l += n.longValue();
            d += n.doubleValue();
        }
        if (floating) return d;
        return l;
    }
}
