/*
 * Realm-persisted record of one cricket-family game: its players (Round2), turns (Round), numbers
 * in play, start and finish state, and winner. A new instance gets a random UUID as its key,
 * winner -1 and finishedAt -1; initialize then fills in the players, numbers, times and game type.
 * clear deletes each turn and each player through their own clear methods before deleting the game
 * itself. Several fields are stored under column names that differ from their Java names, as the
 * @RealmField annotations give them.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import android.content.Context;

import com.jalbenor.f.tom.DartBeePro.rules.ResultText;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.util.List;
import java.util.UUID;

@RealmClass(name = "cricketGame")
public class CricketGame extends RealmObject implements Game {

    /**
     * The primary key is the UUID string set in the constructor, stored in the "gameId" column and
     * returned by getGameId.
     */
    @PrimaryKey @RealmField(name = "gameId")
    private String name;
    private int playerCount;
    private RealmList<Round> rounds;
    private RealmList<Round2> players;
    @RealmField(name = "realmSchemaVersion")
    private long createdAt;
    private int scoringMode;
    @RealmField(name = "timeMillis")
    private long startedAt;
    @RealmField(name = "pin")
    private boolean started;
    private int gameType;
    private int currentTurn;
    private RealmList<Integer> scores;
    private long finishedAt;
    @RealmField(name = "selected")
    private boolean finished;
    @RealmField(name = "winningPN")
    private int winner;

    public CricketGame() {
        // -1 means no winner yet; isDecided and hasWinner both test against it.
        setWinner(-1);
        setFinishedAt(-1);
        setFinished(false);
        setStarted(false);
        rounds = new RealmList<>();
        scores = new RealmList<>();
        players = new RealmList<>();
        name = UUID.randomUUID().toString();
    }

    /**
     * The game holds new lists filled from the arguments, so later adding to or removing from the
     * passed lists leaves it unchanged. playerCount is fixed at the size of players when this is
     * called.
     */
    public final void initialize(List<Round2> players, long startedAt, long createdAt, int gameType, List<Integer> scores) {
        this.startedAt = startedAt;
        scoringMode = 84;
        this.createdAt = createdAt;
        this.gameType = gameType;
        playerCount = players.size();
        this.players = new RealmList<>();
        this.players.addAll(players);
        this.scores = new RealmList<>();
        this.scores.addAll(scores);
    }

    @Override
    public final void clear() {
        // Iterate snapshots, as deleting changes the live lists
        for (Round round : rounds.createSnapshot()) {
            round.clear();
        }
        for (Round2 player : players.createSnapshot()) {
            player.clear();
        }
        // The game deletes itself last, because its lists cannot be read once it is deleted.
        deleteFromRealm();
    }

    public final int getCurrentTurn() {
        return currentTurn;
    }

    public final RealmList<Round> getTurns() {
        return rounds;
    }

    public final void setCurrentTurn(int currentTurn) {
        this.currentTurn = currentTurn;
    }

    public final RealmList<Integer> getNumbersInPlay() {
        return scores;
    }

    /**
     * This gives the same result as hasWinner.
     */
    public final boolean isDecided() {
        return winner != -1;
    }

    public final void setWinner(int winner) {
        this.winner = winner;
    }

    public final int getWinner() {
        return winner;
    }

    public final int getGameType() {
        return gameType;
    }

    @Override
    public final String getGameId() {
        return name;
    }

    @Override
    public final int getPlayerCount() {
        return playerCount;
    }

    @Override
    public final String describe(Context context) {
        return ResultText.INSTANCE.statusText(context, this);
    }

    @Override
    public final boolean isStarted() {
        return started;
    }

    @Override
    public final void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    public final boolean isFinished() {
        return finished;
    }

    @Override
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public final long getFinishedAt() {
        return finishedAt;
    }

    @Override
    public final void setFinishedAt(long finishedAt) {
        this.finishedAt = finishedAt;
    }

    @Override
    public final boolean hasWinner() {
        return getWinner() != -1;
    }

    @Override
    public final long getStartedAt() {
        return startedAt;
    }

    @Override
    public final String describeGameType(Context context) {
        // Type 1 is cricket and 2 is cutthroat, both from resources, 3 gets fixed text, and every
        // other value gets a fallback string.
        if (gameType == 2) {
            return context.getString(R.string.game_type_cricket_cutthroat);
        } else if (gameType == 1) {
            return context.getString(R.string.game_type_cricket);
        } else if (gameType == 3) {
            return "Tactics";
        } else {
            return "UNKNOWN GENERIC CRICKET";
        }
    }

    @Override
    public final int getGameMode() {
        // Type 0 is reported as mode -1; every other type is returned as is.
        return gameType == 0 ? -1 : gameType;
    }

    @Override
    public final RealmList<Round2> getPlayers() {
        return players;
    }

    @Override
    public final RealmObject asRealmObject() {
        // The game is itself the Realm object, so it returns itself.
        return this;
    }
}
