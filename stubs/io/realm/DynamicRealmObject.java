// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Field access by stored name to a stored object (used in migrations), including the stored fields that
 * the model no longer has, which the Store keeps while a migration runs.
 */
public class DynamicRealmObject extends RealmObject {
    final transient Object obj;

    DynamicRealmObject(Object obj) {
        this.obj = obj;
    }

    /** The model's field stored under this name, or null for a kept stored field that the model no longer has. */
    private Store.Prop prop(String fieldName) {
        Store.Prop p = Store.Schema.of(obj.getClass()).stored(fieldName);
        if (p == null) Store.extraValue(obj, fieldName); // throws for a field that is not stored at all
        return p;
    }

    private Object value(String fieldName) {
        Store.Prop p = prop(fieldName);
        return p != null ? p.get(obj) : Store.extraValue(obj, fieldName);
    }

    public String getType() { return Store.Schema.of(obj.getClass()).name; }

    /** Links come back as DynamicRealmObject, lists of objects as RealmList<DynamicRealmObject>. */
    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        Store.Prop p = prop(fieldName);
        Object v = value(fieldName);
        if (v == null || p == null) return (E) v;
        if (p.kind == Store.Prop.LINK) return (E) new DynamicRealmObject(v);
        if (p.kind == Store.Prop.LIST && p.model) return (E) getList(fieldName);
        return (E) v;
    }

    public String getString(String fieldName) { return (String) value(fieldName); }
    public boolean getBoolean(String fieldName) { return (Boolean) value(fieldName); }
    public int getInt(String fieldName) { return ((Number) value(fieldName)).intValue(); }

    public DynamicRealmObject getObject(String fieldName) {
        Object v = value(fieldName);
        return v == null ? null : new DynamicRealmObject(v);
    }

    /** A copy of a list of objects, each wrapped; query it with where(). */
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        Store.Prop p = prop(fieldName);
        if (p == null || !p.model) throw new IllegalArgumentException("'" + fieldName + "' is not a list of objects.");
        RealmList<DynamicRealmObject> out = new RealmList<>();
        out.type = p.elem;
        out.dynamic = true;
        RealmList<?> l = (RealmList<?>) p.get(obj);
        if (l != null) for (Object e : l.data) out.data.add(new DynamicRealmObject(e));
        return out;
    }

    /** Sets a value, a link (DynamicRealmObject or model) or the contents of a list; numbers are converted to the field's type. */
    @SuppressWarnings("unchecked")
    public void set(String fieldName, Object value) {
        Store s = Store.of(obj);
        if (s != null) s.requireTx();
        Store.Prop p = prop(fieldName);
        value = Store.unwrap(value);
        if (p == null) {
            s.extra.get(obj).put(fieldName, value);
        } else if (p.kind == Store.Prop.LIST) {
            List<Object> items = new ArrayList<>();
            if (value != null) for (Object e : (Iterable<?>) value) items.add(p.model ? Store.unwrap(e) : Store.convert(e, p.elem));
            RealmList<Object> target = s != null ? s.managedList(obj, p) : (RealmList<Object>) p.get(obj);
            if (target == null) p.set(obj, target = new RealmList<>());
            target.data.clear();
            target.data.addAll(items); // unmanaged objects join the Realm at commit
        } else if (p.kind == Store.Prop.LINK) {
            p.set(obj, value);
        } else {
            p.set(obj, Store.convert(value, p.f.getType()));
        }
    }

    @Override public boolean equals(Object o) { return o instanceof DynamicRealmObject d && d.obj == obj; }
    @Override public int hashCode() { return System.identityHashCode(obj); }
    @Override public String toString() { return getType() + "(dynamic)"; }
}
