// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
