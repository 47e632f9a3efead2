// Stand-in for drag-select-recyclerview 1.0 (com.afollestad.dragselectrecyclerview): a small working replacement, see README.
// The served 1.0.0 is built on the old support library's RecyclerView; 2.x has another API.
package com.afollestad.dragselectrecyclerview;

/** What DragSelectRecyclerView needs from its adapter. */
public interface IDragSelectAdapter {
    void setSelected(int index, boolean selected);
    boolean isIndexSelectable(int index);
    int getItemCount();
}
