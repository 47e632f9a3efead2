// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.HashMap;
import java.util.Map;

/** Schema access in a migration. The stand-in derives the schema from the model classes, so these are bookkeeping only. */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /** Never null in the stand-in, so migration steps for classes that no longer exist do not fail. */
    public RealmObjectSchema get(String className) { return classes.computeIfAbsent(className, RealmObjectSchema::new); }
    public RealmObjectSchema create(String className) { return get(className); }
    public void remove(String className) { classes.remove(className); }
}
