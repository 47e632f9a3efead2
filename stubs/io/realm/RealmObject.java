// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

/**
 * Base class of model classes. Without Realm's bytecode transformer a managed object is the Java object
 * kept in the Realm itself: its setters change the stored data, written to the file at the next commit.
 */
public abstract class RealmObject implements RealmModel {
    transient Store realmStore; // set once managed; stays set after deletion (then isValid() is false)

    public final void deleteFromRealm() { deleteFromRealm(this); }
    public final boolean isValid() { return isValid(this); }
    public final boolean isManaged() { return isManaged(this); }
    public final boolean isLoaded() { return true; }
    public final boolean load() { return true; }

    /** The Realm this object belongs to, or null when unmanaged. */
    public Realm getRealm() {
        Store s = Store.of(this);
        if (s == null) return null;
        if (s.closed || s.instance == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return s.instance;
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) { addChangeListener((E) this, listener); }
    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) { removeChangeListener(this, listener); }
    public final void removeAllChangeListeners() { removeAllChangeListeners(this); }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        Store s = Store.of(object);
        if (s == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        s.delete(object);
    }

    /** Unmanaged objects are valid; managed ones until deleted or until their Realm is closed. */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (object == null) return false;
        Store s = Store.of(object);
        return s == null || s.has(object);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object != null && Store.of(object) != null;
    }

    /** Called after each commit that changed the object (and once when it is deleted). */
    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        Store s = Store.of(object);
        if (s == null) throw new IllegalArgumentException("Cannot add a listener to an unmanaged RealmObject (created outside of Realm).");
        s.watch(object, listener);
        if (s.asyncPending.remove(Store.unwrap(object))) Store.post(() -> {
            if (s.watching(object, listener)) listener.onChange(object);
        });
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener<?> listener) {
        Store s = Store.of(object);
        if (s != null) s.unwatch(object, listener);
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        Store s = Store.of(object);
        if (s != null) s.unwatch(object, null);
    }
}
