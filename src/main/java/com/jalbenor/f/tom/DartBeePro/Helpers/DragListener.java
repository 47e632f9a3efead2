/*
 * Callbacks for moving a RecyclerView item between positions and for starting a drag.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import androidx.recyclerview.widget.RecyclerView;

public interface DragListener {

    void onItemMove(int mFromPosition, int mToPosition);

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
