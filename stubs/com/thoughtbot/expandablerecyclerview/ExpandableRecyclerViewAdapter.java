// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot.expandablerecyclerview): a small working replacement, see README.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Shows a list of groups; a group row tapped once shows its children below it, tapped again hides
 * them. Rows are counted in flat positions: every group row, plus the child rows of open groups.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {

    public static final int CHILD = 1;
    public static final int GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    /**
     * The open state is kept only in this array, and nothing here saves or restores it, unlike the
     * library adapter's onSaveInstanceState and onRestoreInstanceState.
     */
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    /** Opens a shut group or shuts an open one; returns whether it is open now. */
    private boolean toggleGroup(ExpandableGroup group) {
        // This toggle is private here, while the library offers toggleGroup to callers and also
        // tells a registered expand or collapse listener, which this adapter has no way to set.
        int index = groups.indexOf(group);
        if (index < 0 || index >= expanded.length) return false;
        int groupFlat = flatPositionOf(index);
        int count = group.getItemCount();
        expanded[index] = !expanded[index];
        notifyItemChanged(groupFlat);
        if (count > 0) {
            if (expanded[index]) notifyItemRangeInserted(groupFlat + 1, count);
            else notifyItemRangeRemoved(groupFlat + 1, count);
        }
        return expanded[index];
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        if (flatPos < 0) return false;
        int[] at = unflatten(flatPos);
        if (at[1] != -1) return false;
        return toggleGroup(groups.get(at[0]));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += 1 + (isOpen(i) ? groups.get(i).getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] == -1 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = unflatten(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] == -1) onBindGroupViewHolder((GVH) holder, position, group);
        else onBindChildViewHolder((CVH) holder, position, group, at[1]);
    }

    private boolean isOpen(int groupIndex) {
        return groupIndex < expanded.length && expanded[groupIndex];
    }

    private int flatPositionOf(int groupIndex) {
        int flat = 0;
        for (int i = 0; i < groupIndex; i++) {
            flat += 1 + (isOpen(i) ? groups.get(i).getItemCount() : 0);
        }
        return flat;
    }

    /** {group index, child index or -1 for the group row itself} of a flat position. */
    private int[] unflatten(int flatPos) {
        int flat = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (flat == flatPos) return new int[]{i, -1};
            flat++;
            int children = isOpen(i) ? groups.get(i).getItemCount() : 0;
            if (flatPos < flat + children) return new int[]{i, flatPos - flat};
            flat += children;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPos);
    }
}
