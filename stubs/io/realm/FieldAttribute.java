// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
