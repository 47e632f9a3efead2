/*
 * Realm object in the "set" table holding an ordered list of Turn objects. Leg.startLeg adds the
 * first turn, and Leg.clear calls finishPlayer to delete the turns and their throws.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "set")
public class Player extends RealmObject {

    @RealmField(name = "legs")
    RealmList<Turn> turns;

    public Player() {
        this.turns = new RealmList<>();
    }

    public final RealmList<Turn> getTurns() {
        return turns;
    }

    /**
     * Every turn is finished first, then this player's own deleteFromRealm() runs.
     */
    public final void finishPlayer() {
        for (Turn turn : turns.createSnapshot()) {
            turn.finishTurn();
        }
        deleteFromRealm();
    }
}
