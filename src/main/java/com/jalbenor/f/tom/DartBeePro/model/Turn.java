package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "leg")
public class Turn extends RealmObject {

    @RealmField(name = "turns")
    RealmList<Throw> turnThrows;

    public Turn() {
        this.turnThrows = new RealmList<>();
    }

    public final RealmList<Throw> getThrows() {
        return turnThrows;
    }

    /**
     * Returns the player index of the first throw, so the player who started this leg.
     */
    public final int getLegStarter() {
        Throw lastThrow = turnThrows.first();
        return lastThrow.getPlayerIndex();
    }

    public final void addThrow(Throw throwItem) {
        turnThrows.add(throwItem);
    }

    /**
     * Every throw is finished before this turn's own deleteFromRealm() runs.
     */
    public final void finishTurn() {
        for (Throw t : turnThrows.createSnapshot()) {
            t.finishThrow();
        }
        deleteFromRealm();
    }
}
