package com.jalbenor.f.tom.DartBeePro.adapters;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * Base adapter over a managed Realm ordered collection. It registers a change listener in
 * onAttachedToRecyclerView and removes it in onDetachedFromRecyclerView, and replays each change set as row updates.
 */
public abstract class RealmBaseAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    OrderedRealmCollection<T> collection;
    private final OrderedRealmCollectionChangeListener changeListener;

    private final boolean automaticUpdate;

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        // Null is accepted and counts as zero items through isDataValid(). Only a non-null
        // collection failing data.isManaged() is rejected.
        if (data != null && !data.isManaged()) {
            throw new IllegalStateException("Only use this adapter with managed RealmCollection, " +
                    "for un-managed lists you can just use the BaseRecyclerViewAdapter");
        }
        this.collection = data;
        this.automaticUpdate = true;
        if (automaticUpdate) {
            changeListener = new OrderedRealmCollectionChangeListener() {
                @Override
                public final void onChange(Object results, OrderedCollectionChangeSet changeSet) {
                    // For deletions, the adapter has to be notified in reverse order.
                    OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                    // Worked case: deletions at index 2 and at index 5 in old positions. Handling
                    // 5 first leaves 2 in place, but handling 2 first would shift the old row 5 to
                    // 4.
                    for (int i = deletions.length - 1; i >= 0; i--) {
                        OrderedCollectionChangeSet.Range range = deletions[i];
                        notifyItemRangeRemoved(range.startIndex, range.length);
                    }

                    // Insertions run after all deletions, in ascending order, so each start index
                    // is valid against the list as it stands by then.
                    OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                    for (OrderedCollectionChangeSet.Range range : insertions) {
                        notifyItemRangeInserted(range.startIndex, range.length);
                    }

                    OrderedCollectionChangeSet.Range[] changes = changeSet.getChangeRanges();
                    for (OrderedCollectionChangeSet.Range range : changes) {
                        RealmBaseAdapter.this.notifyItemRangeChanged(range.startIndex, range.length);
                    }
                }
            };
        } else {
            changeListener = null;
        }
    }

    // Registers the change listener on the managed collection
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // When the collection is null or fails collection.isValid(), no listener is registered.
        if (automaticUpdate && isDataValid()) {
            //noinspection unchecked
            if (collection instanceof RealmResults) {
                ((RealmResults) collection).addChangeListener(changeListener);
            } else if (collection instanceof RealmList) {
                ((RealmList) collection).addChangeListener(changeListener);
            } else {
                // Only these two collection types are handled; any other collection throws here.
                throw new IllegalArgumentException("RealmCollection not supported: " + collection.getClass());
            }
        }
    }

    // Removes the change listener from the managed collection
    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (automaticUpdate && isDataValid()) {
            //noinspection unchecked
            if (collection instanceof RealmResults) {
                ((RealmResults) collection).removeChangeListener(changeListener);
            } else if (collection instanceof RealmList) {
                ((RealmList) collection).removeChangeListener(changeListener);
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
        // Null, or a collection for which isValid() is false, is treated as empty.
        return collection != null && collection.isValid();
    }

    @Override
    public long getItemId(int index) {
        // Ids are positions, so a row's id changes whenever rows before it are added or removed.
        return index;
    }
}
