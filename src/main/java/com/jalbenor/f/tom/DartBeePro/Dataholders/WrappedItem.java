package com.jalbenor.f.tom.DartBeePro.Dataholders;

import com.jalbenor.f.tom.DartBeePro.game.checkout.DartCombo;

public final class WrappedItem extends com.b.a.b.a_2<DartCombo> {
    // The wrapped item
    public final DartCombo dart;
    public WrappedItem(DartCombo dartCombo) {
        // Labels the item with dartCombo.toString(), so dartCombo must not be null.
        super(dartCombo.toString(), dartCombo.subCombos);
        dart = dartCombo;
    }
}
