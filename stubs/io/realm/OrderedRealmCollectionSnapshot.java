// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import java.util.List;

/** A fixed copy of a collection's elements; deleting through it is safe while iterating. */
public class OrderedRealmCollectionSnapshot<E> extends OrderedRealmCollectionImpl<E> {
    private final List<E> items;

    OrderedRealmCollectionSnapshot(Store store, Class<?> type, boolean dynamic, List<E> items) {
        super(store, type, dynamic);
        this.items = items;
    }

    @Override List<E> items() { return items; }
}
