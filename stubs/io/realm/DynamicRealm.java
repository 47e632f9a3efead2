// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

/**
 * The Realm handed to a RealmMigration: objects by class name (the RealmClass name or simple class name).
 * Classes the app no longer has give empty results; for the schema calls see RealmObjectSchema.
 */
public class DynamicRealm {
    private final Store store;
    private final RealmSchema schema;

    DynamicRealm(Store store) {
        this.store = store;
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() { return schema; }
    public long getVersion() { return store.schemaVersion; }
    public boolean isInTransaction() { return store.inTx; }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(store, store.classNamed(className), null, true);
    }

    public DynamicRealmObject createObject(String className) {
        Class<?> c = store.classNamed(className);
        if (c == null) throw new IllegalArgumentException("Class '" + className + "' does not exist.");
        return new DynamicRealmObject(store.create(c, false, null));
    }
}
