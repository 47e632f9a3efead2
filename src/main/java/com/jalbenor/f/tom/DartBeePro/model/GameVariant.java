package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class GameVariant extends RealmObject {

    private String name;
    private String label;
    private String description;
    private boolean enabled;
    private boolean fixed;
    private boolean ranked;
    private boolean featured;
    private int sortOrder;
    private RealmList<String> tags;
    private CricketMarks ruleSet;

    public GameVariant() {
        this.sortOrder = 0;
    }

    /**
     * The name argument is stored as label, label as description and ranked as enabled. The name
     * field is not set here.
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
     * The rule set, if present, is handled before the variant's own E().
     */
    public final void finishVariant() {
        if (ruleSet != null) ruleSet.E();
        E();
    }

    public final String getName()        { return name; }
    public final void addTag(String tag) { tags.add(tag); }
    public final boolean isEnabled()     { return enabled; }
    public final boolean isFixed()       { return fixed; }
    public final String getLabel()       { return label; }
    public final String getDescription() { return description; }
    /**
     * Changes label, not name, so getName is unaffected.
     */
    public final void updateName(String name) { this.label = name; }
}
