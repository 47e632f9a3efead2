/*
 * Adds every scroll delta the RecyclerView reports to the manager's totals. The totals match the
 * list's real offset only if this listener is attached to that RecyclerView before it first
 * scrolls.
 */
package com.jalbenor.f.tom.DartBeePro.adapters.game.multiplier;

import androidx.recyclerview.widget.RecyclerView;

public final class ScoreCardScrollListener extends RecyclerView.OnScrollListener {
    final ScoreCardManager manager;

    public ScoreCardScrollListener(final ScoreCardManager manager) {
        super();
	    this.manager = manager;
    }

    // track the total scrolled distance
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.manager.scrolledY = this.manager.scrolledY + dy;
        this.manager.scrolledX = this.manager.scrolledX + dx;
    }
}
