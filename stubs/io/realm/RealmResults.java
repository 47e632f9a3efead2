// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The live result of a query: evaluated again whenever the Realm's data changed. Iterators work on a snapshot. */
public class RealmResults<E> extends OrderedRealmCollectionImpl<E> {
    private final RealmQuery<E> query;
    private List<E> cache;
    private long seen = -1;

    RealmResults(RealmQuery<E> query) {
        super(query.store, query.type, query.dynamic);
        this.query = query;
        items();
    }

    @Override List<E> items() {
        if (store != null) store.checkOpen();
        if (store == null || seen != store.changes || cache == null) {
            cache = query.run();
            if (store != null) seen = store.changes;
        }
        return cache;
    }

    @Override public Iterator<E> iterator() { return Collections.unmodifiableList(new ArrayList<>(items())).iterator(); }
    @Override public boolean isManaged() { return true; }

    public RealmResults<E> sort(String fieldName) { return new RealmResults<>(query.copy().sort(fieldName)); }
    public RealmResults<E> sort(String fieldName, Sort sortOrder) { return new RealmResults<>(query.copy().sort(fieldName, sortOrder)); }
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) { return new RealmResults<>(query.copy().sort(fieldNames, sortOrders)); }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) { managedStore().watch(this, listener); }
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { managedStore().watch(this, listener); }
    /**
     * Unlike Realm, which throws IllegalArgumentException for a null listener, this stub passes
     * null straight to unwatch, the same call removeAllChangeListeners makes.
     */
    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) { if (store != null) store.unwatch(this, listener); }
    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { if (store != null) store.unwatch(this, listener); }
    public void removeAllChangeListeners() { if (store != null) store.unwatch(this, null); }
}
