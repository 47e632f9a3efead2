/*
 * Runs one darts leg stored in Realm. It loads the Leg by gameId, records each dart or whole-turn
 * entry as Throw and Options objects, and moves the current player and dart position forward or,
 * on undo, backward. applyThrow and undoLastThrow write inside their own Realm transactions. Both
 * share the leg's player index (getStartScore) and dart position (getMaxRounds) as the turn
 * cursor. turnState reports the outcome of the last call, and dirtyPositions collects the player
 * indices whose display changed. The remaining getters read rests, legs, sets and the leader
 * through GameRules.
 */
package com.jalbenor.f.tom.DartBeePro.engine;

import android.content.Context;

import com.jalbenor.f.tom.DartBeePro.checkout.DartsUtil;
import com.jalbenor.f.tom.DartBeePro.checkout.OrderedPrefs;
import com.jalbenor.f.tom.DartBeePro.engine.bot.ThrowSimulator;
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;
import com.jalbenor.f.tom.DartBeePro.model.Options;
import com.jalbenor.f.tom.DartBeePro.model.Player;
import com.jalbenor.f.tom.DartBeePro.model.Round2;
import com.jalbenor.f.tom.DartBeePro.model.Rules;
import com.jalbenor.f.tom.DartBeePro.model.Settings;
import com.jalbenor.f.tom.DartBeePro.model.Throw;
import com.jalbenor.f.tom.DartBeePro.model.Turn;
import com.jalbenor.f.tom.DartBeePro.stats.PlayerStats;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class GameFlow {
    /**
     * Leg found by gameId in the constructor; the class keeps reading and mutating this managed
     * object directly.
     */
    public Leg game;
    /**
     * One simulator per player slot; the entry stays null for a player whose Round2 has no
     * Settings.
     */
    public ThrowSimulator[] bots;
    /**
     * Outcome of the last call: 1 normal dart, 2 dart scored as 0 at the target score, 3 bust, 4
     * checkout, 5 checkout ending a set, 6 game won, 7 nothing to undo, 8 one dart undone.
     * applyThrow ignores all input once it is 6.
     */
    public int turnState = 0;
    /**
     * Player indices to redraw; cleared at the start of applyThrow and rewindTurn, then filled as
     * the cursor moves.
     */
    public HashSet<Integer> dirtyPositions = new HashSet<>();

    private String gameId;
    /**
     * Filled by setUndoState during undo and read by getStatusText to build the caption.
     */
    private boolean showUndo;
    private int displayedScore;
    /**
     * Default Realm instance opened in the constructor and used for every transaction and query
     * here.
     */
    public Realm realm;


    /**
     * The loop dereferences the result of findFirst, so a Leg with this gameId must already exist.
     */
    public GameFlow(String gameId) {
        realm = Realm.getDefaultInstance();
        this.gameId = gameId;
        this.game = realm.where(Leg.class).equalTo("gameId", gameId).findFirst();
        bots = new ThrowSimulator[game.getPlayerCount()];
        for (int i = 0; i < game.getPlayerCount(); i++) {
            Settings s = game.getPlayers().get(i).getSettings();
            if (s != null) {
                bots[i] = new ThrowSimulator(game.getRules(), s);
            }
        }
    }

    // True when the throw would bust
    private static boolean isBust(int roundPoints, int lastMult, int remaining, Rules rules) {
        // d is the rest after this throw. Below zero always busts. Exactly zero busts unless
        // finishing on lastMult is enabled. Above zero busts when the rest can no longer be
        // finished: with neither 1 nor 2 enabled anything under 3 busts, and with only 2 enabled a
        // rest of 1 busts. Example: remaining 40, roundPoints 39, only 2 enabled gives d 1, a
        // bust.
        int d = remaining - roundPoints;
        if (d < 0) {
            return true;
        } else if (d == 0) {
            if (!rules.isSingleEnabled(lastMult))
                return true;
        } else if (d > 0) {
            if (rules.isSingleEnabled(1) || rules.isSingleEnabled(2)) {
                if (!rules.isSingleEnabled(1) && rules.isSingleEnabled(2)) {
                    if (d < 2) {
                        return true;
                    }
                }
            } else {
                if (d < 3) {
                    return true;
                }
            }
        }
        return false;
    }

    // ENTRY POINT: Handle processing a single dart throw
    public final void submitThrow(int mult, int pin, int speed) {
        // Speed 1 marks a whole-turn entry in applyThrow, so a single dart reported with speed 1
        // is stored as 0; payload and special are unused for single darts.
        if (speed == 1)
            speed = 0;
        applyThrow(mult, pin, speed, 0, 0);
    }

    public final int getActiveIndex() {
        //Checken ob game wirklich frish ist oder reload
        Turn lTurn = game.getPlayers2().last().getTurns().last();
        // Once the latest turn has throws, the leg starter stored on it is returned; a fresh turn
        // falls back to the cursor's player index.
        if (lTurn.getThrows().size() > 0) {
            return lTurn.getLegStarter();
        } else {
            return game.getStartScore();
        }
    }

    /**
     * Undoes darts already entered in this turn until the dart position is back at 0, then passes
     * speed 1 so applyThrow treats payload as the turn total and special as the dart count.
     */
    public final void startTurn(int payload, int special) {
        while (game.getMaxRounds() != 0) {
            rewindTurn();
        }
        applyThrow(0, 0, 1, payload, special);
    }

    /**
     * One transaction: creates or reuses the current Throw, checks for a bust, appends the dart,
     * subtracts its points and advances the cursor. On a zero rest it opens a new Turn and checks
     * for set and game wins. Example: rest 100 and a treble 20 give points 60 and a new rest of
     * 40.
     */
    private void applyThrow(int mult, int pin, int speed, int payload, int special) {
        if (turnState == 6) //player won
            return;
        // Default outcome; later branches overwrite it with 2, 3, 4, 5 or 6.
        turnState = 1;
        dirtyPositions.clear();
        dirtyPositions.add(game.getStartScore());
        final boolean isFamilyThrow = speed == 1;
        final Round2 currPlayer = game.getPlayers().get(game.getStartScore());
        final Player currPlayerGame = game.getPlayers2().last();
        final Turn lastT = currPlayerGame.getTurns().last();
        // Rest before this dart: the player's latest Throw in the current Turn, or the target
        // score if they have none there.
        final int remaining = GameRules.getLastSetScore(currPlayer, game);
        int points = isFamilyThrow ? payload : mult * pin;
        final boolean hasSingle = !isFamilyThrow && DartsUtil.canReach(getFinishFlags(), 1, remaining);

        realm.beginTransaction();

        // A whole-turn entry in the middle of a turn first calls finishThrow on the player's last
        // Throw and resets the dart position, so a fresh Throw is created below.
        if (isFamilyThrow && game.getMaxRounds() > 0) {
            //lThrow anyway set to 0, if family throw. So we need to get roundscore here
            final Throw lThrow = GameRules.getLastThrowOfPlayer(currPlayer, game);
            lThrow.finishThrow();
            game.setMaxRounds(0);
        }

        Throw currThrow;
        // A new Throw starts at dart position 0 or for a whole-turn entry; otherwise the dart
        // joins the last Throw of the latest Turn.
        if (game.getMaxRounds() == 0 || isFamilyThrow) {
            currThrow = realm.createObject(Throw.class);
            final boolean hasTriple = DartsUtil.canReach(game.getRules().getEnabledFlags(), 3, remaining);
            currThrow.setThrowValues(game.getStartScore(), speed, hasTriple);
            lastT.addThrow(currThrow);
        } else {
            currThrow = lastT.getThrows().last();
        }

        //BUST Routine
        if (isBust(points, pin, remaining, game.getRules())) {
            currThrow.setBust(true);
            if (isFamilyThrow)
                currThrow.setRemaining(remaining);
            else
                currThrow.setRemaining(remaining + currThrow.getScore()); //Set old score
            currThrow.setDartCount(3);
            currThrow.setScore(0);
            for (final Options o : currThrow.getDartList())
                o.setValue(0);
            if (!isFamilyThrow) {
                Options falseThrow = realm.createObject(Options.class);
                falseThrow.setOptions(0, 0, hasSingle, true);
                currThrow.getDartList().add(falseThrow);
                while (currThrow.getDartList().size() < 3) {
                    falseThrow = realm.createObject(Options.class);
                    falseThrow.setOptions(0, 0, false, false);
                    currThrow.addDart(falseThrow);
                }
            }
            dirtyPositions.add(game.getStartScore());
            game.setMaxRounds(0);
            game.setStartScore(GameRules.nextIndex(game.getStartScore(), game.getPlayerCount()));
            realm.commitTransaction();
            turnState = 3;
            return;
        }
        //END BUST ROUTINE

        if (game.getRules().getTargetScore() == remaining && !game.getRules().isMultiplierEnabled(pin) && !isFamilyThrow) {  //Start Outside - Close with single/reset only
            turnState = 2;
            points = 0;
        }
        Options currDart = null;
        // A single dart becomes an Options entry, and the dart count follows the list size; a
        // whole-turn entry stores its dart count and total directly on the Throw.
        if (!isFamilyThrow) {
            currDart = realm.createObject(Options.class);
            currDart.setOptions(points, pin, hasSingle, true);
            currThrow.addDart(currDart);
            currThrow.setDartCount(currThrow.getDartList().size());
        } else {
            currThrow.setDartCount(special);
            currThrow.setScore(points);
        }
        final int nextRemaining = remaining - points;
        currThrow.setRemaining(nextRemaining);
        // The cursor moves before the checkout check; a checkout then overwrites player and dart
        // position.
        advancePlayer(isFamilyThrow);
        dirtyPositions.add(game.getStartScore());

        //Start NEW inside checkout
        if (nextRemaining == 0 && (game.getRules().isSingleEnabled(pin) || pin == 0)) {  //Checkout Routine
            // A zero rest ends the leg when the pin allows finishing, or for a whole-turn entry,
            // where pin is 0. All players are redrawn, and the next leg starts with the player
            // after the current Turn's leg starter.
            turnState = 4;
            if (currDart != null)
                currDart.setDoubleOut(true);
            markAllPlayers();
            int indexNewPlayer = lastT.getLegStarter();
            game.setStartScore(GameRules.nextIndex(indexNewPlayer, game.getPlayerCount()));  //Next player's turn
            game.setMaxRounds(0);
            final Turn nextT = realm.createObject(Turn.class);

            // Outside legs mode, a checkout that brings the player to legsToWinSet ends the set. A
            // new Player record holds the next set's turns, and the starter is the player after
            // whoever threw first in this set. Example: legsToWinSet 3 with two legs already won
            // makes this leg the third.
            if (!game.getRules().isLegsMode()
                    && GameRules.countPlayerLegs(currPlayer, game)
                    == game.getRules().getLegsToWinSet() - 1) {  //Erste Hälfte vorbei + SONDERMODUS AUS
                turnState = 5;
                //New player in this leg
                final Turn firstLeg = currPlayerGame.getTurns().first();
                final Throw winThrow = firstLeg.getThrows().first();
                final int prevWinnerIndex = winThrow.getPlayerIndex();
                game.setStartScore(GameRules.nextIndex(prevWinnerIndex, game.getPlayerCount()));
                final Player nextPlayer = realm.createObject(Player.class);
                game.getPlayers2().add(nextPlayer);

                nextPlayer.getTurns().add(nextT);

                // countPlayerWins skips the Player record just added, so it counts the set won
                // now.
                if (GameRules.countPlayerWins(currPlayer, game)
                        >= game.getRules().getSetsToWinGame()) { //GAME WON
                    turnState = 6;
                    setWinner(currPlayer.getSortOrder());
                }
            } else { //Enable next throw for current player
                // The leg ends inside the same set, so the new Turn goes to the current Player
                // record. In legs mode the match is won once the legs counted, now including this
                // leg, reach legsToWinGame.
                currPlayerGame.getTurns().add(nextT);
                if (GameRules.isPlayerMatchWon(currPlayer, game)) {
                    turnState = 6;
                    setWinner(currPlayer.getSortOrder());
                }
            }
        }
        //END NEW Inside checkout
        realm.commitTransaction();
    }

    /**
     * Marks every player index for redraw when a leg boundary changes all scores.
     */
    private void markAllPlayers() {
        for (int i = 0; i < game.getPlayerCount(); i++)
            dirtyPositions.add(i);
    }

    /**
     * Removes the latest dart in one transaction and moves the cursor back one dart. It saves what
     * the status line should show and drops an emptied Throw. When a checkout is undone, it steps
     * back into the previous Turn or Player record.
     */
    private void undoLastThrow() {
        turnState = 8;
        // An empty first Turn in the first Player record means no dart has been recorded in this
        // leg.
        if (game.getPlayers2().get(0).getTurns().get(0).getThrows().isEmpty()) {
            turnState = 7;
            return;
        }
        dirtyPositions.add(game.getStartScore());
        realm.beginTransaction();
        final Player currPlayerGame = game.getPlayers2().last();
        final Turn currT = currPlayerGame.getTurns().last();
        RealmList<Throw> allTrows_rem = GameRules.getAllThrows(game);
        Throw lastThrow = allTrows_rem.last();
        // A Throw whose getRemaining is 0 marks a turn that a checkout opened; undoing it
        // must step back into the previous turn.
        final boolean revertTurn = lastThrow.getRemaining() == 0;
        int old_round = game.getMaxRounds();
        int old_player = game.getStartScore();
        int new_round = game.getMaxRounds() - 1;
        int new_player = game.getStartScore();
        // Stepping back from dart 0 goes to the previous player, wrapping from 0 to the last
        // index. The dart position becomes 0 if the latest Throw reports isCheckoutThrow,
        // otherwise 2, the third dart.
        if (new_round < 0) {
            if (allTrows_rem.size() > 0 && allTrows_rem.get(allTrows_rem.size() - 1).isCheckoutThrow())
                new_round = 0;
            else
                new_round = 2;
            new_player = game.getStartScore() - 1;

            if (new_player < 0)
                new_player = game.getPlayerCount() - 1;
        }
        game.setStartScore(new_player);
        game.setMaxRounds(new_round);
        new StringBuilder("old pn: ").append(old_player).append("newPn: ").append(game.getStartScore())
                .append("\nOldDn: ").append(old_round).append(" newDN: ").append(game.getMaxRounds());
        dirtyPositions.add(game.getStartScore());
        // The status text shows the undone value: the Throw's score for a checkout throw,
        // otherwise its last dart, or the previous Throw's last dart when the latest has none.
        if (lastThrow.isCheckoutThrow()) {
            setUndoState(lastThrow.isCheckoutThrow(), lastThrow.getScore());
        } else if (lastThrow.getDartList().size() > 0)
            setUndoState(lastThrow.isCheckoutThrow(), lastThrow.getDartList().last().getValue());
        else
            setUndoState(allTrows_rem.get(allTrows_rem.size() - 1).isCheckoutThrow(), allTrows_rem.get(allTrows_rem.size() - 2).getDartList().last().getValue());
        // At dart 0, or when the latest Throw has no darts, the last Throw of the current Turn is
        // detached and finished; lastThrow is first switched to an unmanaged copy.
        if (game.getMaxRounds() == 0 || lastThrow.getDartList().size() == 0) {
            if (currT.getThrows().size() > 0) {
                final Throw tempThrow = currT.getThrows().remove(currT.getThrows().size() - 1);
                lastThrow = realm.copyFromRealm(lastThrow);
                tempThrow.finishThrow();
            }
        }

        // Undoing a checkout: if an earlier Turn or Player record exists and the current Turn is
        // now empty, that Turn is removed, and so is its Player record once it has no turns. The
        // cursor then moves to the player of the previous Turn's last Throw.
        if (revertTurn && (game.getPlayers2().size() > 1 || game.getPlayers2().first().getTurns().size() > 1) && currT.getThrows().size() == 0) {
            markAllPlayers();
            currPlayerGame.getTurns().remove(currPlayerGame.getTurns().size() - 1).finishTurn();
            if (currPlayerGame.getTurns().size() == 0) {
                game.getPlayers2().remove(game.getPlayers2().size() - 1).finishPlayer();
            }
            final Throw tempThrow = game.getPlayers2().last().getTurns().last().getThrows().last();
            game.setStartScore(tempThrow.getPlayerIndex());
            if (!tempThrow.isCheckoutThrow()) {  // Turn had more than one dart (not a checkout throw)
                game.setMaxRounds(tempThrow.getDartCount() - 1); //No Checkout so we can subtract the round number
                // tempThrow's last dart value is written as lastThrow's rest, and lastThrow drops
                // its last dart. Once lastThrow has no darts, tempThrow is finished.
                if (tempThrow.getDartList().size() > 0) {
                    lastThrow.setRemaining(tempThrow.getDartList().last().getValue()); //setRemaining is actually our last throw now
                    lastThrow.removeLastDart();
                    if (lastThrow.getDartList().size() == 0)
                        tempThrow.finishThrow();
                }
            } else { // not the first dart was thrown (checkout)

                game.getPlayers2().last()
                        .getTurns().last()
                        .getThrows()
                        .remove(tempThrow); // remove previous throw as last
                lastThrow.finishThrow();
            }
        } else if (!lastThrow.isCheckoutThrow() && lastThrow.getDartList().size() > 0) {
            final Round2 currPlayer = game.getPlayers().get(game.getStartScore());
            final int nextRemaining = lastThrow.getDartList().last().getValue();
            lastThrow.setRemaining(GameRules.getLastSetScore(currPlayer, game) + nextRemaining);
            lastThrow.removeLastDart();
        }
        realm.commitTransaction();
        System.out.println("PN" + game.getStartScore());
        System.out.println("DN:" + game.getMaxRounds());
    }

    public final void rewindTurn() {
        dirtyPositions.clear();
        // Undoes one dart, then continues while the player now at the cursor is a bot and the last
        // undo removed a dart.
        do {
            undoLastThrow();
        } while (isCurrentDone() && turnState == 8);
    }

    private void advancePlayer(boolean endTurn) {


        // After the third dart (position 2), or when endTurn is set, the position resets to 0 and
        // play passes to the next player, wrapping to 0. Example: two players, player 1 at dart 2
        // becomes player 0 at dart 0.
        int rn = game.getMaxRounds();
        int pn = game.getStartScore();

        rn++;
        if (rn > 2 || endTurn) {
            rn = 0;
            pn++;
            if (pn >= game.getPlayerCount()) {
                pn = 0;
            }
        }

        game.setStartScore(pn);
        game.setMaxRounds(rn);
    }

    public final void setWinner(int position) {
        game.setCurrentPlayerIndex(position);
    }

    public final boolean canCheckout() {
        // Reads the GameVariant of the player at the cursor and compares its status with 1.
        return GameRules.getPlayerRecord(game, game.getStartScore(), realm)
                .getStatus() == 1;
    }

    public final String getPlayerName(int index) {
        return game.getPlayers().get(index).getName();
    }

    public final int getPlayerScore(int index) {
        // Legs won in the current set; getPlayerRoundScore below returns sets won.
        return GameRules.countPlayerLegs(game.getPlayers().get(index), game);
    }

    public final int getPlayerRoundScore(int index) {
        return GameRules.countPlayerWins(game.getPlayers().get(index), game);
    }

    public final int getRoundLimit() {
        return game.getRules().getSetsToWinGame();
    }

    public final int getPlayerRest(int index) {
        Round2 p = game.getPlayers().get(index);
        return GameRules.getLastSetScore(p, game);
    }

    public final int getLegLimit() {
        // Legs needed for the whole game in legs mode, otherwise legs needed per set.
        if (game.getRules().isLegsMode()) {
            return game.getRules().getLegsToWinGame();
        } else {
            return game.getRules().getLegsToWinSet();
        }
    }

    public final List<Integer> getAllScores() {
        List<Integer> vals = new ArrayList<>();
        for (Round2 p : game.getPlayers()) {
            vals.add(GameRules.getLastSetScore(p, game));
        }
        return vals;
    }

    public final int getPendingScore(int dartIndex, int index) {
        // For the player at the cursor, darts at or past the current position read as 0. Alone in
        // the game, this applies only past dart 0 or right after an undo, so at position 0 the
        // previous turn's darts are still returned. Example: two players, cursor at dart 1,
        // dartIndex 2 gives 0.
        if (game.getStartScore() == index) {
            if (game.getPlayerCount() > 1 && game.getMaxRounds() <= dartIndex)
                return 0;
            else if (game.getPlayerCount() == 1
                    && (game.getMaxRounds() > 0 || turnState == 8)
                    && game.getMaxRounds() <= dartIndex)
                return 0;
        }
        final Round2 p = game.getPlayers().get(index);
        final RealmList<Throw> currThrow
                = GameRules.getThrowsOfPlayer(p, game);
        if (currThrow.size() > 0
                && currThrow.last().getDartList().size() > dartIndex)
            return currThrow.last().getDartList().get(dartIndex).getValue();
        else
            return 0;
    }

    public final int getPlayerRoundCount(int index) {
        // Score of the player's latest Throw, or 0 for the player at the cursor in a multi-player
        // game or for a player without throws.
        if (game.getStartScore() == index
                && game.getPlayerCount() > 1) {
            return 0;
        }
        RealmList<Throw> allRoundTimes = GameRules.getThrowsOfPlayer(
                game.getPlayers().get(index), game);
        if (allRoundTimes.size() == 0) {
            return 0;
        }
        return allRoundTimes.last().getScore();
    }

    public final boolean canFinishOn(int pin) {
        return game.getRules().isMultiplierEnabled(pin);
    }

    public final String getCurrentPlayerName() {
        int pindex = findLeaderIndex();
        if (pindex == -1) {
            return null;
        }
        return game.getPlayers().get(pindex).getName();
    }

    /**
     * Ranks by sets won, then legs won, then lowest rest. It returns the index that alone holds
     * the best value at the first level where one does, or -1 when all three tie. Example: sets
     * 1,1 and legs 2,0 return 0.
     */
    public final int findLeaderIndex() {
        //Now find leader! Look for round sets first
        ArrayList<Integer> sets = new ArrayList<>();
        ArrayList<Integer> legs = new ArrayList<>();
        ArrayList<Integer> scores = new ArrayList<>();
        for (int i = 0; i < game.getPlayerCount(); i++) {
            sets.add(getPlayerRoundScore(i));
            legs.add(getPlayerScore(i));
            scores.add(getPlayerRest(i));
        }
        //Check if maximum is only 1 time present
        int max = -1;
        int maxi = -1;
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i) > max) {
                max = sets.get(i);
                maxi = i;
            }
        }
        if (Collections.frequency(sets, max) == 1) {
            return maxi;
        } else { //compare legs:
            max = -1;
            maxi = -1;
            for (int i = 0; i < legs.size(); i++) {
                if (legs.get(i) > max) {
                    max = legs.get(i);
                    maxi = i;
                }
            }
            if (Collections.frequency(legs, max) == 1) {
                return maxi;
            } else { //compare rest!
                int min = Integer.MAX_VALUE;
                int mini = Integer.MAX_VALUE;
                for (int i = 0; i < scores.size(); i++) {
                    if (scores.get(i) < min) {
                        min = scores.get(i);
                        mini = i;
                    }
                }
                if (Collections.frequency(scores, min) == 1) {
                    return mini;
                }
            }
        }
        return -1;
    }

    public final int getFinishValue() {
        return game.getRules().getTargetScore();
    }

    public final OrderedPrefs createPlayerEntry(int index) {
        final GameVariant currSettings = GameRules.getPlayerRecord(game, index, realm);
        final CricketMarks marks = currSettings.getMarks();
        // Returns an unmanaged copy of the player's CricketMarks, so changes to it are not written
        // back to Realm.
        return realm.copyFromRealm(marks);
    }

    public final boolean isCurrentDone() {
        // True when the player at the cursor is a bot.
        return game.getPlayers().get(game.getStartScore()).isBot();
    }

    public final int getPlayerAverageScore(int id) {
        return new PlayerStats(game, id).getLastDartsToWin();
    }

    public final boolean isRoundStart() {
        return (game.getMaxRounds() == 0);
    }

    public final int getPendingRoundScore() {
        // Score of the latest Throw in the whole leg, across all players.
        final RealmList<Throw> throwList = GameRules.getAllThrows(game);
        if (throwList.size() > 0)
            return throwList.last().getScore();
        else
            return 0;
    }

    public final boolean[] getFinishFlags() {
        return game.getRules().getEnabledFlags();
    }

    public final String getStatusText(Context con) {
        String caption;
        // The undo prefix shows only after undoing a checkout throw; a trailing separator marks
        // the cursor on the third dart.
        if (showUndo) {
            caption = " " + con.getString(R.string.main_toast_undo_total) + displayedScore + " |  ";
        } else if (game.getMaxRounds() == 2) {
            caption = " " + Integer.toString(displayedScore);
            caption += " | ";
        } else {
            caption = " " + Integer.toString(displayedScore);
            caption += " ";
        }
        return caption;
    }

    private void setUndoState(boolean isCheckout, int val) {
        showUndo = isCheckout;
        displayedScore = val;
    }

    public final int getInputPage(int index) {
        Round2 player = game.getPlayers().get(index);
        // Bots always get page 0; humans reuse the page of their latest Throw, or their
        // GameVariant status before their first throw.
        if (player.isBot()) {
            return 0;
        }
        Throw thro = GameRules.getLastThrowOfPlayer(player, game);
        if (thro != null) {
            return thro.getInputPage();
        } else {
            return realm.where(GameVariant.class).equalTo("id", player.getVariantId()).findFirst().getStatus();
        }
    }
}
