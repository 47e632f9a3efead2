/*
 * Makes chart points only for games that include the given player, one point per kept game. Its x
 * is the game's start time when byScore is set, otherwise the game's position in the full list.
 */
package com.jalbenor.f.tom.DartBeePro.stats.model

import com.jalbenor.f.tom.DartBeePro.engine.GameRules
import com.jalbenor.f.tom.DartBeePro.stats.PlayerStats
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import io.realm.RealmResults

class FilteredStats(person: GameVariant, byScore: Boolean, filteredGames: RealmResults<Leg>) : GameStats(person, byScore, filteredGames) {
    override fun buildPoints(person: GameVariant, filteredGames: RealmResults<Leg>, byScore: Boolean): List<GamePoint> {

        // x keeps the game's position among all filtered games
        return filteredGames.withIndex().filter { GameRules.isPlayerInGame(person, it.value) }.map { (index, game) ->
            if (byScore) {
                GamePoint(
                        x = game.startedAt.toFloat(),
                        stats = PlayerStats(game, person)

                )
            } else {
                // The index comes from before filtering, so gaps stay: if only games 1 and 3
                // include the player, x values are 1 and 3.
                GamePoint(
                        x = (index + 1).toFloat(),
                        stats = PlayerStats(filteredGames[index]!!, person)

                )
            }
        }
    }
}
