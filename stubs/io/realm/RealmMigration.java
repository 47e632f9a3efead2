// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

/** Called when a Realm file's schema version is lower than the configuration's. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
