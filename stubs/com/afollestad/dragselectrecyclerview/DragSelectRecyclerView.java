// Stand-in for drag-select-recyclerview 1.0 (com.afollestad.dragselectrecyclerview): a small working replacement, see README.
// The served 1.0.0 is built on the old support library's RecyclerView; 2.x has another API.
package com.afollestad.dragselectrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that, once drag selection is switched on at an item, selects every item the
 * finger passes over (and deselects those it moves back from) until the finger is lifted.
 */
public class DragSelectRecyclerView extends RecyclerView {

    private IDragSelectAdapter adapter;
    private boolean dragSelectActive;
    private int initialSelection = -1;
    private int lastDraggedIndex = -1;
    private int minReached = -1;
    private int maxReached = -1;

    public DragSelectRecyclerView(Context context) { super(context); }
    public DragSelectRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public DragSelectRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null && !(adapter instanceof IDragSelectAdapter)) {
            throw new IllegalArgumentException("Adapter must implement IDragSelectAdapter.");
        }
        this.adapter = (IDragSelectAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * Switches drag selection on at the given item, which is selected at once, or off. Returns
     * false when it is already on or the item cannot be selected.
     */
    public boolean setDragSelectActive(boolean active, int initialSelection) {
        if (active && dragSelectActive) return false;
        lastDraggedIndex = -1;
        minReached = -1;
        maxReached = -1;
        if (!active) {
            dragSelectActive = false;
            this.initialSelection = -1;
            return true;
        }
        if (adapter == null || !adapter.isIndexSelectable(initialSelection)) {
            dragSelectActive = false;
            this.initialSelection = -1;
            return false;
        }
        adapter.setSelected(initialSelection, true);
        dragSelectActive = true;
        this.initialSelection = initialSelection;
        lastDraggedIndex = initialSelection;
        return true;
    }

    private int itemPositionAt(MotionEvent e) {
        View child = findChildViewUnder(e.getX(), e.getY());
        if (child == null) return NO_POSITION;
        return getChildAdapterPosition(child);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (adapter == null || adapter.getItemCount() == 0 || !dragSelectActive) {
            return super.dispatchTouchEvent(e);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragSelectActive = false;
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            int position = itemPositionAt(e);
            if (position != NO_POSITION && position != lastDraggedIndex) {
                lastDraggedIndex = position;
                if (minReached == -1) minReached = lastDraggedIndex;
                if (maxReached == -1) maxReached = lastDraggedIndex;
                if (lastDraggedIndex > maxReached) maxReached = lastDraggedIndex;
                if (lastDraggedIndex < minReached) minReached = lastDraggedIndex;
                selectRange(initialSelection, lastDraggedIndex, Math.min(minReached, initialSelection), Math.max(maxReached, initialSelection));
            }
            return true;
        }
        return super.dispatchTouchEvent(e);
    }

    /** Items between from and to are selected; items reached earlier but now outside are not. */
    private void selectRange(int from, int to, int min, int max) {
        int low = Math.min(from, to);
        int high = Math.max(from, to);
        for (int i = min; i <= max; i++) {
            if (!adapter.isIndexSelectable(i)) continue;
            adapter.setSelected(i, i >= low && i <= high);
        }
    }
}
