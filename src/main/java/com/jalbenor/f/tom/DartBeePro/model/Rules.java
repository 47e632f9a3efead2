/*
 * Realm object in the "gameSettings" table with a match's settings: a target score, three counts,
 * a mode flag returned by isLegsMode, and two groups of three booleans addressed by index 1 to 3.
 * The constructor defaults are 501 and 3 for each count, with outerBullEnabled and missEnabled
 * false and every other flag true. applyRules overwrites all of these at once.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "gameSettings")
public class Rules extends RealmObject {

    boolean singleEnabled;
    boolean tripleEnabled;
    boolean doubleEnabled;
    @RealmField(name = "singleFinish")
    boolean outerBullEnabled;
    @RealmField(name = "doubleFinish")
    boolean innerBullEnabled;
    @RealmField(name = "tripleFinish")
    boolean missEnabled;

    private boolean allowSpecial;
    private int targetScore;
    @RealmField(name = "setsToWinGame")
    private int setsPerMatch;
    @RealmField(name = "legsToWinGame")
    private int legsPerSet;
    @RealmField(name = "legsToWinSet")
    private int dartsPerRound;

    public Rules() {
        this.singleEnabled = true;
        this.tripleEnabled = true;
        this.doubleEnabled = true;
        this.outerBullEnabled = false;
        this.innerBullEnabled = true;
        this.missEnabled = false;

        this.allowSpecial = false;
        this.targetScore = 501;
        this.setsPerMatch = 3;
        this.legsPerSet = 3;
        this.dartsPerRound = 3;
    }

    /**
     * Both arrays need at least four elements, and index 0 is ignored. skipped feeds
     * isMultiplierEnabled, while disabled feeds isSingleEnabled and getEnabledFlags; for example,
     * disabled {x, true, false, true} makes isSingleEnabled(2) false.
     */
    public final void applyRules(boolean allowMiss, int targetScore, int sets,
                                 int legs, int dartsPerRound,
                                 boolean[] skipped, boolean[] disabled) {
        this.allowSpecial = allowMiss;
        this.targetScore = targetScore;
        this.setsPerMatch = sets;
        this.legsPerSet = legs;
        this.dartsPerRound = dartsPerRound;
        this.singleEnabled = skipped[1];
        this.tripleEnabled = skipped[2];
        this.doubleEnabled = skipped[3];
        this.outerBullEnabled = disabled[1];
        this.innerBullEnabled = disabled[2];
        this.missEnabled = disabled[3];
    }

    public final int getTargetScore() { return targetScore; }

    public final int getSetsToWinGame() { return setsPerMatch; }

    public final int getLegsToWinGame() { return legsPerSet; }

    public final boolean isLegsMode() { return allowSpecial; }

    /**
     * Indices other than 1 to 3, such as 0 or 4, report true.
     */
    public final boolean isSingleEnabled(int index) {
        if (index == 1) return outerBullEnabled;
        if (index == 2) return innerBullEnabled;
        if (index == 3) return missEnabled;
        return true;
    }

    public final boolean isMultiplierEnabled(int index) {
        if (index == 1) return singleEnabled;
        if (index == 2) return tripleEnabled;
        if (index == 3) return doubleEnabled;
        return true;
    }

    /**
     * Returns dartsPerRound, which is stored in the legsToWinSet column.
     */
    public final int getLegsToWinSet() { return dartsPerRound; }

    /**
     * Builds a new array on each call, with slot 0 fixed to false so it lines up with the disabled
     * array that applyRules takes. The defaults give {false, false, true, false}.
     */
    public final boolean[] getEnabledFlags() {
        return new boolean[]{false, outerBullEnabled, innerBullEnabled, missEnabled};
    }
}
