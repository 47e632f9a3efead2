/*
 * Makes one chart point for every game given, with no check that the player took part. Its x is
 * the game's start time when byScore is set, otherwise its 1-based position.
 */
package com.jalbenor.f.tom.DartBeePro.stats.model

import com.jalbenor.f.tom.DartBeePro.stats.PlayerStats
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import io.realm.RealmResults

class UnfilteredStats(person: GameVariant, byScore: Boolean, filteredGames: RealmResults<Leg>) : GameStats(person, byScore, filteredGames) {
    override fun buildPoints(person: GameVariant, filteredGames: RealmResults<Leg>, byScore: Boolean): List<GamePoint> {
        //process all games
        return filteredGames.mapIndexed { index, game ->
            if (byScore) {
                GamePoint(
                        x = game.startedAt.toFloat(),
                        stats = PlayerStats(game, person)

                )
            } else {
                // No filtering happens here, so three games give x values 1, 2 and 3.
                GamePoint(
                        x = (index + 1).toFloat(),
                        stats = PlayerStats(filteredGames[index]!!, person)

                )
            }
        }
    }
}
