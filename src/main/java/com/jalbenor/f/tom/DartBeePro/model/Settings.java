/*
 * Realm object in the "dartBotSettings" table holding a board size, a ring width and a difficulty,
 * which default to 25, 7 and 1. A Round2 may reference one through applyVariant and deletes it in
 * clear.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass(name = "dartBotSettings")
public class Settings extends RealmObject {

    private float boardSize;
    private float ringWidth;
    private int difficulty;

    public Settings() {
        this.boardSize = 25f;
        this.ringWidth = 7f;
        this.difficulty = 1;
    }

    public final float getBoardSize() { return boardSize; }

    public final float getRingWidth() { return ringWidth; }

    public final void updateBoardSize(float boardSize) {
        this.boardSize = boardSize;
    }

    public final void updateRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    public final void updateDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }
}
