/*
 * Realm object in the "turn" table for one throw: its Options darts, a running score, the
 * remaining score, and bust and checkout flags, each mapped to a differently named column. Turn
 * holds throws in order, and finishThrow deletes every dart and then the throw.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "turn")
public class Throw extends RealmObject {

    RealmList<Options> darts;
    private boolean isBust;
    @RealmField(name = "bpn")
    private int multiplier;
    @RealmField(name = "rempointsAfterThisTurn")
    private int value;
    @RealmField(name = "dartsThrown")
    private int total;
    @RealmField(name = "inputPage")
    private int dartCount;
    @RealmField(name = "finishChance")
    private boolean isCheckout;
    @RealmField(name = "total")
    private int score;

    public Throw() {
        this.darts = new RealmList<>();
        this.isBust = false;;
    }

    /**
     * multiplier is read back by getPlayerIndex, and total by getInputPage and isCheckoutThrow.
     * The isBust argument is read back by isCheckoutFlag, not by isBustFlag.
     */
    public final void setThrowValues(int multiplier, int total, boolean isBust) {
        this.multiplier = multiplier;
        this.dartCount = total;
        this.isCheckout = isBust;
    }

    public final void finishThrow() {
        for (Options dart : darts.createSnapshot()) {
            dart.deleteFromRealm();
        }
        deleteFromRealm();
    }

    public final void addDart(Options dart) {
        this.darts.add(dart);
        // Recomputes score with Realm's sum over the darts' "score" field.
        this.score = darts.sum("score").intValue();
    }

    public final void removeLastDart() {
        if (darts.size() > 0) {
            Options dart = darts.remove(darts.size()-1);
            // Only a managed dart is deleted from the database; an unmanaged one is just dropped
            // from the list.
            if (dart.isManaged()) { dart.deleteFromRealm(); }
        }
        // Rebuilt from getValue on the remaining darts. An empty list gives 0, and darts of 20, 60
        // and 5 give 80 once the 5 is removed.
        int sum = 0;
        for (Options dart : darts) {
            sum += dart.getValue();
        }
        this.score = sum;
    }

    public final int getRemaining()         { return value; }
    public final int getScore()             { return score; }
    /**
     * A throw checks out whenever value is 0, regardless of the isBust flag.
     */
    public final boolean isCheckedOut()     { return value == 0; }
    public final int getPlayerIndex()       { return multiplier; }
    public final boolean isBustFlag()       { return isBust; }
    public final int getDartCount()         { return total; }
    public final boolean isCheckoutThrow()  { return dartCount == 1; }
    public final boolean isCheckoutFlag()   { return isCheckout; }
    public final RealmList<Options> getDartList() { return darts; }
    public final void setBust(boolean isBust) { this.isBust = isBust; }
    public final void setRemaining(int value) { this.value = value; }
    public final void setDartCount(int total) { this.total = total; }
    public final void setScore(int score)   { this.score = score; }
    public final int getInputPage()         { return dartCount; }
}
