/*
 * Realm record of one cricket turn: its number, the Hit entries thrown, per-number score values
 * and a closed flag. Hits are appended with addDart and flattened by getExpandedScores. Score
 * values are seeded by setNumberAndScores and then increased in place by addToScoreValue.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.LinkedList;
import java.util.List;

@RealmClass(name = "cricketTurn")
public class Round extends RealmObject {
    int number;
    public RealmList<Hit> darts;
    private RealmList<Integer> scoreValues;
    boolean closed;

    public Round() {
        darts = new RealmList<>();
        scoreValues = new RealmList<>();
        closed = false;
    }

    public final void setNumberAndScores(int number, List<Integer> scores) {
        this.number = number;
        // Scores are appended, so a second call extends the list rather than replacing it.
        scoreValues.addAll(scores);
    }

    public final void clear() {
        // Iterate a snapshot, as deleting changes the live list
        for (Hit dart : darts.createSnapshot()) {
            dart.deleteFromRealm();
        }
        deleteFromRealm();
    }

    public final int getNumber() {
        return number;
    }

    /**
     * Each Hit is repeated count times; for example, Hit(20,3) then Hit(19,1) gives [20,20,20,19],
     * and a count of 0 contributes nothing.
     */
    public final List<Integer> getExpandedScores() {
        LinkedList<Integer> scores = new LinkedList<>();
        for (Hit dart : darts) {
            for (int i = 0; i < dart.getCount(); i++)
                scores.add(dart.getValue());
        }
        return scores;
    }

    public final boolean isClosed() {
        return closed;
    }

    public final void setClosed(boolean z) {
        closed = z;
    }

    public final void addDart(Hit dart) {
        darts.add(dart);
    }

    public final void clearDarts() {
        // Removes only the last Hit, from both the list and Realm.
        darts.deleteLastFromRealm();
    }

    public final RealmList<Integer> getScoreValues() {
        return scoreValues;
    }

    public final void addToScoreValue(int i, int j) {
        // Adds j to entry i; for example, [0,2] with (1,3) becomes [0,5]. i must be a valid index.
        scoreValues.set(i, j + scoreValues.get(i));
    }
}
