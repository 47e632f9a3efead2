/*
 * Contract shared by game records: identity, players, mode, start and finish timing and state,
 * winner presence, localized descriptions, clearing, and access to the underlying Realm object.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import android.content.Context;

import io.realm.RealmList;
import io.realm.RealmObject;

public interface Game {
    void clear();
    String getGameId();
    RealmList<Round2> getPlayers();
    int getPlayerCount();
    int getGameMode();
    long getStartedAt();
    long getFinishedAt();
    boolean isFinished();
    void setStarted(boolean started);
    void setFinished(boolean finished);
    void setFinishedAt(long finishedAt);
    boolean hasWinner();
    String describe(Context context);
    String describeGameType(Context context);
    RealmObject asRealmObject();
    boolean isStarted();
}
