// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Shared code of RealmList, RealmResults and OrderedRealmCollectionSnapshot (not part of Realm's API). */
public abstract class OrderedRealmCollectionImpl<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    transient Store store;      // null: unmanaged
    transient Class<?> type;    // element class if known
    transient boolean dynamic;  // elements are DynamicRealmObjects

    OrderedRealmCollectionImpl(Store store, Class<?> type, boolean dynamic) {
        this.store = store;
        this.type = type;
        this.dynamic = dynamic;
    }

    /** The current elements. */
    abstract List<E> items();

    Store managedStore() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        return store;
    }

    @Override public E get(int location) { return items().get(location); }
    @Override public int size() { return items().size(); }

    @Override public E first() {
        List<E> l = items();
        if (l.isEmpty()) throw new IndexOutOfBoundsException("The collection is empty.");
        return l.get(0);
    }

    @Override public E first(E defaultValue) {
        List<E> l = items();
        return l.isEmpty() ? defaultValue : l.get(0);
    }

    @Override public E last() {
        List<E> l = items();
        if (l.isEmpty()) throw new IndexOutOfBoundsException("The collection is empty.");
        return l.get(l.size() - 1);
    }

    @Override public E last(E defaultValue) {
        List<E> l = items();
        return l.isEmpty() ? defaultValue : l.get(l.size() - 1);
    }

    /**
     * Works on unmanaged collections too, taking the element class from the first non-null element
     * when none is set, unlike Realm's RealmList, which throws UnsupportedOperationException when
     * unmanaged.
     */
    @Override public RealmQuery<E> where() {
        Class<?> t = type;
        if (t == null) for (E e : items()) if (e != null) { t = Store.unwrap(e).getClass(); break; }
        return new RealmQuery<>(store, t, this, dynamic);
    }

    /**
     * Sums unmanaged collections as well, where Realm's RealmList throws instead.
     */
    @Override public Number sum(String fieldName) { return RealmQuery.sum(type, items(), fieldName); }

    @Override public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(store, type, dynamic, new ArrayList<>(items()));
    }

    @Override public void deleteFromRealm(int location) { managedStore().delete(get(location)); }

    @Override public boolean deleteFirstFromRealm() {
        if (isEmpty()) return false;
        deleteFromRealm(0);
        return true;
    }

    @Override public boolean deleteLastFromRealm() {
        if (isEmpty()) return false;
        deleteFromRealm(size() - 1);
        return true;
    }

    @Override public boolean deleteAllFromRealm() {
        Store s = managedStore();
        s.requireTx();
        List<E> all = new ArrayList<>(items());
        for (E e : all) if (s.has(e)) s.delete(e);
        return !all.isEmpty();
    }

    @Override public boolean isValid() { return store == null || !store.closed; }
    @Override public boolean isManaged() { return store != null; }
    /**
     * Always true, even where Realm would report the results of an async query as still loading.
     */
    @Override public boolean isLoaded() { return true; }
    @Override public boolean load() { return true; }
}
