// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.List;

/** A list of Realm objects: RealmList, RealmResults or a snapshot. */
public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();
    boolean isManaged();
    boolean isLoaded();
    boolean load();
    E first();
    E first(E defaultValue);
    E last();
    E last(E defaultValue);
    RealmQuery<E> where();
    Number sum(String fieldName);
    OrderedRealmCollectionSnapshot<E> createSnapshot();
    void deleteFromRealm(int location);
    boolean deleteFirstFromRealm();
    boolean deleteLastFromRealm();
    boolean deleteAllFromRealm();
}
