/*
 * Static queries over a Leg's Realm objects. Each Player record from getPlayers2 holds Turns of
 * Throws, and a finished Turn or Player record is credited to whoever threw its last Throw. The
 * helpers flatten throws in record, turn and throw order, count legs and sets won, find a player's
 * rest and look up GameVariant records; nextIndex alone ignores the model.
 */
package com.jalbenor.f.tom.DartBeePro.engine;

import com.jalbenor.f.tom.DartBeePro.model.Game;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;
import com.jalbenor.f.tom.DartBeePro.model.Options;
import com.jalbenor.f.tom.DartBeePro.model.Player;
import com.jalbenor.f.tom.DartBeePro.model.Round2;
import com.jalbenor.f.tom.DartBeePro.model.Throw;
import com.jalbenor.f.tom.DartBeePro.model.Turn;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.LinkedList;
import java.util.List;

public final class GameRules {

    /**
     * A finished turn counts as a leg for the player whose position matches the player index of
     * its last throw.
     */
    public static int countPlayerLegs(Round2 player, Leg game) {
        int count = 0;
        // Only the latest Player record is scanned, so legs won in earlier sets are not counted.
        final Player p = game.getPlayers2().last();
        for (int i = 0; i < p.getTurns().size() - 1; i++) { //current round must not be counted as we wanna access last set score
            final Turn turn = p.getTurns().get(i);
            if (turn.getThrows().size()
                    != 0 && turn.getThrows().last().getPlayerIndex() == player.getSortOrder()) //End set, so player won
            {
                count++;
            }
        }
        return count;
    }

    public static int countPlayerWins(Round2 player, Leg game) {
        int wins = 0;
        // The latest Player record is the set in progress and is skipped; every earlier record's
        // last Turn must hold a Throw, or last() throws.
        for (int i = 0, size = game.getPlayers2().size() - 1; i < size; i++) {
            Throw tr = game.getPlayers2().get(i).getTurns().last().getThrows().last();
            if (tr.getPlayerIndex() == player.getSortOrder()) {
                wins++;
            }
        }
        return wins;
    }

    public static int getLastSetScore(Round2 player, Leg game) {
        final Player p = game.getPlayers2().last();
        // Rest of the player in the current Turn, read from their latest Throw there via the bpn
        // filter; with none yet, it is the target score. Example: target 501 and a throw leaving
        // 441 gives 441.
        RealmResults<Throw> playerWon = p.getTurns().last()
                .getThrows()
                .where()
                .equalTo("bpn", player.getSortOrder())
                .findAll();
        if (playerWon.size() > 0) {
            return playerWon.last().getRemaining();
        }
        return game.getRules().getTargetScore();
    }

    public static Round2 findPlayerById(Leg game, GameVariant variant) {
        // Matches by variant id; null when no Round2 in the leg uses that variant.
        final RealmList<Round2> rounds = game.getPlayers();
        for (int i = 0; i < rounds.size(); i++)
            if (rounds.get(i).getVariantId().equals(variant.getId()))
                return rounds.get(i);
        return null;
    }

    public static GameVariant getPlayerRecord(Game game, int pos, Realm realm) {
        // pos indexes the game's players; the result is null when no GameVariant has that id.
        final String vid = game.getPlayers().get(pos).getVariantId();
        return realm.where(GameVariant.class)
                .equalTo("id", vid)
                .findFirst();
    }

    public static List<GameVariant> getAllPlayerRecords(Game g, Realm realm) {
        List<GameVariant> playerRecords = new LinkedList<>();
        // Each player's sort order is used as the index into getPlayers, and players without a
        // stored record are left out.
        for (Round2 player : g.getPlayers()) {
            GameVariant record = getPlayerRecord(g, player.getSortOrder(), realm);
            if (record != null) {
                playerRecords.add(record);
            }
        }
        return playerRecords;
    }

    public static RealmList<Turn> getNonEmptyRounds(Leg game) {
        final RealmList<Turn> out = new RealmList<>();
        for (Player p : game.getPlayers2()) {
            for (final Turn t : p.getTurns()) {
                if (t.getThrows().size() > 0) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    private static RealmList<Throw> collectThrows(Player p) {
        final RealmList<Throw> out = new RealmList<>();
        for (int j = 0; j < p.getTurns().size(); j++)
            out.addAll(p.getTurns().get(j).getThrows());
        return out;
    }


    public static RealmList<Throw> getAllThrows(Leg g) {
        final RealmList<Throw> out = new RealmList<>();
        // Throws in play order: records in order, turns within each record, throws within each
        // turn, gathered into a new standalone list.
        for (int i = 0; i < g.getPlayers2().size(); i++)
            out.addAll(collectThrows(g.getPlayers2().get(i)));
        return out;
    }


    public static RealmList<Throw> getThrowsOfPlayer(Round2 p, Leg g) {
        final RealmList<Throw> all = getAllThrows(g);
        final RealmList<Throw> out = new RealmList<>();
        for (int i = 0; i < all.size(); i++)
            if (all.get(i).getPlayerIndex() == p.getSortOrder())
                out.add(all.get(i));
        return out;
    }


    public static Throw getLastThrowOfPlayer(Round2 p, Leg game) {
        final RealmList<Throw> all = getAllThrows(game);
        // Scans the flattened list from the end, so the result may come from an earlier Turn or
        // set; null if the player never threw.
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).getPlayerIndex() == p.getSortOrder())
                return all.get(i);
        return null;
    }


    public static RealmList<Options> flattenDarts(RealmList<Throw> allTrows_rem) {
        final RealmList<Options> allDarts_rem = new RealmList<>();
        for (int i = 0; i < allTrows_rem.size(); i++) {
            allDarts_rem.addAll(allTrows_rem.get(i).getDartList());
        }
        return allDarts_rem;
    }

    public static boolean isPlayerInGame(GameVariant p, Leg game) {
        for (int i = 0; i < game.getPlayerCount(); i++)
            if (game.getPlayers().get(i).getVariantId().equals(p.getId()))
                return true;
        return false;
    }

    public static boolean isAllPlayersLoaded(Game g) {
        // A game with a winner counts as not loaded; otherwise each player needs a GameVariant in
        // the game's own Realm.
        if (g.hasWinner()) {
            return false;
        }
        for (int i = 0; i < g.getPlayerCount(); i++)
            if (GameRules.getPlayerRecord(g, i, g.asRealmObject().getRealm()) == null)
                return false;
        return true;
    }

    public static boolean isPlayerMatchWon(Round2 currentPlayer, Leg game) {
        // countPlayerLegs skips the last Turn, so the just-finished leg counts only after a newer
        // Turn is appended, as applyThrow does first.
        return game.getRules().isLegsMode() && countPlayerLegs(currentPlayer, game) == game.getRules().getLegsToWinGame();
    }

    public static int nextIndex(int index, int maxCount) {
        // Example: index 2 with maxCount 3 wraps to 0.
        index++;
        if (index >= maxCount) {
            index = 0;
        }
        return index;
    }
}
