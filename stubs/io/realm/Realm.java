// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A Realm: one shared, reference-counted instance per file path (getInstance and getDefaultInstance
 * count up, close() counts down; the last close drops the in-memory data, the next open reads the file).
 */
public class Realm implements Closeable {
    public interface Transaction {
        void execute(Realm realm);
    }

    static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private int refs;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        filesDir = context.getFilesDir();
        // (again when the files directory changed, as it does between Robolectric tests)
        if (defaultConfiguration == null || !filesDir.equals(defaultConfiguration.getRealmDirectory()))
            defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c = getDefaultConfiguration();
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(c);
    }

    /**
     * One instance per file, shared by every thread and counted once per call, unlike Realm, which
     * keeps a separate reference-counted instance for each thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        synchronized (Store.class) {
            Store s = Store.open(configuration);
            if (s.instance == null) s.instance = new Realm(s);
            s.instance.refs++;
            return s.instance;
        }
    }

    @Override
    public void close() {
        synchronized (Store.class) {
            if (closed || --refs > 0) return;
            closed = true;
            store.close();
        }
    }

    public boolean isClosed() { return closed; }
    public RealmConfiguration getConfiguration() { return store.config; }
    public String getPath() { return store.config.getPath(); }
    public long getVersion() { return store.schemaVersion; }
    public boolean isInTransaction() { return !closed && store.inTx; }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public void beginTransaction() {
        checkOpen();
        if (store.inTx) throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        store.inTx = true;
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
    }

    public void cancelTransaction() {
        checkOpen();
        store.cancel();
    }

    /** Begins, runs and commits; on an exception the transaction is cancelled and the exception rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        return store.create(clazz, false, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return store.create(clazz, true, primaryKeyValue);
    }

    /** Stores a deep copy of an unmanaged object graph (objects already in this Realm are linked, not copied). */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        return store.copyToRealm(object);
    }

    /** A deep unmanaged copy; references shared inside the graph stay shared. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null || !store.has(realmObject)) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return (E) store.copy(realmObject, new IdentityHashMap<>(), new ArrayList<>(), false);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        List<Object> created = new ArrayList<>();
        List<E> out = new ArrayList<>();
        for (E e : realmObjects) {
            if (e == null || !store.has(e)) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            out.add((E) store.copy(e, seen, created, false));
        }
        return out;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz, null, false);
    }

    /** Writes the current data to another file, which must not exist yet. */
    public void writeCopyTo(File destination) {
        checkOpen();
        if (destination.exists()) throw new IllegalArgumentException("The destination file already exists: " + destination);
        store.save(destination);
    }

    /**
     * No thread check here, unlike Realm, which throws IllegalStateException on a thread without a
     * Looper.
     */
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkOpen();
        store.watch(this, listener);
    }

    /**
     * Neither removal method checks that the Realm is open, and a null listener is passed on
     * without a check, unlike Realm, which throws IllegalArgumentException for a null listener.
     */
    public void removeChangeListener(RealmChangeListener<Realm> listener) { store.unwatch(this, listener); }
    public void removeAllChangeListeners() { store.unwatch(this, null); }
}
