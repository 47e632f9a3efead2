/*
 * Pairs a CheckoutFinder with the row and column of a cell; all three fields are public and
 * mutable.
 */
package com.jalbenor.f.tom.DartBeePro.Dataholders;

import com.jalbenor.f.tom.DartBeePro.checkout.CheckoutFinder;

public class CellHolder {

    public CheckoutFinder segment;

    public int row;
    public int column;

    public CellHolder(CheckoutFinder seg, int r, int col) {
        segment = seg;
        row = r;
        column = col;
    }
}
