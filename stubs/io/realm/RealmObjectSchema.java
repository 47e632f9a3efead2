// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

/** Accepts the schema changes of a migration; the stored fields always follow the Java model classes. */
public class RealmObjectSchema {
    private final String className;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public String getClassName() { return className; }
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) { return this; }
    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) { return this; }
    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) { return this; }
    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) { return this; }
    public RealmObjectSchema removeField(String fieldName) { return this; }
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) { return this; }
    public RealmObjectSchema addPrimaryKey(String fieldName) { return this; }
    public RealmObjectSchema addIndex(String fieldName) { return this; }
}
