/*
 * Position 0 takes two spans and every other card takes one, so with two columns the header has a
 * row to itself. GridLayoutManager rejects a span size larger than its span count, so the grid
 * needs at least two columns.
 */
package com.jalbenor.f.tom.DartBeePro.adapters.game.multiplier;

import androidx.recyclerview.widget.GridLayoutManager;

public final class ScoreCardSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ScoreCardManager manager;

    public ScoreCardSpanSizeLookup(ScoreCardManager manager){
	    super();
	    this.manager = manager;
    }

    // the header card spans two columns
    @Override
    public int getSpanSize(final int position) {
        if (position == 0) {
            return 2;
        } else {
            return 1;
        }
    }
}
