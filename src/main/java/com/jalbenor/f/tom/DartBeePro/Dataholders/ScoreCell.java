/*
 * A CellHolder for one score entry that adds an index, a dart count and a highlight flag.
 */
package com.jalbenor.f.tom.DartBeePro.Dataholders;

import com.jalbenor.f.tom.DartBeePro.checkout.CheckoutFinder;

public final class ScoreCell extends CellHolder {
    public final int index;
    public final int dartCount;

    public boolean highlighted;
    public ScoreCell(CheckoutFinder seg, int r, int i, int dCount, boolean edit) {
        // The column runs opposite to the dart count: dCount 3 gives column 0, and dCount 1 gives
        // column 2.
        super(seg, r, 3 - dCount);
        dartCount = dCount;
        index=i;
        highlighted = edit;
    }
}
