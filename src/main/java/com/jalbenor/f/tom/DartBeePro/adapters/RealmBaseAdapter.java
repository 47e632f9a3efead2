package com.jalbenor.f.tom.DartBeePro.adapters;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.ab;
import io.realm.ad;
import io.realm.aj;
import io.realm.s;
import io.realm.t;

/**
 * Base adapter over a managed Realm ordered collection. It registers a change listener in
 * a(RecyclerView) and removes it in b(RecyclerView), and replays each change set as row updates.
 */
public abstract class RealmBaseAdapter<T extends ad, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    OrderedRealmCollection<T> collection;
    private final t changeListener;

    private final boolean automaticUpdate;

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        // Null is accepted and counts as zero items through isDataValid(). Only a non-null
        // collection failing data.b() is rejected.
        if (data != null && !data.b()) {
            throw new IllegalStateException("Only use this adapter with managed RealmCollection, " +
                    "for un-managed lists you can just use the BaseRecyclerViewAdapter");
        }
        this.collection = data;
        this.automaticUpdate = true;
        if (automaticUpdate) {
            changeListener = new t() {
                @Override
                public final void a(Object results, s changeSet) {
                    // For deletions, the adapter has to be notified in reverse order.
                    s.a_2[] deletions = changeSet.a();
                    // Worked case: deletions at index 2 and at index 5 in old positions. Handling
                    // 5 first leaves 2 in place, but handling 2 first would shift the old row 5 to
                    // 4.
                    for (int i = deletions.length - 1; i >= 0; i--) {
                        s.a_2 range = deletions[i];
                        c(range.a, range.b);
                    }

                    // Insertions run after all deletions, in ascending order, so each start index
                    // is valid against the list as it stands by then.
                    s.a_2[] insertions = changeSet.b();
                    for (s.a_2 range : insertions) {
                        b(range.a, range.b);
                    }

                    s.a_2[] changes = changeSet.c();
                    for (s.a_2 range : changes) {
                        RealmBaseAdapter.this.b.a(range.a, range.b);
                    }
                }
            };
        } else {
            changeListener = null;
        }
    }

    // Registers the change listener on the managed collection
    @Override
    public final void a(RecyclerView recyclerView) {
        super.a(recyclerView);
        // When the collection is null or fails collection.a(), no listener is registered.
        if (automaticUpdate && isDataValid()) {
            //noinspection unchecked
            if (collection instanceof aj) {
                ((aj) collection).a(changeListener);
            } else if (collection instanceof ab) {
                ((ab) collection).a(changeListener);
            } else {
                // Only these two collection types are handled; any other collection throws here.
                throw new IllegalArgumentException("RealmCollection not supported: " + collection.getClass());
            }
        }
    }

    // Removes the change listener from the managed collection
    @Override
    public final void b(RecyclerView recyclerView) {
        super.b(recyclerView);
        if (automaticUpdate && isDataValid()) {
            //noinspection unchecked
            if (collection instanceof aj) {
                ((aj) collection).b(changeListener);
            } else if (collection instanceof ab) {
                ((ab) collection).b(changeListener);
            } else {
                throw new IllegalArgumentException("RealmCollection not supported: " + collection.getClass());
            }
        }
    }

    @Override
    public final int getItemCount() {
        if (isDataValid()) {
            return collection.size();
        } else {
            return 0;
        }
    }

    final boolean isDataValid() {
        // Null, or a collection for which a() is false, is treated as empty.
        return collection != null && collection.a();
    }

    @Override
    public long getItemId(int index) {
        // Ids are positions, so a row's id changes whenever rows before it are added or removed.
        return index;
    }
}
