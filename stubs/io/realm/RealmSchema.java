// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.HashMap;
import java.util.Map;

/** Schema access in a migration. The stand-in derives the schema from the model classes; see RealmObjectSchema. */
public class RealmSchema {
    private final Store store;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(Store store) {
        this.store = store;
    }

    /** Never null in the stand-in, so migration steps for classes that no longer exist do not fail. */
    public RealmObjectSchema get(String className) { return classes.computeIfAbsent(className, name -> new RealmObjectSchema(store, name)); }
    public RealmObjectSchema create(String className) { return get(className); }
    public void remove(String className) { classes.remove(className); }
}
