// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The schema changes of a migration. The model classes' own fields always follow the Java classes; the
 * calls act on the stored fields that the model no longer has, which the Store keeps while a migration
 * runs: addField gives them their default, renameField carries their value over, removeField drops them.
 */
public class RealmObjectSchema {
    private final Store store;
    private final String className;

    RealmObjectSchema(Store store, String className) {
        this.store = store;
        this.className = className;
    }

    private List<Object> objects() {
        Class<?> c = store.classNamed(className);
        return c == null ? List.of() : store.all(c);
    }

    private Map<String, Object> extra(Object o) {
        return store.extra.computeIfAbsent(o, k -> new HashMap<>());
    }

    /** A type's default value: 0, false or null. */
    private static Object empty(Class<?> type) {
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        for (Object o : objects())
            if (Store.Schema.of(o.getClass()).stored(fieldName) == null) extra(o).putIfAbsent(fieldName, empty(fieldType));
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) { return this; }
    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) { return this; }
    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) { return this; }

    /** A field of the model itself is emptied (its value is lost, as in Realm). */
    public RealmObjectSchema removeField(String fieldName) {
        for (Object o : objects()) {
            extra(o).remove(fieldName);
            Store.Prop p = Store.Schema.of(o.getClass()).stored(fieldName);
            if (p == null) continue;
            if (p.kind == Store.Prop.LIST) store.managedList(o, p).data.clear();
            else p.set(o, empty(p.f.getType()));
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        for (Object o : objects()) {
            if (!extra(o).containsKey(currentFieldName)) continue;
            Object value = extra(o).remove(currentFieldName);
            Store.Prop p = Store.Schema.of(o.getClass()).stored(newFieldName);
            if (p == null) extra(o).put(newFieldName, value);
            else if (value != null) p.set(o, Store.convert(value, p.f.getType()));
        }
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) { return this; }
    public RealmObjectSchema addIndex(String fieldName) { return this; }
}
