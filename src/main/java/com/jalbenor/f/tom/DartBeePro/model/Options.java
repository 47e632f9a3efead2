/*
 * Realm-stored match options in the class named "dart": starting score, legs to win, and
 * double-in, double-out and master-out flags. setOptions sets every field except doubleOut, which
 * only setDoubleOut writes. getValue and setValue read and write the starting score, which is
 * stored in the "score" column.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "dart")
public class Options extends RealmObject {
    @RealmField(name = "score")
    int startScore;
    int legsToWin;
    @RealmField(name = "finishChance")
    boolean doubleIn;
    boolean doubleOut;
    boolean masterOut;

    public final void setOptions(int startScore, int legsToWin, boolean doubleIn, boolean masterOut) {
        this.startScore = startScore;
        this.legsToWin = legsToWin;
        this.doubleIn = doubleIn;
        this.masterOut = masterOut;
    }

    public Options() {
    }

    public final int getLegsToWin() {
        return legsToWin;
    }

    public final int getValue() {
        return startScore;
    }

    public final boolean isDoubleIn() {
        return doubleIn;
    }

    public final void setValue(int value) { this.startScore = value; }
    public final void setDoubleOut(boolean doubleOut) { this.doubleOut = doubleOut; }
}
