// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

/** Marker for model classes that do not extend RealmObject. */
public interface RealmModel {
}
