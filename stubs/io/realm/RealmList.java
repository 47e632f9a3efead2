// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list field of a model. Unmanaged it is a plain list; once its owner is managed, changes need a write
 * transaction and unmanaged objects added to it join the Realm.
 */
public class RealmList<E> extends OrderedRealmCollectionImpl<E> {
    final ArrayList<E> data = new ArrayList<>();

    public RealmList() {
        super(null, null, false);
    }

    @SafeVarargs
    public RealmList(E... objects) {
        this();
        if (objects == null) throw new IllegalArgumentException("The objects argument cannot be null");
        Collections.addAll(data, objects);
    }

    @Override List<E> items() { return data; }

    @Override public E set(int location, E element) { return data.set(location, accept(element)); }

    @Override public void add(int location, E element) {
        E e = accept(element);
        data.add(location, e);
        modCount++;
    }

    @Override public E remove(int location) {
        write();
        modCount++;
        return data.remove(location);
    }

    @Override public void clear() {
        write();
        modCount++;
        data.clear();
    }

    private void write() {
        if (store != null) {
            store.requireTx();
            store.changes++;
        }
    }

    @SuppressWarnings("unchecked")
    private E accept(E element) {
        write();
        // The list keeps the given object itself (unwrapped) and lets null through, whereas a
        // managed Realm list of objects stores a managed copy, leaves the argument unmanaged and
        // rejects null.
        if (store == null || !(element instanceof RealmModel)) return element;
        store.adopt(element);
        return (E) Store.unwrap(element);
    }

    @Override public void deleteFromRealm(int location) {
        Store s = managedStore();
        s.delete(data.get(location));
        remove(location);
    }

    @Override public boolean deleteAllFromRealm() {
        Store s = managedStore();
        s.requireTx();
        List<E> all = new ArrayList<>(data);
        clear();
        for (E e : all) if (s.has(e)) s.delete(e);
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) { managedStore().watch(this, listener); }
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) { managedStore().watch(this, listener); }
    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) { if (store != null) store.unwatch(this, listener); }
    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) { if (store != null) store.unwatch(this, listener); }
    public void removeAllChangeListeners() { if (store != null) store.unwatch(this, null); }
}
