/*
 * Realm object in the "person" table holding a profile: an id, a display name, a colour string,
 * bot and guest flags, tags, an attached CricketMarks, and per-tab selection and input-page state.
 * @RealmField maps each Java field to a differently named stored column, and the getters follow
 * that mapping, not the field names. Round2.assignVariant copies these values into a player
 * record. finishVariant removes the attached CricketMarks together with the profile.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "person")
public class GameVariant extends RealmObject {

    /**
     * Primary key, returned by getId. Neither initVariant nor updateName writes it.
     */
    @PrimaryKey @RealmField(name = "id")
    private String name;
    @RealmField(name = "name")
    private String label;
    @RealmField(name = "colorString")
    private String description;
    @RealmField(name = "bot")
    private boolean enabled;
    @RealmField(name = "guest")
    private boolean fixed;
    private boolean ranked;
    private boolean featured;
    private int sortOrder;
    @RealmField(name = "matchedPlayerIds")
    private RealmList<String> tags;
    @RealmField(name = "checkPrefs")
    private CricketMarks ruleSet;
    private boolean selectedInMatchupTab;
    private boolean selectedInProgressTab;
    private int currentSelectedInputPage;

    public GameVariant() {
        this.sortOrder = 0;
    }

    /**
     * Arguments land in differently named fields. name becomes the display name (label), label
     * becomes the colour string (description), ranked becomes the bot flag (enabled) and fixed
     * becomes the guest flag. sortOrder is reset to 0, and the primary key and tags are left
     * untouched.
     */
    public final void initVariant(String name, String label, boolean fixed,
                            boolean ranked, CricketMarks defaultRules) {
        this.sortOrder = 0;
        this.enabled = ranked;
        this.description = label;
        this.fixed = fixed;
        this.label = name;
        this.ruleSet = defaultRules;
    }

    /**
     * The rule set, if present, is deleted before the variant's own deleteFromRealm().
     */
    public final void finishVariant() {
        if (ruleSet != null) ruleSet.deleteFromRealm();
        deleteFromRealm();
    }

    public final String getId()          { return name; }
    /**
     * The constructor creates no list, so this appends to whatever list Realm supplies for the
     * managed object.
     */
    public final void addTag(String tag) { tags.add(tag); }
    public final boolean isBot()         { return enabled; }
    public final boolean isGuest()       { return fixed; }
    public final String getDisplayName() { return label; }
    public final String getColor()       { return description; }
    /**
     * Changes label, not name, so getId is unaffected.
     */
    public final void updateName(String name) { this.label = name; }
    public final void setColor(String color)  { this.description = color; }
    public final RealmList<String> getTags()  { return tags; }
    public final CricketMarks getMarks()      { return ruleSet; }
    public final void setMarks(CricketMarks marks) { this.ruleSet = marks; }
    public final boolean isSelectedInMatchup() { return selectedInMatchupTab; }
    public final void setSelectedInMatchup(boolean selected) { this.selectedInMatchupTab = selected; }
    public final boolean isSelectedInProgress() { return selectedInProgressTab; }
    public final void setSelectedInProgress(boolean selected) { this.selectedInProgressTab = selected; }
    /** The input page (0 darts, 1 turn totals, 2 tablet) this person used last. */
    public final int getStatus() { return currentSelectedInputPage; }
    public final void setStatus(int page) { this.currentSelectedInputPage = page; }
    /** No profile is hidden from the statistics: nothing stores such a flag. */
    public final boolean isHidden() { return false; }
}
