/*
 * Stores one X01 game as a Realm object in the "game" table, with Java field names mapped to
 * different stored columns. A leg links its Rules, a list of Round2 participants returned by
 * getPlayers, and a list of Player records (getPlayers2) whose turns hold the throws. startLeg
 * fills a new managed leg, and setFinished and setFinishedAt close it. currentPlayerIndex picks
 * the winner out of the participant list. clear deletes the whole graph before the leg itself:
 * rounds, then players with their turns and throws, then rules.
 */
package com.jalbenor.f.tom.DartBeePro.model;

import android.content.Context;

import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.util.List;
import java.util.UUID;

@RealmClass(name = "game")
public class Leg extends RealmObject implements Game {

    @PrimaryKey @RealmField(name = "gameId")
    private String legId;

    @RealmField(name = "settings")
    private Rules rules;
    @RealmField(name = "players")
    private RealmList<Round2> rounds;
    @RealmField(name = "sets")
    private RealmList<Player> players;

    @RealmField(name = "amountOfPlayers")
    private int playerCount;
    private int currentRoundNumber;
    @RealmField(name = "winningPN")
    private int currentPlayerIndex;

    @RealmField(name = "realmSchemaVersion")
    private long startTime;
    private long endTime;
    @RealmField(name = "timeMillis")
    private long lastThrowTime;

    private int startScore;
    private int maxRounds;

    @RealmField(name = "pin")
    private boolean started;
    @RealmField(name = "selected")
    private boolean finished;

    /**
     * A new leg has no current player (index -1) and no end time (-1). Its id is a fresh random
     * UUID, which getGameId returns.
     */
    public Leg() {
        this.endTime = -1;
        this.finished = false;
        this.started = false;
        this.currentPlayerIndex = -1;
        this.rounds = new RealmList<>();
        this.players = new RealmList<>();
        this.legId = UUID.randomUUID().toString();
    }

    /**
     * Must run on a managed leg inside a write transaction, because it creates the first Player
     * and its first Turn through getRealm(). playerCount is the number of Round2 entries passed
     * in, so three rounds give 3. The given list is copied into a fresh RealmList that replaces
     * the field.
     */
    public final void startLeg(Rules rules, List<Round2> rounds, long lastThrowTime, long startTime) {
        this.startTime = startTime;
        this.rules = rules;
        this.lastThrowTime = lastThrowTime;

        int playerCount = rounds.size();
        this.playerCount = playerCount;

        this.currentRoundNumber = 84;

        this.rounds = new RealmList<>();
        this.rounds.addAll(rounds);

        Player firstPlayer = getRealm().createObject(Player.class);
        Turn firstTurn = getRealm().createObject(Turn.class);
        firstPlayer.turns.add(firstTurn);
        this.players.add(firstPlayer);
    }

    @Override
    public final void clear() {
        // Rounds, players and then rules go before this leg's own deleteFromRealm(). A null
        // rules is skipped.
        for (Round2 round : rounds.createSnapshot()) {
            round.clear();
        }
        for (Player player : players.createSnapshot()) {
            player.finishPlayer();
        }

        if (rules != null) rules.deleteFromRealm();

        deleteFromRealm();
    }

    @Override
    public final String getGameId() {
        return legId;
    }

    @Override
    public final int getGameMode() {
        return 0;
    }

    @Override
    public final void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    public final boolean isStarted() {
        return started;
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
    public final long getStartedAt() {
        // Reports lastThrowTime, not the startTime field, as the start moment.
        return lastThrowTime;
    }

    @Override
    public final long getFinishedAt() {
        return endTime;
    }

    @Override
    public final void setFinishedAt(long finishedAt) {
        this.endTime = finishedAt;
    }

    @Override
    public final String describe(Context context) {
        return AppUtils.formatGameStats(this, context);
    }

    @Override
    public final boolean hasWinner() {
        // Index -1, set in the constructor, means no winner. setCurrentPlayerIndex stores the
        // winner's position in rounds.
        return currentPlayerIndex != -1;
    }

    public final Round2 getWinner() {
        if (currentPlayerIndex == -1) return null;
        // Any other value must be a valid position in rounds; for example, 1 selects the second
        // participant. An out-of-range index makes RealmList.get throw.
        return rounds.get(currentPlayerIndex);
    }

    @Override
    public final RealmList<Round2> getPlayers() {
        return rounds;
    }

    @Override
    public final RealmObject asRealmObject() {
        return this;
    }

    @Override
    public final String describeGameType(Context context) {
        return context.getString(R.string.game_type_x01);
    }

    @Override
    public final int getPlayerCount() {
        return playerCount;
    }

    /**
     * Same value as getMaxRounds.
     */
    public final int maxRoundsValue() {
        return this.maxRounds;
    }

    public final int startScoreValue() {
        return this.startScore;
    }

    public final RealmList<Player> getPlayers2() { return players; }
    public final Rules getRules() { return rules; }
    public final int getStartScore() { return startScore; }
    public final void setStartScore(int startScore) { this.startScore = startScore; }
    public final int getMaxRounds() { return maxRounds; }
    public final void setMaxRounds(int maxRounds) { this.maxRounds = maxRounds; }
    public final void setCurrentPlayerIndex(int currentPlayerIndex) { this.currentPlayerIndex = currentPlayerIndex; }
    public final long getLastThrowTime() { return lastThrowTime; }
    public final void setLastThrowTime(long lastThrowTime) { this.lastThrowTime = lastThrowTime; }
}
