/*
 * Groups a context, a Round2 theme, an array of GameVariant slots, a count and label text for one
 * turn; title is null until setTitle is called.
 */
package com.jalbenor.f.tom.DartBeePro.Dataholders;

import android.content.Context;

import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Round2;

public final class TurnHolder {
    public final Context context;
    public int count;

    public Round2 theme;
    private String title;

    public GameVariant[] slots;

    public String label;

    public TurnHolder(Context context, Round2 theme,
                      GameVariant[] slots,
                      int totalSlots,
                      String label) {
        this.theme = theme;
        this.context = context;
        this.slots = slots;
        this.count = totalSlots;
        this.label = label;
    }

    public final Round2 getTheme() {
        return theme;
    }

    public final int getCount() {
        return count;
    }

    public final GameVariant getSlot() {
        // Counts below 3 have no slot. From 3 upward the count is shifted down by three, so count
        // 3 reads slots[0] and count 5 reads slots[2], and a count above slots.length + 2 throws.
        return count < 3 ? null : slots[count - 3];
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String theroundname) {
        title = theroundname;
    }
}
