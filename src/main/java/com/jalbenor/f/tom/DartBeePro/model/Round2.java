/*
 * Participant record in the "player" table, built by copying a GameVariant's id, display name,
 * colour string, and bot and guest flags, plus a sort order and optionally a Settings object. Leg
 * keeps these in order and picks its winner from them by index. clear removes the attached
 * Settings along with the record.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "player")
public class Round2 extends RealmObject {

    @RealmField(name = "id")
    private String label;
    private String name, description;
    @RealmField(name = "playerNum")
    private int sortOrder;
    @RealmField(name = "bot")
    private boolean completed;
    @RealmField(name = "guest")
    private boolean active;
    @RealmField(name = "dbs")
    private Settings settings;

    /**
     * Leaves settings as they were, which is null on a new object.
     */
    public final void applyVariant(GameVariant variant, int sortOrder) {
        assignVariant(variant, sortOrder);
    }

    public final void applyVariant(GameVariant variant, int sortOrder, Settings settings) {
        this.settings = settings;
        assignVariant(variant, sortOrder);
    }

    /**
     * Values are copied once, so later GameVariant.updateName or setColor calls do not reach an
     * existing round.
     */
    private void assignVariant(GameVariant variant, int sortOrder) {
        this.sortOrder = sortOrder;
        this.name = variant.getDisplayName();
        this.label = variant.getId();
        this.description = variant.getColor();
        this.completed = variant.isBot();
        this.active = variant.isGuest();
    }

    public final int getSortOrder()      { return sortOrder; }
    public final String getName()        { return name; }
    public final String getVariantId()   { return label; }
    public final String getColorString() { return description; }
    public final boolean isGuest()       { return active; }
    public final boolean isBot()         { return completed; }
    public final Settings getSettings()  { return settings; }

    public final void updateColorString(String color) { this.description = color; }
    public final void updateName(String name) { this.name = name; }
    public final void updateVariantId(String variantId) { this.label = variantId; }

    /**
     * Sets to true the flag that isGuest returns.
     */
    public final void activate() { this.active = true; }

    /**
     * Settings are deleted before this round's own deleteFromRealm(). A null settings is skipped.
     */
    public final void clear() {
        if (settings != null) settings.deleteFromRealm();
        deleteFromRealm();
    }
}
