// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.io.File;

/** Where a Realm file lives (the directory given to Realm.init) and its schema version and migration. */
public class RealmConfiguration {
    private final File directory;
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        directory = b.directory;
        name = b.name;
        schemaVersion = b.schemaVersion;
        migration = b.migration;
    }

    /**
     * Gives the absolute path of the file, whereas Realm Java gives its canonical path, so a path
     * through a symbolic link or with ".." parts can differ here.
     */
    public String getPath() { return new File(directory, name).getAbsolutePath(); }
    public File getRealmDirectory() { return directory; }
    public long getSchemaVersion() { return schemaVersion; }
    public RealmMigration getMigration() { return migration; }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (Realm.filesDir == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            directory = Realm.filesDir;
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher.");
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        /** Accepted for compatibility; the stand-in has no thread checks. */
        public Builder allowWritesOnUiThread(boolean allow) { return this; }

        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
