/*
 * Adapts a DartCombo into an expandable group whose title is its toString() and whose children are
 * its sub-combos.
 */
package com.jalbenor.f.tom.DartBeePro.Dataholders;

import com.jalbenor.f.tom.DartBeePro.checkout.DartCombo;

public final class WrappedItem extends com.thoughtbot.expandablerecyclerview.models.ExpandableGroup<DartCombo> {
    // The wrapped item
    public final DartCombo dart;
    public WrappedItem(DartCombo dartCombo) {
        super(dartCombo.toString(), dartCombo.getSubCombos());
        dart = dartCombo;
    }
}
